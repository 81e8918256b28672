/*
 * A FragmentTabHost that reports a tap on the already selected tab to an optional
 * OnReClickListener instead of ignoring it. It also tracks whether it is attached to a window and
 * notifies an optional OnAttachListener on each attach. Both listeners can be replaced or cleared
 * with null at any time.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * Version of {@link FragmentTabHost} that allows user to react to clicks even on the currently selected tab.
 */
public class ReClickableFragmentTabHost extends FragmentTabHost {
    private boolean mIsAttached;
    @Nullable
    private OnReClickListener mOnReClickListener;
    @Nullable
    private OnAttachListener mOnAttachListener;

    public ReClickableFragmentTabHost(Context context) {
        super(context);
    }

    public ReClickableFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentTab(int index) {
        // Selecting the current tab never reaches the superclass. The listener is told only while
        // the host and all its ancestors are visible, so re-selecting while hidden does nothing.
        if (index == getCurrentTab()) {
            if (isShown()) {
                if (mOnReClickListener != null) {
                    mOnReClickListener.onReClick(index);
                }
            }
        } else {
            super.setCurrentTab(index);
        }
    }

    @Override
    protected void onAttachedToWindow() { // called when this view is attached to a window
        super.onAttachedToWindow();
        // The flag is set and the listener called only after the superclass's attach handling has
        // run.
        mIsAttached = true;
        if (mOnAttachListener != null) {
            mOnAttachListener.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
    }

    /**
     * True between attach and detach, and false before the first attach.
     */
    public boolean isAttached() {
        return mIsAttached;
    }

    public interface OnReClickListener {
        void onReClick(int index);
    }

    public interface OnAttachListener {
        void onAttach();
    }

    public void setOnReClickListener(@Nullable OnReClickListener listener) {
        mOnReClickListener = listener;
    }

    public void setOnAttachListener(@Nullable OnAttachListener listener) {
        mOnAttachListener = listener;
    }
}
