/*
 * Draws an animated radar of concentric circles behind its children. start() runs an endless
 * linear 0-to-1 animator whose value is stored in progress, and each update invalidates the view.
 * onDraw then draws count circles at evenly spaced phases of that progress. Nothing is drawn
 * before start(), and detaching from the window cancels the animator.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Once started, draws count circles spreading out from the centre in turn, each fading as it
 * grows: outlines when useRing, filled otherwise. Children, if any, draw on top.
 */
public class RadarLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean useRing = true;
    private int color = Color.WHITE;
    private int count = 4;
    private float progress;
    private ValueAnimator animator;

    public RadarLayout(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; clearing will-not-draw is what lets the circles
        // appear.
        setWillNotDraw(false);
    }

    public RadarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setUseRing(boolean useRing) {
        this.useRing = useRing;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * One full cycle takes 3 s; each circle starts 3 s / count after the one before it.
     */
    public void start() {
        // Cancelling the old animator before replacing it keeps a repeated start() from leaving
        // two animators invalidating the view.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before start() only the children are drawn.
        if (animator == null) return;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(useRing ? Paint.Style.STROKE : Paint.Style.FILL);
        // The stroke is a thirtieth of the largest radius: a 300 px wide view gives a radius of
        // 150 px and a 5 px ring.
        paint.setStrokeWidth(maxRadius / 30f);
        for (int i = 0; i < count; i++) {
            // Phases are offset by i/count and wrapped into [0,1): with count 4 and progress 0.9
            // the circles sit at 0.9, 0.15, 0.4 and 0.65 of maxRadius.
            float phase = (progress + (float) i / count) % 1f;
            paint.setColor(color);
            // Alpha falls linearly as a circle grows, so it is invisible at full radius; white
            // with alpha 255 at phase 0.4 draws with alpha 153.
            paint.setAlpha((int) (Color.alpha(color) * (1f - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * phase, paint);
        }
    }
}
