/*
 * Reports item clicks of a RecyclerView with their adapter position. addTo returns the instance
 * kept in the view's tag or makes one, which stores itself there and registers an attach listener.
 * setOnItemClickListener puts one shared click listener on the children attached now, and the
 * attach listener does so for children attached later. onClick maps the clicked view to its
 * holder's adapter position before calling the listener.
 */
package net.cytenix.alphacomm.view;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.cytenix.alphacomm.R;

/**
 * Item clicks for a RecyclerView: every attached item view gets a click listener that reports the
 * adapter position. One instance per RecyclerView, kept in its tag R.id.item_click_support.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    @Nullable
    private OnItemClickListener mOnItemClickListener;

    /**
     * Shared by all item views; the clicked item is found by asking the RecyclerView for the
     * view's holder.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views detached while a listener was set keep this click listener, since detaching
            // clears nothing, so a cleared listener is checked here.
            if (mOnItemClickListener == null) {
                return;
            }
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
            // An item being removed or not yet laid out has no position.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // With no listener nothing is set, so the view keeps whatever click listener
                    // it already had.
                    if (mOnItemClickListener != null) {
                        view.setOnClickListener(mOnClickListener);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {

                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag lets a later addTo on the same RecyclerView find this instance instead of adding
        // a second attach listener.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        // Calling addTo twice on one RecyclerView returns the same object both times.
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Also applies to item views that are already attached.
     */
    public ItemClickSupport setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Covers only the views attached now; views attached later get the listener from
        // mAttachListener.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            // A null listener takes the click listener off each attached view as well.
            mRecyclerView.getChildAt(i).setOnClickListener(listener != null ? mOnClickListener : null);
        }
        return this;
    }
}
