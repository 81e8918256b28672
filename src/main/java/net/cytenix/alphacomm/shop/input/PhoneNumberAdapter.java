/*
 * Serves a list of phone numbers to a suggestion view and filters it by a digit prefix. Each
 * filter pass reduces the typed text and every snapshot entry with Utils.replaceAllNonDigit, then
 * keeps the entries whose reduced form starts with the reduced prefix. The matching entries are
 * published in their original form and replace the list that getCount and getItem read. With
 * filtering turned off, every pass publishes the whole snapshot.
 */
package net.cytenix.alphacomm.shop.input;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

import net.cytenix.alphacomm.utils.Utils;

/**
 * Phone number suggestions filtered by digit prefix. mFilteredValues is the shown subset and
 * mOriginalValues is a snapshot of the input taken at construction.
 */
public class PhoneNumberAdapter extends ArrayAdapter<String> implements Filterable {
    private List<String> mOriginalValues;
    private Filter mFilter;
    private List<String> mFilteredValues;
    private boolean mIsFilteringEnabled;

    public PhoneNumberAdapter(Context context,
                              @LayoutRes int textViewResourceId, List<String> phoneNumbers) {
        // The caller's list also goes to ArrayAdapter, but the count and items come from
        // mFilteredValues through the overrides below.
        super(context, textViewResourceId, phoneNumbers);
        // mFilteredValues starts as the caller's list, but the first filter pass replaces it with a new
        // list; later changes to the caller's list no longer show.
        mFilteredValues = phoneNumbers;
        mOriginalValues = new ArrayList<>(mFilteredValues);
        mIsFilteringEnabled = true;
    }

    @Override
    public int getCount() {
        return mFilteredValues.size();
    }

    @Override
    public String getItem(int position) {
        return mFilteredValues.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // ArrayAdapter builds each row from getItem, so the filtered list is what gets displayed.
        return super.getView(position, convertView, parent);
    }

    public void setFilteringEnabled(boolean enabled) {
        // Takes effect on the next filter pass; the current results stay until then.
        this.mIsFilteringEnabled = enabled;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Created on first use and then reused.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {

        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // An empty prefix, or filtering turned off, publishes a fresh copy of the whole
            // snapshot.
            if (TextUtils.isEmpty(prefix) || !mIsFilteringEnabled) {
                ArrayList<String> list = new ArrayList<>(mOriginalValues);
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = Utils.replaceAllNonDigit(prefix);

                List<String> values = mOriginalValues;
                int count = values.size();
                List<String> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    String item = values.get(i);
                    // Compare digits only, ignoring formatting characters such as '+'
                    item = Utils.replaceAllNonDigit(item);

                    // Prefix match on reduced forms: a reduced prefix "4915" keeps an entry that
                    // reduces to "49151234" but drops one that reduces to "49161234".
                    if (item.toLowerCase().startsWith(prefixString.toString())) {
                        // Adds the unreduced original, so display formatting survives.
                        newValues.add(values.get(i));
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null result becomes an empty list, so getCount never sees null.
            if (results.values != null) {
                mFilteredValues = (ArrayList<String>) results.values;
            } else {
                mFilteredValues = new ArrayList<>();
            }
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
