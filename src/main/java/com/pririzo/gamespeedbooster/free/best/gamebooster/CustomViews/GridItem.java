package com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The container of one app tile in the games grid (my_app_view): the icon above the title.
 */
public class GridItem extends LinearLayout {

    public GridItem(Context context) {
        super(context);
    }

    public GridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
