/*
 * Builds the auto top-up form, fills it from the AutoTopUp passed in (edit mode) or with defaults
 * (create mode), and loads the payment methods once into mPaymentMethods. On submit the inputs are
 * checked, a new AutoTopUp is built, and choosePaymentAlias picks the stored account id for card,
 * PayPal and SEPA methods through PaymentSettingsUtils. save then sends a create or an update
 * request, chosen by whether one was passed in, and on success opens the details screen. submit
 * goes no further until the payment methods have arrived, and it asks for them again if they are
 * missing.
 */
package net.cytenix.alphacomm.autopopup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.ScreenName;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.AutoTopUpEventsDto;
import net.cytenix.alphacomm.network.dto.AutoTopUpOptionsDto;
import net.cytenix.alphacomm.network.dto.CalendarDto;
import net.cytenix.alphacomm.network.dto.CalendarOptionsDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.settings.payment.OnCreditCardSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnPayPalSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnSepaSelectedListener;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsUtils;
import net.cytenix.alphacomm.shop.product.CustomAmountView;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.utils.ValuesValidator;

/**
 * Creates an auto top-up, or changes the one passed in: number, amount, conditions and payment
 * method. The result is shown in AutoTopUpDetailsFragment in delivery mode.
 */
public class AutoTopUpFragment extends BaseFragment {

    /**
     * Null while creating a new auto top-up.
     */
    @Nullable
    private AutoTopUp mAutoTopUp;
    /**
     * Null until the first successful load, and possibly empty after it. It lives on the fragment,
     * so a view made again reuses it without a new request. The spinner's positions index straight
     * into this array.
     */
    @Nullable
    private PaymentMethodDto[] mPaymentMethods;

    private EditText mPhoneNumber;
    private CustomAmountView mAmountView;
    private CheckBox mLowBalance;
    private CheckBox mPlanIsDue;
    private CheckBox mDayOfMonthEnabled;
    private Spinner mDayOfMonth;
    private Spinner mPaymentMethod;

    /**
     * @param autoTopUp the auto top-up to change, or null to create a new one
     */
    public static AutoTopUpFragment newInstance(@Nullable AutoTopUp autoTopUp) {
        AutoTopUpFragment fragment = new AutoTopUpFragment();

        Bundle bundle = new Bundle();
        // A null top-up is stored as well, and onCreate reads it back as null, which means create
        // mode.
        bundle.putSerializable(BundleContract.AUTO_POPUP, autoTopUp);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(mAutoTopUp == null ? R.string.autotopup_form_title_new : R.string.autotopup_form_title_edit);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return ScreenName.SCREEN_AUTO_TOPUP_CREATE;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_auto_top_up;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This decides create or edit for the title, the prefill, choosePaymentAlias and the
        // request that save sends.
        mAutoTopUp = (AutoTopUp) getArguments().getSerializable(BundleContract.AUTO_POPUP);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Only the first view asks the server; coming back from the back stack shows the list
        // already kept.
        if (mPaymentMethods == null) {
            executeRequest().getAutoTopUpPaymentMethods(mPaymentMethodsListener);
        } else {
            showPaymentMethods();
        }
    }

    private void initViews(View view) {
        mPhoneNumber = (EditText) view.findViewById(R.id.phone_number);
        mAmountView = (CustomAmountView) view.findViewById(R.id.custom_amount);
        mLowBalance = (CheckBox) view.findViewById(R.id.low_balance);
        mPlanIsDue = (CheckBox) view.findViewById(R.id.plan_is_due);
        mDayOfMonthEnabled = (CheckBox) view.findViewById(R.id.day_of_month_enabled);
        mDayOfMonth = (Spinner) view.findViewById(R.id.day_of_month_spinner);
        mPaymentMethod = (Spinner) view.findViewById(R.id.payment_method);

        // The amount view hides itself until it gets a category; without one it takes any
        // positive amount.
        mAmountView.setVisibility(View.VISIBLE);
        mAmountView.hideDoneButton();

        // The label shows the low-balance threshold constant formatted as money.
        mLowBalance.setText(getString(R.string.frm_once_the_credit_less_than,
                ValuesFormatter.formatMoneyInt(getActivity(), Constants.AUTO_POPUP_AUTO_CHARGE_AMOUNT)));

        // Only days every month has can be chosen.
        List<Integer> days = new ArrayList<>(Constants.AUTO_POPUP_DAY_OF_MONTH);
        // Position i holds day i + 1, so the selection below uses dom - 1 and submit reads the day
        // back with getSelectedItem.
        for (int day = 1; day <= Constants.AUTO_POPUP_DAY_OF_MONTH; day++) {
            days.add(day);
        }
        ArrayAdapter<Integer> daysAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, days);
        daysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDayOfMonth.setAdapter(daysAdapter);

