/*
 * Lists items as checkable rows with at most one marked, tracking the choice by position rather
 * than by item. getView inflates or reuses a CheckableRow, checks it only when its position equals
 * the stored index, and labels it with the subclass's getDisplayTitle. Callers set the index and
 * the radio-button visibility, then read back the chosen item or index.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.cytenix.alphacomm.R;

public abstract class SingleChoiceAdapter<E> extends ArrayAdapter<E> {

    private static final int LAYOUT_ID = R.layout.i_checkable_row;
    private final LayoutInflater mInflater;
    /**
     * -1 means nothing is selected, and getSelected returns null for any negative index.
     */
    private int mSelectedIndex = -1;
    private boolean mHasRadioButton = true;

    public SingleChoiceAdapter(Context context, List<E> objects) {
        super(context, LAYOUT_ID, objects);

        mInflater = LayoutInflater.from(context);
    }

    public SingleChoiceAdapter(Context context, E[] objects) {
        super(context, LAYOUT_ID, objects);

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the index and triggers no redraw, so rows show it once getView next runs for
     * them.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
    }

    @Nullable
    public E getSelected() {
        if (mSelectedIndex < 0) {
            return null;
        } else {
            return getItem(mSelectedIndex);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view only if it is a CheckableRow, so the cast below holds as long as
        // the inflated layout's root is one.
        if (convertView == null || !(convertView instanceof CheckableRow)) {
            convertView = mInflater.inflate(LAYOUT_ID, parent, false);
        }

        E item = getItem(position);

        CheckableRow row = (CheckableRow) convertView;
        row.setRadioButtonVisible(mHasRadioButton);

        if (position == mSelectedIndex) {
            row.setChecked(true);
        } else {
            row.setChecked(false);
        }
        row.setText(getDisplayTitle(item));

        return row;
    }

    /**
     * Drop-down rows are built exactly like the main rows, checked state and radio button
     * included.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public void setHasRadioButton(boolean hasRadioButton) {
        this.mHasRadioButton = hasRadioButton;
    }

    /**
     * Supplies the text shown on the row for each item.
     */
    protected abstract String getDisplayTitle(E item);

    public int getSelectedIndex() {
        return mSelectedIndex;
    }
}
