/*
 * Lets the user write a message to go with a gift order and hands it to the platform share flow.
 * The send button and the keyboard's send action both run performSendMessage. The button is
 * enabled only while the text is non-empty, and this is checked again on every edit and on resume.
 * A valid send picks its content by order type: auto top-up orders share only the message, a
 * top-up code is shared ahead of the message, and an image code shares only the image. Afterwards
 * the screen closes through a back press.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class SendGiftMessageFragment extends BaseFragment {

    private View mSend;
    private EditText mMessage;
    private Order mOrder;

    public static SendGiftMessageFragment newInstance(Order order) {
        SendGiftMessageFragment f = new SendGiftMessageFragment();
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = (Order) getArguments().getSerializable("order");
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.send_gift_message);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSend = view.findViewById(R.id.send);
        mMessage = (EditText) view.findViewById(R.id.message);
        initViews();
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_send_gift";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_send_gift_message;
    }

    protected void initViews() {
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSendMessage();
            }
        });
        mMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled; returning false leaves other editor actions to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    performSendMessage();
                    return true;
                }
                return false;
            }
        });

        TextWatcherStub textWatcher = new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSendButtonAvailability();
            }
        };
        mMessage.addTextChangedListener(textWatcher);
    }

    /**
     * The text watcher only fires on edits, so the button state before any typing, such as an
     * empty field on first display, is set here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Force button update
        updateSendButtonAvailability();
    }

    protected void performSendMessage() {
        EditText focusView = null;
        // An empty message puts an error on the field and moves focus to it, and nothing is
        // shared.
        if (!isGiftMessageValid()) {
            focusView = mMessage;
            focusView.setError(getString(R.string.invalid_gift_message));
        } else {
            mMessage.setError(null);
        }
        if (focusView != null) {
            focusView.requestFocus();
        } else {
            trackEvent("send_as_gift");
            // Auto top-up orders have no delivery result to attach, so only the typed text is
            // shared.
            if (mOrder.isAutoTopUp()) {
                Utils.shareMessage(getActivity(), getString(R.string.send_message_title), null, mMessage.getText().toString());
            } else {
                DeliveryResultDto result = (DeliveryResultDto) mOrder.getProduct().getResult();
                if (result != null && result.hasTopUpCode()) {
                    // The code comes first: code "1234" with message "Hi" gives "1234 - Hi".
                    final String message = result.getValue() + " - " + mMessage.getText().toString();
                    Utils.shareMessage(getActivity(), getString(R.string.send_message_title), null, message);
                } else if (result != null && result.hasImageCode()) {
                    // The image path shares only the file content and leaves out the typed
                    // message.
                    Utils.shareImage(getActivity(), getString(R.string.send_message_title), null, result.getFileContent());
                }
            }
            // The screen closes after every valid send, including when the result has neither a
            // code nor an image and nothing was shared.
            getActivity().onBackPressed();
        }
    }

    protected void updateSendButtonAvailability() {
        mSend.setEnabled(isGiftMessageValid());
    }

    /**
     * Only emptiness is checked, so a message of just spaces counts as valid.
     */
    private boolean isGiftMessageValid() {
        return !TextUtils.isEmpty(mMessage.getText().toString());
    }
}
