/*
 * Implements Checkable on a row by keeping the state in mChecked and copying it to the child radio
 * button and to the drawable state as state_checked, so a background selector can react.
 * setChecked, toggle and onFinishInflate all bring the radio button in line with that one field.
 * The child views are looked up only after inflation.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import net.cytenix.alphacomm.R;

/**
 * List row with a radio button and a text, the root of i_checkable_row. The row holds the check
 * state; the radio button only shows it.
 */
public class CheckableRow extends LinearLayout implements Checkable {

    /**
     * One-state array merged into the drawable state whenever the row is checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private RadioButton mRadioButton;
    private TextView mText;
    private boolean mChecked;

    public CheckableRow(Context context) {
        super(context);
    }

    public CheckableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRadioButton = (RadioButton) findViewById(R.id.checkable_row_radio);
        mText = (TextView) findViewById(R.id.checkable_row_text);
        // setChecked may have run before inflation finished, while mRadioButton was still null, so
        // the stored state is copied here.
        mRadioButton.setChecked(mChecked);
    }

    /**
     * Call only after inflation; mText stays null until onFinishInflate.
     */
    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setRadioButtonVisible(boolean visible) {
        mRadioButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns early and skips a needless drawable refresh.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        // Before inflation there is no radio button yet; onFinishInflate applies the state later.
        if (mRadioButton != null) {
            mRadioButton.setChecked(checked);
        }
        // Makes the framework call onCreateDrawableState again, which adds or leaves out
        // state_checked.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
