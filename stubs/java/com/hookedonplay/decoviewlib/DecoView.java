// Replacement for com.hookedonplay.decoviewlib.DecoView (not served): draws each shown series as an
// arc of its colour and width, and runs the added events on the main thread.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Series are kept in a list whose indexes the events name; each added event waits its delay on a
 * main-thread Handler, then steps every 16 ms, and onDraw paints each visible series as an arc
 * from the top.
 */
public class DecoView extends View {

    private static final long FRAME_MS = 16;
    private final List<SeriesItem> series = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set goes only to View; the library's own XML attributes, such as line width
     * and arc angles, are not read here.
     */
    public DecoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Removes every series and drops the events not yet finished. */
    public void deleteAll() {
        handler.removeCallbacksAndMessages(null);
        series.clear();
        invalidate();
    }

    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    public void addEvent(final DecoEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start(event);
            }
        }, event.delay);
    }

    private void start(final DecoEvent event) {
        final List<SeriesItem> items = event.index < 0
                ? new ArrayList<>(series) : Collections.singletonList(series.get(event.index));
        final float[] from = new float[items.size()];
        for (int i = 0; i < from.length; i++) {
            from[i] = items.get(i).position;
            if (event.type == DecoEvent.EventType.EVENT_SHOW) items.get(i).visible = event.show;
        }
        if (event.listener != null) event.listener.onEventStart(event);
        final long begin = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = event.duration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - begin) / (float) event.duration);
                for (int i = 0; i < from.length; i++) {
                    SeriesItem s = items.get(i);
                    if (event.type == DecoEvent.EventType.EVENT_SHOW) {
                        for (SeriesItem.SeriesItemListener l : s.listeners) l.onSeriesItemDisplayProgress(t);
                        continue;
                    }
                    float f = s.interpolator == null ? t : s.interpolator.getInterpolation(t);
                    s.position = t >= 1f ? event.target : from[i] + (event.target - from[i]) * f;
                    for (SeriesItem.SeriesItemListener l : s.listeners) l.onSeriesItemAnimationProgress(t, s.position);
                }
                invalidate();
                if (t < 1f) handler.postDelayed(this, FRAME_MS);
                else if (event.listener != null) event.listener.onEventEnd(event);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = 0;
        for (SeriesItem s : series) width = Math.max(width, s.lineWidth);
        float r = Math.min(getWidth(), getHeight()) / 2f - width / 2f;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        for (SeriesItem s : series) {
            if (!s.visible) continue;
            paint.setColor(s.color);
            paint.setStrokeWidth(s.lineWidth);
            canvas.drawArc(oval, -90f, 360f * (s.position - s.minValue) / (s.maxValue - s.minValue), false, paint);
        }
    }
}