        AutoTopUpEventsDto events = mAutoTopUp != null ? mAutoTopUp.getEvents() : null;
        if (mAutoTopUp != null) {
            // The number identifies the auto top-up, so it can't be changed; autotopup.update
            // carries only the conditions, so the amount and payment method stay as they are.
            mPhoneNumber.setText(mAutoTopUp.getMsisdn());
            mPhoneNumber.setEnabled(false);
            mAmountView.setAmount(mAutoTopUp.getPrice());
            mAmountView.disableInput();
            mPaymentMethod.setEnabled(false);
        }
        // A new auto top-up starts with the low balance condition.
        mLowBalance.setChecked(events == null || events.isLowBalance());
        mPlanIsDue.setChecked(events != null && events.isMrcCharging());
        // Null when there are no events or no calendar; the day-of-month box then stays unchecked.
        CalendarOptionsDto calendar = events != null && events.getCalendar() != null
                ? events.getCalendar().getOptions() : null;
        mDayOfMonthEnabled.setChecked(calendar != null && calendar.isEnabled());
        // For example, dom 15 selects position 14, which shows 15. A dom of 0 or one past the
        // constant leaves the spinner on day 1.
        if (calendar != null && calendar.getDom() >= 1 && calendar.getDom() <= Constants.AUTO_POPUP_DAY_OF_MONTH) {
            mDayOfMonth.setSelection(calendar.getDom() - 1);
        }

        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void showPaymentMethods() {
        String[] titles = new String[mPaymentMethods.length];
        // If the stored method is not in the list, the first method is selected. If its name
        // appears twice, the last match wins.
        int selected = 0;
        for (int i = 0; i < mPaymentMethods.length; i++) {
            titles[i] = PaymentMethodUtils.getPaymentMethodTitleWithPrice(getActivity(), mPaymentMethods[i]);
            if (mAutoTopUp != null && mPaymentMethods[i].getName().equals(mAutoTopUp.getPayment())) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPaymentMethod.setAdapter(adapter);
        mPaymentMethod.setSelection(selected);
    }

    private void submit() {
        // In edit mode the stored number is used as it is; only a typed number is validated, and
        // an empty result means it was rejected.
        String msisdn;
        if (mAutoTopUp != null) {
            msisdn = mAutoTopUp.getMsisdn();
        } else {
            msisdn = ValuesValidator.validateMobilePhone(mPhoneNumber.getText().toString());
            if (TextUtils.isEmpty(msisdn)) {
                mPhoneNumber.setError(getString(R.string.incorrect_phone, "DE"));
                return;
            }
        }
        if (!mAmountView.isAmountCorrect()) {
            Dialogs.showOkDialog(getActivity(), R.string.error, R.string.incorrect_amount);
            return;
        }
        // The user has to tap again once the list arrives; the listener only fills the spinner and
        // does not resubmit.
        if (mPaymentMethods == null) {
            // The earlier request failed; the methods are asked for again.
            executeRequest().getAutoTopUpPaymentMethods(mPaymentMethodsListener);
            return;
        }
        // An empty array also results when the server sent no methods, or only the filtered PayPal
        // agreement.
        if (mPaymentMethods.length == 0) {
            Dialogs.showToast(getActivity(), R.string.err_200_temporarily_no_payment_methods_available);
            return;
        }
        // Without a category this is the amount in cents.
        BigDecimal amount = mAmountView.validate();
        // The chosen day is sent even when the box is unchecked; the enabled flag carries whether
        // it applies.
        CalendarDto calendar = new CalendarDto(new CalendarOptionsDto(mDayOfMonthEnabled.isChecked(),
                (Integer) mDayOfMonth.getSelectedItem()));
        AutoTopUpEventsDto events = new AutoTopUpEventsDto(mLowBalance.isChecked(), mPlanIsDue.isChecked(), calendar);

        AutoTopUp autoTopUp = new AutoTopUp(msisdn, amount, events);
        // The spinner adapter was built from mPaymentMethods in the same order, so the selected
        // position is an index into it.
        autoTopUp.setPayment(mPaymentMethods[mPaymentMethod.getSelectedItemPosition()].getName());
        choosePaymentAlias(autoTopUp);
    }

    /**
     * Methods with a stored account (credit card, PayPal, SEPA) need its id; it is taken from the
     * payment settings, which add an account first if there is none.
     */
    private void choosePaymentAlias(@NonNull final AutoTopUp autoTopUp) {
        String payment = autoTopUp.getPayment();
        // In edit mode with the same method and stored options, those options are reused and no
        // account lookup runs.
        if (mAutoTopUp != null && payment.equals(mAutoTopUp.getPayment()) && mAutoTopUp.getOptions() != null) {
            autoTopUp.setOptions(mAutoTopUp.getOptions());
            save(autoTopUp);
            return;
        }
        switch (payment) {
            case PaymentMethodUtils.PAYPAL:
                PaymentSettingsUtils.getOrCreatePayPal(this, new OnPayPalSelectedListener() {
                    @Override
                    public void onSelected(long paypalId) {
                        // Each of the three branches hands the account id back later, possibly
                        // after the user has added an account, and then saves through
                        // saveWithAlias.
                        saveWithAlias(autoTopUp, paypalId);
                    }
                });
                break;
            case PaymentMethodUtils.SEPA:
                PaymentSettingsUtils.getOrCreateSepa(this, new OnSepaSelectedListener() {
                    @Override
                    public void onSelected(long sepaId) {
                        saveWithAlias(autoTopUp, sepaId);
                    }
                });
                break;
            case PaymentMethodUtils.CREDITCARD:
            case PaymentMethodUtils.CREDITCARD_DE:
            case PaymentMethodUtils.CREDITCARD_CS2:
                PaymentSettingsUtils.getOrCreateCreditCard(this, new OnCreditCardSelectedListener() {
                    @Override
                    public void onSelected(long creditCardId) {
                        saveWithAlias(autoTopUp, creditCardId);
                    }
                });
                break;
            default:
                // Any other method is saved without options.
                save(autoTopUp);
                break;
        }
    }

    private void saveWithAlias(@NonNull AutoTopUp autoTopUp, long paymentAlias) {
        // The add flow may still cover this screen, so only a finishing activity stops here.
        if (isActivityFinishing()) return;

        // The options carry only the account id.
        autoTopUp.setOptions(new AutoTopUpOptionsDto(paymentAlias));
        save(autoTopUp);
    }

    private void save(@NonNull final AutoTopUp autoTopUp) {
        ResultListener<WrappedResultDto<Boolean>> listener = new FragmentResultListener<WrappedResultDto<Boolean>>(this) {
            @Override
            public void onSuccess(@NonNull WrappedResultDto<Boolean> resultDto) {
                // Any successful response opens the details, with the flag true for delivery mode;
                // the wrapped Boolean is not read.
                if (isActivityFinishing()) return;

                showFragmentIfPossible(AutoTopUpDetailsFragment.newInstance(autoTopUp, true));
            }
        };
        // The request follows the mode chosen in onCreate, not whether the number has changed.
        if (mAutoTopUp == null) {
            executeRequest().createAutoTopUp(autoTopUp, listener);
        } else {
            executeRequest().updateAutoTopUp(autoTopUp, listener);
        }
    }

    /**
     * A field, so the first load in onViewCreated and the retry in submit use the same listener.
     */
    private final ResultListener<PaymentMethods> mPaymentMethodsListener = new FragmentResultListener<PaymentMethods>(this) {
        @Override
        public void onSuccess(@NonNull PaymentMethods result) {
            // The response can arrive after the fragment has left its activity; then nothing is
            // stored.
            if (!isAdded()) return;

            List<PaymentMethodDto> methods = new ArrayList<>();
            // A null method list gives an empty array, which submit reports as no methods
            // available.
            if (result.getMethods() != null) {
                for (PaymentMethodDto method : result.getMethods()) {
                    // Not a method of its own, as in PaymentMethodsFragment.
                    if (!"paypal-agreement".equalsIgnoreCase(method.getName())) {
                        methods.add(method);
                    }
                }
            }
            mPaymentMethods = methods.toArray(new PaymentMethodDto[methods.size()]);
            // The spinner is refilled here because the view already exists when this load
            // completes.
            showPaymentMethods();
        }
    };
}
