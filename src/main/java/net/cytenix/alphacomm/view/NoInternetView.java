package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Covers a screen whose data failed to load: the error text and a retry button. It starts hidden,
 * hides again when loading starts, and shows on failure; success needs no call.
 */
public class NoInternetView extends LinearLayout {

    private TextView mMessageText;
    private Button mTryAgainButton;

    public NoInternetView(Context context) {
        super(context);
        init();
    }

    public NoInternetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoInternetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Opaque and clickable so the content underneath neither shows nor takes touches.
        if (getBackground() == null) {
            // Only when the layout gives no background of its own.
            setBackgroundResource(R.color.window_background);
        }
        setClickable(true);
        // v_no_internet must contain both ids, or the calls below fail.
        inflate(getContext(), R.layout.v_no_internet, this);
        mMessageText = (TextView) findViewById(R.id.no_internet_text);
        mTryAgainButton = (Button) findViewById(R.id.try_again_button);
        // Hidden at creation even if the layout sets a visibility.
        setVisibility(GONE);
    }

    public void setOnTryAgainClickListener(@Nullable View.OnClickListener listener) {
        // Null removes the button's listener.
        mTryAgainButton.setOnClickListener(listener);
    }

    public void onDataLoadingStarted() {
        // The old message stays set; the next failure replaces it.
        setVisibility(GONE);
    }

    public void onDataLoadingFailed(@NonNull ErrorInfo errorInfo) {
        // Text is set before the view is shown, so an old message never flashes.
        mMessageText.setText(ErrorCodes.getMessage(getContext(), errorInfo));
        setVisibility(VISIBLE);
    }
}
