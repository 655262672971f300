// Replacement for com.rd.PageIndicatorView (not served): one dot per page of a ViewPager's adapter,
// the selected page's dot marked, following the pager.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * setViewPager registers page and adapter listeners that update the selection and relayout;
 * count() reads the adapter on each measure and draw, and the dots are centred, spaced by radius
 * and padding in pixels converted from dp.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private ViewPager pager;
    private int radius = (int) (6 * density);
    private int padding = (int) (8 * density);
    private int selection;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Space between dots, in dp. */
    public void setPadding(int dp) {
        padding = (int) (dp * density);
        requestLayout();
    }

    /** Dot radius, in dp. */
    public void setRadius(int dp) {
        radius = (int) (dp * density);
        requestLayout();
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }
        });
        pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter,
                                         @Nullable PagerAdapter newAdapter) {
                selection = pager.getCurrentItem();
                requestLayout();
                invalidate();
            }
        });
        selection = pager.getCurrentItem();
        requestLayout();
    }

    private int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private int dotsWidth() {
        int n = count();
        return n * 2 * radius + Math.max(0, n - 1) * padding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dotsWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(2 * radius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - dotsWidth()) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count(); i++) {
            // Colours are fixed here, where the library lets them be set.
            paint.setColor(i == selection ? 0xFFFF9F2E : 0xFF9E9E9E);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + padding;
        }
    }
}
