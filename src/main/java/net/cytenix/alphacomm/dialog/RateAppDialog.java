/*
 * A dialog that takes its rating bar, message field and send and cancel buttons from its layout,
 * and posts the rating and message with the current session through the REST API. Send first
 * checks that a rating was chosen, then disables itself while the request runs. On success the
 * callback stores the preference, thanks the user and closes; on failure it re-enables the button
 * and shows the error. Each callback touches the views only while the dialog is still showing,
 * because it may have been dismissed before the reply arrives.
 */
package net.cytenix.alphacomm.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.ResultListenerStub;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.PreferenceKey;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.SmileyBar;

/**
 * Asks for a 1 to 5 rating and an optional message and sends both as feedback. Once sent, the
 * "rated" preference keeps the app from asking again.
 */
public class RateAppDialog extends AppCompatDialog {

    private SmileyBar mSmileyBar;
    private EditText mMessage;
    private View mSend;

    public RateAppDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The question is in the layout: the app's theme has no window title.
        setContentView(R.layout.d_rate_app);

        mSmileyBar = (SmileyBar) findViewById(R.id.smiley_bar);
        mMessage = (EditText) findViewById(R.id.message);
        mSend = findViewById(R.id.send);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void send() {
        int rating = mSmileyBar.getRating();
        // With a rating of 0 nothing is sent: a toast asks for a rating and the dialog stays open.
        if (rating == 0) {
            Dialogs.showToast(getContext(), R.string.rate_app_choose_rating);
            return;
        }
        // Sent once at a time; a failure enables it again.
        mSend.setEnabled(false);
        String session = Singletons.getAuthManager().getSession();
        // Trimmed, so a message of only spaces goes out as an empty string.
        String message = mMessage.getText().toString().trim();
        Singletons.getRestApi().sendFeedback(session, rating, message, new ResultListenerStub<WrappedResultDto<Boolean>>() {
            @Override
            public void onSuccess(@NonNull WrappedResultDto<Boolean> result) {
                // Written before the isShowing check, so the rating is remembered even if the
                // dialog was already dismissed.
                new SharedPreferenceHelper(getContext()).writeBoolean(PreferenceKey.RATED, true);
                if (isShowing()) {
                    Dialogs.showToast(getContext(), R.string.rate_app_thanks);
                    dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull ErrorInfo info) {
                if (isShowing()) {
                    mSend.setEnabled(true);
                    Dialogs.showError(getContext(), info);
                }
            }
        });
    }
}
