/*
 * Confirmation screen shown after a successful payment, built on DeliveryFragment, which supplies
 * mOrder and finishPaymentFlow. onCreate reads the order and logs a success event. onViewCreated
 * marks the order as having shown its delivery screen and saves it. Then initViews decides which
 * action buttons appear and how the delivered value is shown: the phone number for direct orders,
 * otherwise a top-up code as text or a decoded image. Half a second later it may offer a rating
 * dialog while the "rated" preference is not set.
 */
package net.cytenix.alphacomm.shop.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentFrameLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.PaymentResultEvent;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.RateAppDialog;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

public class PaymentSuccessFragment extends DeliveryFragment {

    private View mRegister;
    private View mHome;
    private View mSendTopupCode;
    private View mSendGiftMessage;
    /**
     * Set in onCreate and cleared once the dialog is shown, so rebuilding the view afterwards does
     * not schedule the dialog again.
     */
    private boolean showRatingDialog;

    public static PaymentSuccessFragment getInstance(@NonNull Order order) {
        PaymentSuccessFragment fragment = new PaymentSuccessFragment();
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_delivery_success_page";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = (Order) getArguments().getSerializable("order");
        showRatingDialog = true;
        // Logged in onCreate instead of onViewCreated, so coming back from the back stack, which
        // rebuilds only the view, does not log a second success.
        trackEvent(new PaymentResultEvent(true));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saving the flag lets code that later loads the order see that this screen has already
        // been shown.
        mOrder.setIsDeliveryScreenShown(true);
        mOrder.save(getActivity());

        mRegister = view.findViewById(R.id.register);
        mHome = view.findViewById(R.id.go_to_home);
        mSendTopupCode = view.findViewById(R.id.send_topup_code);
        mSendGiftMessage = view.findViewById(R.id.send_gift_message);
        initViews(view);
    }

    @SuppressLint("SetTextI18n")
    private void initViews(View view) {
        // Registration is offered only to guest users; the click passes the auth manager's user
        // name as the phone number.
        mRegister.setVisibility(Singletons.getAuthManager().isLoggedInAsGuest() ? View.VISIBLE : View.GONE);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = Singletons.getAuthManager().getUserName();
                showFragmentIfPossible(RegistrationFragment.newInstance(phoneNumber, "register_after_order"));
            }
        });
        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPaymentFlow();
            }
        });
        // The dial button needs four things: a non-empty TOP_UP_CODE in this build, an order that
        // is not an auto top-up, a product result, and a non-empty result value. If any is missing
        // the button is hidden.
        mSendTopupCode.setVisibility(!TextUtils.isEmpty(BuildConfig.TOP_UP_CODE)
                && !mOrder.isAutoTopUp()
                && mOrder.getProduct() != null
                && mOrder.getProduct().getResult() != null
                && !TextUtils.isEmpty(mOrder.getProduct().getResult().getValue()) ? View.VISIBLE : View.GONE);
        mSendTopupCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + Utils.getTopupNumber(mOrder.getProduct().getResult().getValue())));
                startActivity(intent);
            }
        });
        mSendGiftMessage.setVisibility(mOrder.isGift() ? View.VISIBLE : View.GONE);
        mSendGiftMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentIfPossible(SendGiftMessageFragment.newInstance(mOrder));
            }
        });
        // Direct orders show the number that was charged; other orders show the delivered code.
        int description = Utils.isDirectOrder(mOrder) ? R.string.charge_performed_for_number : R.string.charge_performed_for_number_code;
        ((TextView) view.findViewById(R.id.phone_number_label)).setText(description);

        TextView recipient = ((TextView) view.findViewById(R.id.phone_number));
        if (Utils.isDirectOrder(mOrder)) {
            // The formatting watcher is attached before setText, so the number is formatted as it
            // is set.
            recipient.addTextChangedListener(new PhoneNumberTextWatcher(recipient));
            recipient.setText(mOrder.getPhoneNumber());
        } else {
            // For non-direct orders the result is treated as a DeliveryResultDto. A top-up code
            // takes precedence over an image code.
            DeliveryResultDto deliveryResult = (DeliveryResultDto) mOrder.getProduct().getResult();
            if (deliveryResult.hasTopUpCode()) {
                recipient.setText(deliveryResult.getValue());
            } else if (deliveryResult.hasImageCode()) {
                // The image container replaces the text view, which is hidden.
                PercentFrameLayout imageContainer = (PercentFrameLayout) view.findViewById(R.id.delivery_image_container);
                imageContainer.setVisibility(View.VISIBLE);
                recipient.setVisibility(View.GONE);
                ImageView recipientImage = (ImageView) view.findViewById(R.id.delivery_image);
                recipientImage.setImageBitmap(Utils.decodeBase64ToBitmap(deliveryResult.getFileContent()));
            } else {
                // With neither a code nor an image, a placeholder is shown in angle brackets.
                recipient.setText("<" + getString(R.string.empty) + ">");
            }
        }

        if (showRatingDialog) {
            // The Handler is bound to the thread's looper at the time it is created, and the check
            // runs 500 ms later on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isVisible() is false if the user has left the screen during the delay, and
                    // then no dialog appears.
                    if (!isVisible()) {
                        return;
                    }

                    SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
                    if (!sharedPreferenceHelper.getBoolean("rated")) {
                        // The flag is cleared before the dialog is shown, so this fragment
                        // instance never offers it twice.
                        showRatingDialog = false;
                        new RateAppDialog(getActivity()).show();
                    }
                }
            }, 500);
        }
    }
}
