/*
 * Feeds an ExpandableListView with one group per payment setting, each with at most one child: the
 * detail view of a saved method. Callers pass in the backing list and register each item's header
 * click listener through add or putClickListener; remove drops both. getGroupView binds icon,
 * label, optional title, expand indicator and delete button from the field's current flags. After
 * changing flags, callers need a redraw, and expanding or collapsing a group triggers one.
 */
package net.cytenix.alphacomm.settings.payment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.cytenix.alphacomm.R;

public class PaymentSettingsAdapter extends BaseExpandableListAdapter {
    /**
     * Receives the field whose delete button was tapped.
     */
    public interface OnDeleteClickListener {
        void onClick(PaymentSettingsField paymentSettingsField);
    }

    /**
     * Caches a header's child views in the row's tag, so recycled rows skip repeated view lookups.
     */
    static class ViewHolder {
        ViewGroup root;
        ImageView paymentMethodIcon;
        TextView paymentMethodName;
        TextView paymentTitle;
        View edit;
        View groupIndicator;

        /**
         * With no convertView, it inflates the header without a parent, fills a holder and stores
         * it as the tag. A non-null convertView must have been created here, or the tag cast
         * fails.
         */
        static ViewHolder obtain(LayoutInflater inflater, View convertView) {
            if (convertView == null) {
                ViewGroup rootView = (ViewGroup) inflater.inflate(GROUP_LAYOUT_ID, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.root = rootView;
                viewHolder.paymentMethodIcon = (ImageView) rootView.findViewById(R.id.icon);
                viewHolder.paymentMethodName = (TextView) rootView.findViewById(R.id.payment_method_name);
                viewHolder.paymentTitle = (TextView) rootView.findViewById(R.id.payment_title);
                viewHolder.edit = rootView.findViewById(R.id.edit);
                viewHolder.groupIndicator = rootView.findViewById(R.id.group_indicator);

                rootView.findViewById(R.id.edit).setVisibility(View.VISIBLE);
                rootView.setClickable(true);
                rootView.setTag(viewHolder);
                return viewHolder;
            } else {
                return ((ViewHolder) convertView.getTag());
            }
        }
    }

    private static final int GROUP_LAYOUT_ID = R.layout.i_payment_method;
    private final LayoutInflater mInflater;
    /**
     * This is the caller's list itself, not a copy, and add and remove change it in place.
     */
    private final List<PaymentSettingsField> mItems;
    /**
     * Keyed by the field object itself: PaymentSettingsField equality covers the exist and
     * executing flags, which change while the field is in the map.
     */
    private final Map<PaymentSettingsField, View.OnClickListener> mClickListenersMap;

    @Nullable
    private final OnDeleteClickListener mOnDeleteClickListener;

    public PaymentSettingsAdapter(Context context, List<PaymentSettingsField> items,
                                  @Nullable OnDeleteClickListener onDeleteClickListener) {
        mInflater = LayoutInflater.from(context);
        mClickListenersMap = new IdentityHashMap<>();
        mItems = items;
        mOnDeleteClickListener = onDeleteClickListener;
    }

    public void add(PaymentSettingsField field, final View.OnClickListener clickListener) {
        mItems.add(field);
        mClickListenersMap.put(field, clickListener);
    }

    public void remove(PaymentSettingsField field) {
        // The list removal matches by equals, while the map removal matches by reference.
        mItems.remove(field);
        mClickListenersMap.remove(field);
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // A group has one child only while its field exists. Placeholders from the no-data
        // factories have no child, so they show no expand indicator.
        return mItems.get(groupPosition).isExist() ? 1 : 0;
    }

    @Override
    public PaymentSettingsField getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Returns the drawable id, so all groups of the same payment type share one id;
        // hasStableIds returns false.
        return getGroup(groupPosition).getDrawableId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.obtain(mInflater, convertView);
        final PaymentSettingsField item = getGroup(groupPosition);

        viewHolder.paymentMethodIcon.setImageResource(item.getDrawableId());
        viewHolder.paymentMethodName.setText(item.getTextResId());

        // The title appears only for an existing method that has a detail inflater. Placeholders
        // hide it.
        if (item.getPaymentMethodInflater() != null && item.isExist()) {
            viewHolder.paymentTitle.setVisibility(View.VISIBLE);
            viewHolder.paymentTitle.setText(item.getPaymentMethodInflater().getTitle());
        } else {
            viewHolder.paymentTitle.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the indicator's space in the row when there is no child.
        viewHolder.groupIndicator.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);
        viewHolder.groupIndicator.setSelected(isExpanded);

        // Delete shows only for an existing field that is not executing, and only when a delete
        // listener was given. For example, a field with executing set stays without the button
        // until the flag is cleared and the list redraws.
        viewHolder.edit.setVisibility(item.isExist() && !item.isExecuting() && mOnDeleteClickListener != null ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind, so a recycled row always deletes the item currently
        // bound to it.
        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteClickListener != null)
                    mOnDeleteClickListener.onClick(item);
            }
        });

        // The lookup is by reference. A field never registered gets null, which leaves the header
        // without a click handler.
        viewHolder.root.setOnClickListener(mClickListenersMap.get(item));

        return viewHolder.root;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Redraws after expanding, and likewise after collapsing, so getGroupView runs again and
        // updates the indicator's selected state.
        notifyDataSetChanged();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        notifyDataSetChanged();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        IPaymentMethodInfoInflater paymentMethodInfoInflater = getGroup(groupPosition).getPaymentMethodInflater();
        // Returns null for a field without a detail inflater. convertView is passed on, but the
        // card and PayPal inflaters inflate a new view anyway.
        return paymentMethodInfoInflater == null ? null : paymentMethodInfoInflater.obtain(mInflater, convertView, parent);
    }

    /**
     * Replaces any earlier listener for the field without touching the item list.
     */
    public void putClickListener(PaymentSettingsField field, View.OnClickListener clickListener) {
        mClickListenersMap.put(field, clickListener);
    }
}
