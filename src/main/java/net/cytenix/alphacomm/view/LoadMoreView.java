/*
 * Footer that shows one of three states: the button, a progress bar, or the button with an error
 * text. onFinishInflate looks up the children and wires the button. A click switches to progress
 * and then notifies the listener with this view as the source, and the owner calls one of the
 * stopLoading methods when the load ends.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * List footer with a "load more" button, the root of v_load_more_button. A click swaps the button
 * for a progress bar and calls the listener; stopLoading brings the button back.
 */
public class LoadMoreView extends LinearLayout {

    private Button mLoadMoreButton;
    private ProgressBar mProgress;
    private TextView mErrorText;
    @Nullable
    private View.OnClickListener mOnLoadMoreClickListener;

    public LoadMoreView(Context context) {
        super(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadMoreButton = (Button) findViewById(R.id.load_more_button);
        mProgress = (ProgressBar) findViewById(R.id.load_more_progress);
        mErrorText = (TextView) findViewById(R.id.load_more_error);

        // The listener receives LoadMoreView.this, not the inner button.
        mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view switches to progress before the listener runs, so a listener that calls
                // stopLoading at once ends up with the button shown.
                startLoading();
                // With no listener the view still switches to progress; only stopLoading brings
                // the button back.
                if (mOnLoadMoreClickListener != null) {
                    mOnLoadMoreClickListener.onClick(LoadMoreView.this);
                }
            }
        });
    }

    /**
     * Read when the button is clicked, so it may be set before or after inflation.
     */
    public void setOnLoadMoreClickListener(@Nullable View.OnClickListener listener) {
        mOnLoadMoreClickListener = listener;
    }

    /**
     * Also hides the error text, so a successful retry clears a message left by an earlier
     * failure.
     */
    public void stopLoading() {
        mErrorText.setVisibility(GONE);
        mProgress.setVisibility(GONE);
        mLoadMoreButton.setVisibility(VISIBLE);
    }

    /**
     * Brings the button back with the error text above it, so the user can try again.
     */
    public void stopLoading(@NonNull ErrorInfo errorInfo) {
        // stopLoading hides the error text first, so it has to run before the message is set and
        // shown.
        stopLoading();
        mErrorText.setText(ErrorCodes.getMessage(getContext(), errorInfo));
        mErrorText.setVisibility(VISIBLE);
    }

    /**
     * The error text is hidden so an old message does not stay up during a retry.
     */
    private void startLoading() {
        mErrorText.setVisibility(GONE);
        mLoadMoreButton.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
    }
}
