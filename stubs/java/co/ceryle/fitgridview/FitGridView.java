// Replacement for co.ceryle.fitgridview.FitGridView (not served): the app uses it as a plain GridView
// (setAdapter and item click / long-click listeners).
package co.ceryle.fitgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FitGridView extends GridView {

    public FitGridView(Context context) {
        super(context);
    }

    public FitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
