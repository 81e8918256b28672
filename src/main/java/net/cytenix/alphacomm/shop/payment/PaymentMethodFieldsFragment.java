/*
 * Builds the input fields that a payment method needs from a list of field ids, and links keyboard
 * focus from each text field to the next. On Next it validates every field and, only if all of
 * them pass, writes their values into a parameter map set on the order, then opens the order
 * details screen. When both "msisdn" and "countrycode" fields are present, choosing a country
 * rewrites the international prefix in the phone field. mFieldsInfo, filled in onViewCreated, is
 * the shared list used by lookup, validation and writing the parameters.
 */
package net.cytenix.alphacomm.shop.payment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.BankField;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldsIds;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Fragment for filling in the fields required by some payment methods
 */
public class PaymentMethodFieldsFragment extends BaseFragment {

    private Order mOrder;
    private String[] mPaymentMethodFields;
    private View mNext;
    /**
     * Holds only the fields the factory actually created, in the same order as
     * mPaymentMethodFields.
     */
    private List<FieldInfo<?>> mFieldsInfo = new ArrayList<>();
    private BankDto[] mBanks;

    /**
     * Throws IllegalArgumentException when the order has no payment method or no product, or when
     * the product needs an MSISDN and the order has no phone number. The banks array may be null.
     */
    public static PaymentMethodFieldsFragment newInstance(@NonNull Order order,
                                                          @NonNull String[] fields,
                                                          @Nullable BankDto[] banks) {
        if (order.getPaymentMethod() == null ||
                order.getProduct() == null ||
                (order.getProduct().requiresMsisdn() && order.getPhoneNumber() == null)) {
            throw new IllegalArgumentException("Payment method(" + order.getPaymentMethod() + "), " +
                    "phoneNumber(" + order.getPhoneNumber() + ") and product(" + order.getProduct() + ") should be non null");
        }

        PaymentMethodFieldsFragment paymentMethodFieldsFragment = new PaymentMethodFieldsFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("order", order);
        arguments.putStringArray("payment_method_fields", fields);
        arguments.putParcelableArray("banks", banks);
        paymentMethodFieldsFragment.setArguments(arguments);

        return paymentMethodFieldsFragment;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return PaymentMethodUtils.getPaymentMethodTitle(getActivity(), mOrder.getPaymentMethod());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = (Order) getArguments().getSerializable("order");
        mPaymentMethodFields = getArguments().getStringArray("payment_method_fields");
        mBanks = Utils.readParcelableArray(getArguments(), "banks", BankDto[].class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fields are built before the click listener is set, and initFieldInfos makes Next
        // visible only after all fields exist.
        super.onViewCreated(view, savedInstanceState);

        mNext = view.findViewById(R.id.next);

        initFieldInfos((ViewGroup) view);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_method_fields;
    }

    private void initViews() {
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });
    }

    private void initFieldInfos(ViewGroup view) {
        // If the fragment's view is missing or not a ViewGroup, this returns before any field is
        // built and before Next is made visible.
        if (getView() == null || !(getView() instanceof ViewGroup)) {
            return;
        }
        // Clearing first stops a recreated view from keeping fields bound to the old view.
        mFieldsInfo.clear();
        EditText prevFieldView = null;
        // Ids for which the factory returns null are skipped, so they are neither validated nor
        // written.
        for (String fieldId : mPaymentMethodFields) {
            FieldInfo<?> fieldInfo = FieldsIds.createPaymentMethodField(fieldId, view, mBanks, mOrder);
            if (fieldInfo != null) {
                mFieldsInfo.add(fieldInfo);

                if (fieldInfo.isEditText()) {

                    EditText editText = (EditText) fieldInfo.getView();

                    // Only EditText fields join the focus chain. For fields [text A, spinner, text
                    // B], A's next focus is B.
                    if (prevFieldView != null) {
                        prevFieldView.setNextFocusDownId(editText.getId());
                        prevFieldView.setNextFocusRightId(editText.getId());
                    }

                    prevFieldView = editText;
                }
            }
        }
        // The last EditText in the chain gets a Done key that acts like Next. With no EditText at
        // all, nothing is set.
        if (prevFieldView != null) {
            prevFieldView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            prevFieldView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });
        }

        List<String> paymentMethodFieldsList = Arrays.asList(mPaymentMethodFields);
        if (paymentMethodFieldsList.contains("msisdn")
                && paymentMethodFieldsList.contains("countrycode")) {
            // Add listener to country code spinner which will change the msisdn field
            final FieldInfo msisdnField = findFieldById("msisdn");
            final FieldInfo countryField = findFieldById("countrycode");
            if (msisdnField == null || countryField == null) {
                throw new IllegalStateException("Fields msisdn and country must exist");
            }

            ((Spinner) countryField.getView()).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // The country code currently written in the phone field. 0 means no prefix has
                // been written yet.
                int currentPhoneCode = 0;

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    currentPhoneCode = updateMsisdnCode(msisdnField, countryField, currentPhoneCode);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Fix the data for start msisdn
            ((Spinner) countryField.getView()).setSelection(
                    ((Spinner) countryField.getView()).getSelectedItemPosition());
        }

        mNext.setVisibility(View.VISIBLE);
    }

    @Nullable
    private FieldInfo findFieldById(@NonNull String id) {
        // Linear search that returns the first field with an equal id, or null.
        for (FieldInfo<?> info : mFieldsInfo) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    private int updateMsisdnCode(FieldInfo msisdnField, FieldInfo countryField, int currentCode) {
        //noinspection unchecked
        String regionCode = (String) countryField.getValue();
        int newPhoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);

        EditText edMsisdn = ((EditText) msisdnField.getView());
        if (currentCode == 0) {
            // initialized value
            edMsisdn.setText("+" + newPhoneCode);
            currentCode = newPhoneCode;
        } else if (currentCode != newPhoneCode) {
            // We should change msisdn to fully match the country
            String currentMsisdn = edMsisdn.getText().toString();
            if (currentMsisdn.contains("+" + currentCode)) {
                currentMsisdn = currentMsisdn.replace("+" + currentCode, "+" + newPhoneCode);
                edMsisdn.setText(currentMsisdn);
            } else {
                edMsisdn.setText("+" + newPhoneCode);
            }
            currentCode = newPhoneCode;
        }
        return currentCode;
    }

    protected void onNextPressed() {
        // Every field is validated, not just up to the first failure, so each can show its own
        // error. Only the first failing field takes focus.
        boolean requestFocus = true;
        boolean allValidationPassed = true;
        for (FieldInfo<?> field : mFieldsInfo) {
            if (!field.validate()) {
                allValidationPassed = false;
                if (requestFocus) {
                    field.getView().requestFocus();
                }
                requestFocus = false;
            }
        }

        if (!allValidationPassed) {
            return;
        }

        showOrderDetailsFragment();
    }

    /**
     * Each field adds its own entries to params. If several BankFields exist, the last one is the
     * one tracked.
     */
    protected void showOrderDetailsFragment() {
        HashMap<String, String> params = new HashMap<>();
        FieldInfo bank = null;
        for (FieldInfo field : mFieldsInfo) {
            field.writeValue(params);
            if (field instanceof BankField) {
                bank = field;
            }
        }

        // If a bank field is present - track the selected bank
        if (bank != null) {
            String bankValue = (String) bank.getValue();
            trackEvent("ideal_bank", bankValue);
        }

        // Set selected payment method parameters
        mOrder.setPaymentMethodParams(params);
        // The parameters are set on the order before it is handed to the details screen.
        showFragmentIfPossible(OrderDetailsFragment.newInstance(mOrder));
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_payment_method_fields";
    }
}
