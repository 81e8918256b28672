/*
 * Gives every RecyclerView item the same padding on all four sides, so neighbouring items end up
 * twice that value apart.
 */
package net.cytenix.alphacomm.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mItemPadding;

    public PaddingItemDecoration(int itemPadding) {
        mItemPadding = itemPadding;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = outRect.left = outRect.right = outRect.bottom = mItemPadding;
    }
}
