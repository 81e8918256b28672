package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Centred text shown in place of an empty list. It starts hidden; the screen shows it once it
 * knows there is no data.
 */
public class NoDataView extends AppCompatTextView {

    public NoDataView(Context context) {
        super(context);
        init();
    }

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Runs after the super constructor, so it overrides a gravity set in the layout.
        setGravity(Gravity.CENTER);
        // Likewise overrides android:visibility from the layout: the view always starts hidden.
        setVisibility(GONE);
    }
}
