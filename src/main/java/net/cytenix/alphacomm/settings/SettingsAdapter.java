/*
 * Lists every SettingsItemEnum constant, in declaration order, as an icon-and-text row, and
 * forwards row taps to a listener supplied by the owner. getView reuses rows through a ViewHolder
 * kept in the row's tag, and creates one only when no recycled view is passed in. The E_MAIL row
 * shows the user name from the auth manager instead of its label, so the owner must refresh the
 * adapter after that name changes.
 */
package net.cytenix.alphacomm.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.Singletons;

public class SettingsAdapter extends ArrayAdapter<SettingsItemEnum> {

    // region Constants
    private static final int LAYOUT_ID = R.layout.i_settings_item;
    // endregion

    // region Static methods

    private static SettingsItemEnum[] createSettingsValues() {
        // values() returns a new array on each call, so the adapter gets its own array in
        // declaration order.
        return SettingsItemEnum.values();
    }
    // endregion

    // region Fields

    private final LayoutInflater mLayoutInflater;

    @NonNull
    private final OnSettingsItemClickListener mOnSettingsItemClickListener;
    // endregion

    // region Constructor

    public SettingsAdapter(Context context, @NonNull OnSettingsItemClickListener onSettingsItemClickListener) {
        super(context, LAYOUT_ID, createSettingsValues());
        mLayoutInflater = LayoutInflater.from(context);
        mOnSettingsItemClickListener = onSettingsItemClickListener;
    }
    // endregion

    // region Adapter methods

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Obtain view holder
        ViewHolder holder = ViewHolder.obtain(mLayoutInflater, convertView);

        // Obtain item, fill views
        final SettingsItemEnum settingsItem = getItem(position);
        holder.image.setImageResource(settingsItem.getIconId());

        // The user name is read at bind time, so a changed name appears only after the list
        // rebinds, for example through notifyDataSetChanged.
        if (settingsItem == SettingsItemEnum.E_MAIL) {
            holder.text.setText(Singletons.getAuthManager().getUserName());
        } else {
            holder.text.setText(settingsItem.getText(getContext()));
        }

        // Set click listener
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener is replaced on every bind, so a recycled row always reports
                // the item it currently shows.
                mOnSettingsItemClickListener.onItemClick(settingsItem);
            }
        });

        // Return root view
        return holder.root;
    }
    // endregion

    // region Classes and interfaces

    static class ViewHolder {

        ViewGroup root;
        ImageView image;
        TextView text;

        /**
         * Inflating with a null parent means the row root's XML layout params are not applied. A
         * recycled view must have come from this method, because its tag is cast to ViewHolder.
         */
        static ViewHolder obtain(LayoutInflater layoutInflater, View child) {
            if (child == null) {
                // Create view
                ViewGroup root = (ViewGroup) layoutInflater.inflate(LAYOUT_ID, null);
                // Init holder
                ViewHolder holder = new ViewHolder();
                holder.root = root;
                holder.image = (ImageView) root.findViewById(R.id.image);
                holder.text = (TextView) root.findViewById(R.id.text);
                // Set holder to root
                root.setTag(holder);
                // Return holder
                return holder;
            } else {
                // Return holder
                return (ViewHolder) child.getTag();
            }
        }
    }

    /**
     * Implemented by the owning screen and called from a row's click listener.
     */
    public interface OnSettingsItemClickListener {

        void onItemClick(SettingsItemEnum settingsItem);
    }
    // endregion
}
