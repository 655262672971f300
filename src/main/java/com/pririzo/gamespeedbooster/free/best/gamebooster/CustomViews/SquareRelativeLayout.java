/*
 * Keeps a RelativeLayout square by giving it a height that follows its width.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The width spec is passed in place of the height spec, so the height is measured under
        // the width's constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
