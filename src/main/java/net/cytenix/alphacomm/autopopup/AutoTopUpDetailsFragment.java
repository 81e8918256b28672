/*
 * Shows one auto top-up read from the fragment arguments: its number, payment method, amount and
 * the conditions under which it charges. In normal mode the remove button asks for confirmation
 * and then sends a delete request, and the submit button opens AutoTopUpFragment for editing. In
 * delivery mode the remove button is hidden, and both submit and back leave the auto top-up flow
 * by popping the back stack by AutoTopUpListFragment's name. Arguments must come from newInstance,
 * because onCreate reads them under the same keys.
 */
package net.cytenix.alphacomm.autopopup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class AutoTopUpDetailsFragment extends BaseFragment {
    private AutoTopUp mAutoTopUp;
    private boolean mDeliveryMode;


    /**
     * Opens the details in normal mode, with edit and remove available.
     */
    public static AutoTopUpDetailsFragment newInstance(@NonNull AutoTopUp autoTopUp) {
        return newInstance(autoTopUp, false);
    }

    public static AutoTopUpDetailsFragment newInstance(@NonNull AutoTopUp autoTopUp, boolean deliveryMode) {
        AutoTopUpDetailsFragment fragment = new AutoTopUpDetailsFragment();

        Bundle bundle = new Bundle();
        // The AutoTopUp must be Serializable to go into the bundle, and these keys must match the
        // ones read in onCreate.
        bundle.putSerializable("auto_popup", autoTopUp);
        bundle.putBoolean("delivery_mode", deliveryMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.auto_topup_details);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_auto_topup_details";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_autotopup_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is assumed to be non-null, so the fragment has to be created through
        // newInstance.
        mAutoTopUp = (AutoTopUp) getArguments().getSerializable("auto_popup");
        mDeliveryMode = getArguments().getBoolean("delivery_mode");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the press as handled instead of deferring to BaseFragment.
        if (mDeliveryMode) {
            finishAutoTopupFlow();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private void initViews(View view) {
        TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(phoneNumber));
        phoneNumber.setText(mAutoTopUp.getMsisdn());

        // With no payment method, the name view keeps whatever its layout defines.
        if (!TextUtils.isEmpty(mAutoTopUp.getPayment())) {
            String title = PaymentMethodUtils.getPaymentMethodTitle(getActivity(), mAutoTopUp.getPayment());
            TextView paymentMethodName = (TextView) view.findViewById(R.id.payment_method_name);
            paymentMethodName.setText(title);
        }

        // The price is formatted with formatMoneyInt and inserted as plain text into the charge
        // sentence.
        CharSequence moneyString = ValuesFormatter.formatMoneyInt(getActivity(), mAutoTopUp.getPrice());
        TextView autopopupPrice = (TextView) view.findViewById(R.id.amount_text);
        autopopupPrice.setText(getString(R.string.frm_when_we_will_charge_your_credit, moneyString.toString()));

        View removeButton = view.findViewById(R.id.remove);
        if (mDeliveryMode) {
            removeButton.setVisibility(View.GONE);
        } else {
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete request runs only after the user confirms, and its result
                            // goes to mAutoPopupDeleteListener.
                            executeRequest().deleteAutoTopUp(mAutoTopUp.getMsisdn(), mAutoPopupDeleteListener);
                        }
                    };
                    Dialogs.showOkCancelDialog(getActivity(), R.string.delete_autotopup_title, R.string.delete_autotopup_message, listener);
                }
            });
        }

        Button button = (Button) view.findViewById(R.id.submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeliveryMode) {
                    finishAutoTopupFlow();
                } else {
                    AutoTopUpFragment fragment = AutoTopUpFragment.newInstance(mAutoTopUp);
                    showFragmentIfPossible(fragment);
                }
            }
        });
        // The same button ends the flow in delivery mode and opens editing otherwise, so its label
        // is switched to match.
        button.setText(mDeliveryMode ? R.string.go_to_home : R.string.edit);
        initChargeConditionsView(view);
    }

    protected void finishAutoTopupFlow() {
        // Back-stack operations need an attached fragment, so nothing happens once it is detached.
        if (!isAdded()) return;
        // clear auto-topup flow if it exists in stack
        popBackStackIfPossible(AutoTopUpListFragment.class.getSimpleName());
    }

    private void initChargeConditionsView(View view) {
        // Each of the three condition rows is hidden unless the events say it applies, and each
        // step of the events chain is null-checked before use.
        boolean hasLowLevel = mAutoTopUp.getEvents() != null && mAutoTopUp.getEvents().isLowBalance();
        View lowBalanceContainer = view.findViewById(R.id.once_the_credit_less_than_container);
        lowBalanceContainer.setVisibility(hasLowLevel ? View.VISIBLE : View.GONE);
        if (hasLowLevel) {
            // The threshold shown is the fixed Constants.AUTO_POPUP_AUTO_CHARGE_AMOUNT, not a
            // value taken from the top-up itself.
            String lowLevelString = getString(R.string.frm_once_the_credit_less_than,
                    ValuesFormatter.formatMoneyInt(getActivity(), Constants.AUTO_POPUP_AUTO_CHARGE_AMOUNT));
            ((TextView) view.findViewById(R.id.once_the_credit_less_than)).setText(lowLevelString);
        }
        boolean hasMrc = mAutoTopUp.getEvents() != null && mAutoTopUp.getEvents().isMrcCharging();

        View mrcView = view.findViewById(R.id.when_plan_is_due_container);
        mrcView.setVisibility(hasMrc ? View.VISIBLE : View.GONE);
        // The day-of-month row needs events, calendar and options all present and the options
        // enabled; any null in that chain hides the row.
        boolean hasCalendarAndAutopopups = mAutoTopUp.getEvents() != null
                && mAutoTopUp.getEvents().getCalendar() != null
                && mAutoTopUp.getEvents().getCalendar().getOptions() != null
                && mAutoTopUp.getEvents().getCalendar().getOptions().isEnabled();

        View domView = view.findViewById(R.id.day_of_month_container);
        domView.setVisibility(hasCalendarAndAutopopups ? View.VISIBLE : View.GONE);
        if (hasCalendarAndAutopopups) {
            String dayOfMonthString = getString(R.string.frm_on_day_of_month,
                    mAutoTopUp.getEvents().getCalendar().getOptions().getDom());
            ((TextView) view.findViewById(R.id.day_of_month)).setText(dayOfMonthString);
        }
    }


    /**
     * Created with the fragment, before onCreate, so it already exists by the time the remove
     * button can be pressed.
     */
    private ResultListener<WrappedResultDto<Boolean>> mAutoPopupDeleteListener =
            new FragmentResultListener<WrappedResultDto<Boolean>>(this) {
                @Override
                public void onSuccess(@NonNull WrappedResultDto<Boolean> resultDto) {
                    // The response can arrive after the fragment was detached, in which case
                    // popping and the toast are skipped.
                    if (!isAdded()) return;

                    popBackStackIfPossible();
                    Dialogs.showToast(getActivity(), R.string.autotopup_deleted);
                }
            };
}
