// Replacement for com.xw.repo.BubbleSeekBar (not served): a SeekBar whose int progress the dialogs
// read and set.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    public BubbleSeekBar(Context context) {
        super(context);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
