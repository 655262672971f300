// Replacement for com.github.florent37.viewtooltip.ViewTooltip (not served): shows a custom view in a
// box of the given colour over the activity's content, just above (TOP) or below (BOTTOM) an anchor view.
package com.github.florent37.viewtooltip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Chained setters style a GradientDrawable and the TooltipView holding the custom view; show()
 * places that view over the activity's content next to the anchor, and remove() detaches it.
 */
public class ViewTooltip {

    public enum Position { TOP, BOTTOM }

    private final View anchor;
    private final TooltipView tooltip;
    private final GradientDrawable box = new GradientDrawable();
    private Position position = Position.TOP;
    private boolean autoHide;
    private long duration;

    private ViewTooltip(View anchor) {
        this.anchor = anchor;
        tooltip = new TooltipView(anchor.getContext());
        tooltip.setBackground(box);
    }

    public static ViewTooltip on(View view) {
        return new ViewTooltip(view);
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip customView(View view) {
        tooltip.addView(view);
        return this;
    }

    public ViewTooltip withShadow(boolean shadow) {
        tooltip.setElevation(shadow ? 8 : 0);
        return this;
    }

    public ViewTooltip border(int color, int width) {
        box.setStroke(width, color);
        return this;
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        tooltip.setOnClickListener(clickToHide ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.remove();
            }
        } : null);
        return this;
    }

    public ViewTooltip corner(int radius) {
        box.setCornerRadius(radius);
        return this;
    }

    public ViewTooltip color(int color) {
        box.setColor(color);
        return this;
    }

    /** Adds the box to the activity's content, centred on the anchor and kept inside the content. */
    public TooltipView show() {
        FrameLayout content = (FrameLayout) anchor.getRootView().findViewById(android.R.id.content);
        tooltip.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] a = new int[2], c = new int[2];
        anchor.getLocationInWindow(a);
        content.getLocationInWindow(c);
        int x = a[0] - c[0] + (anchor.getWidth() - tooltip.getMeasuredWidth()) / 2;
        x = Math.max(0, Math.min(x, content.getWidth() - tooltip.getMeasuredWidth()));
        int y = a[1] - c[1] + (position == Position.TOP ? -tooltip.getMeasuredHeight() : anchor.getHeight());
        tooltip.setTranslationX(x);
        tooltip.setTranslationY(y);
        // The box is added with no pointer arrow and no fade, unlike the library, which draws an
        // arrow toward the anchor and animates showing and hiding.
        content.addView(tooltip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (autoHide) {
            tooltip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tooltip.remove();
                }
            }, duration);
        }
        return tooltip;
    }

    public static class TooltipView extends FrameLayout {

        public TooltipView(Context context) {
            super(context);
        }

        public void remove() {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        }

        public boolean getIsVisible() {
            return getParent() != null;
        }
    }
}
