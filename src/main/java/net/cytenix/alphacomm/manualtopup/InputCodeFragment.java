/*
 * Screen for redeeming a voucher code against a phone number. The code field and a child
 * number-entry fragment both re-run isDataValid on every change. That check enables the top-up
 * button only when the trimmed code is exactly 13 characters and a phone number is present.
 * Tapping the button hides the keyboard, shows the activity's loading state and sends both values
 * through the REST API's checkoutVoucher. The response message is shown in an OK dialog, and the
 * screen pops itself only after the user confirms a successful transaction. While resumed, the
 * window resizes for the keyboard instead of panning.
 */
package net.cytenix.alphacomm.manualtopup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.shop.input.InputNumberInnerFragment;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;

/**
 * Allows user to topup app manually.
 *
 */
public class InputCodeFragment extends BaseFragment {

    EditText mInputCode;

    /**
     * Child fragment looked up by id in onViewCreated, not a view; it supplies the phone number
     * through validatePhoneNumber.
     */
    InputNumberInnerFragment mInputNumberView;

    Button mPerformTopUpButton;
    Button mBackButton;

    public static InputCodeFragment newInstance() {
        return new InputCodeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.f_input_code;
    }

    @Override
    @Nullable
    @SuppressWarnings("ConstantConditions")
    protected String getActionBarTitle() {
        return getString(R.string.scan_code);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInputCode = (EditText) view.findViewById(R.id.input_code);
        // Each edit re-checks both inputs, so the button state always matches the current text.
        mInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableViews(isDataValid());
            }
        });

        mInputNumberView = (InputNumberInnerFragment) getChildFragmentManager().findFragmentById(R.id.input_number);
        mInputNumberView.setHasPhoneConfirmation(false);
        // The number fragment reports its own edits here, so a change to either input updates the
        // button.
        mInputNumberView.setOnDataChangeListener(new OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                enableViews(isDataValid());
            }
        });

        mPerformTopUpButton = (Button) view.findViewById(R.id.perform_topup_button);
        mPerformTopUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(getActivity());
                ((MainActivity) getActivity()).startLoading();

                String code = mInputCode.getText().toString().trim();
                // Read the same way as in isDataValid, so the request carries the values that
                // enabled the button.
                String msisdn = mInputNumberView.validatePhoneNumber(false);

                Singletons.getRestApi().checkoutVoucher(msisdn, code, new FragmentResultListener<VoucherDto>(InputCodeFragment.this) {
                    @Override
                    public void onSuccess(@NonNull final VoucherDto result) {
                        // The reply can arrive after the user has left; returning here avoids
                        // resolving strings or showing a dialog on a finishing activity.
                        if (isActivityFinishing()) {
                            return;
                        }

                        // getResultMessage yields a string resource id, which is resolved here
                        // into the text shown in the dialog.
                        String message = getString(result.getResultMessage());
                        Dialogs.showOkDialog(getActivity(), "", message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A failed checkout leaves the screen open with its inputs, so the
                                // user can correct them and retry.
                                if (result.isTransactionSuccessful()) {
                                    popBackStackIfPossible();
                                }
                            }
                        });

                        ((MainActivity) getActivity()).stopLoading();
                    }
                });
            }
        });

        mBackButton = (Button) view.findViewById(R.id.back_to_home);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStackIfPossible();
            }
        });

        // Start disabled; only the two listeners above can enable checkout, once both inputs pass
        // isDataValid.
        enableViews(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize mode shrinks the layout above the soft keyboard rather than panning it; onPause
        // switches the window to pan mode when this screen stops being active.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void enableViews(boolean enableCheckout) {
        mPerformTopUpButton.setEnabled(enableCheckout);
    }

    private boolean isDataValid() {
        String code = mInputCode.getText().toString().trim();
        String msisdn = mInputNumberView.validatePhoneNumber(false);

        // Example: " 1234567890123 " trims to 13 characters and passes if a number is entered; a
        // 12- or 14-character code fails whatever the number.
        return !TextUtils.isEmpty(code) && !TextUtils.isEmpty(msisdn) && code.length() == 13;
    }

}
