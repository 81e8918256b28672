/*
 * Registers a new account from an email, a password and a confirmation, then logs straight in with
 * the same credentials. Field edits keep the submit button and the mismatch error on the
 * confirmation in step with the inputs, and the confirmation appears only once a password has been
 * typed. Submitting validates everything again, stores the email and password for the follow-up
 * login, and sends the registration request. That request's success triggers the login, and the
 * login's success tracks the event name given at creation, shows a confirmation dialog and calls
 * notifyLogout.
 */
package net.cytenix.alphacomm.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class RegistrationFragment extends BaseFragment {

    /**
     * Holds the prefill email at first, then the submitted email. Together with mPass it is read
     * by the login that follows a successful registration, so onSubmit sets both before the
     * registration request is sent.
     */
    private String mLogin;
    private String mPass;

    private String mRegisterEventName;

    private EditText mEmail;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private Button mSubmit;

    public static RegistrationFragment newInstance(String registerEventName) {
        return newInstance(null, registerEventName);
    }

    /**
     * Stores the prefill email and event name directly on the new instance rather than in an
     * arguments bundle.
     */
    public static RegistrationFragment newInstance(@Nullable String email, String registerEventName) {
        RegistrationFragment fragment = new RegistrationFragment();
        fragment.mLogin = email;
        fragment.mRegisterEventName = registerEventName;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_registr;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.registration);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmail = (EditText) view.findViewById(R.id.email);
        mPassword = (EditText) view.findViewById(R.id.password);
        mConfirmPassword = (EditText) view.findViewById(R.id.confirm_password);
        mSubmit = (Button) view.findViewById(R.id.submit);

        initViews();
        // The watchers are attached after the prefill, so the button's first state must be set
        // here.
        updateSubmitButtonAvailability();
    }

    private void initViews() {
        if (!TextUtils.isEmpty(mLogin)) {
            mEmail.setText(mLogin);
        }

        mEmail.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButtonAvailability();
            }
        });

        // Password edits also recheck the mismatch error, since changing the password can create
        // or undo a mismatch with the confirmation. Clearing the password hides the confirmation
        // but keeps its text.
        mPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButtonAvailability();
                updatePasswordNotSameError();

                if (s.length() > 0) {
                    mConfirmPassword.setVisibility(View.VISIBLE);
                } else {
                    mConfirmPassword.setVisibility(View.GONE);
                }
            }
        });

        mConfirmPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButtonAvailability();
                updatePasswordNotSameError();
            }
        });

        // Done on the confirmation field submits. onSubmit validates all fields, so this path also
        // works while the button is disabled.
        mConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    return true;
                }

                return false;
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    // After a successful registration, log in with the same credentials
    ResultListener<RegistrationInfo> mRegistrationResultListener =
            new FragmentResultListener<RegistrationInfo>(this) {
                @Override
                public void onSuccess(@NonNull RegistrationInfo registrationInfo) {
                    if (!isAdded()) {
                        return;
                    }

                    // Logs in with remain-logged-in always on, using the credentials stored by
                    // onSubmit rather than the fields, which may have changed since.
                    executeRequest().login(Utils.getUid(getActivity()), mLogin, mPass, true,
                            new FragmentResultListener<LoginResult>(RegistrationFragment.this) {
                                @Override
                                public void onSuccess(@NonNull LoginResult loginResult) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    trackEvent(mRegisterEventName);
                                    Dialogs.showOkDialog(getActivity(), R.string.registration, R.string.registration_successful_message);
                                    notifyLogout();
                                }
                            });
                }
            };

    protected void updatePasswordNotSameError() {
        // Shows the mismatch error only once both fields have text. Example: password "abc" with
        // an empty confirmation gives no error; confirmation "ab" shows the error; confirmation
        // "abc" clears it.
        if (!arePasswordsSame() && getPassword().length() > 0 && getConfirmPassword().length() > 0) {
            setPasswordsNotSameError();
        } else {
            mConfirmPassword.setError(null);
        }
    }

    protected void onSubmit() {
        boolean hasValidationError = false;

        if (!isEmailValid()) {
            mEmail.setError(getString(R.string.invalid_email));
            hasValidationError = true;
        }

        if (!isPasswordValid()) {
            mPassword.setError(getString(R.string.invalid_password));
            hasValidationError = true;
        }

        // Also fails when either field is empty, so submitting with an empty confirmation shows
        // the mismatch error too.
        if (!arePasswordsSame()) {
            setPasswordsNotSameError();
            hasValidationError = true;
        }

        if (hasValidationError) {
            return;
        }

        UiUtils.hideKeyboard(getActivity());
        mLogin = getEmail();
        mPass = getPassword();
        executeRequest().register(Utils.getUid(getActivity()), getEmail(), getPassword(), mRegistrationResultListener);
    }

    private void setPasswordsNotSameError() {
        mConfirmPassword.setError(getString(R.string.passwords_not_same));
    }

    protected boolean arePasswordsSame() {
        // Equal but empty texts do not count as the same: "" and "" give false, which keeps the
        // button disabled until both are typed.
        return getPassword().equals(getConfirmPassword()) && getPassword().length() > 0 && getConfirmPassword().length() > 0;
    }

    private void updateSubmitButtonAvailability() {
        mSubmit.setEnabled(isEmailValid() && isPasswordValid() && arePasswordsSame());
    }

    private boolean isEmailValid() {
        return ValuesValidator.isEmailValid(getEmail());
    }

    private String getEmail() {
        return mEmail.getText().toString();
    }

    private boolean isPasswordValid() {
        return ValuesValidator.isPasswordValid(getPassword());
    }

    protected String getPassword() {
        return mPassword.getText().toString();
    }

    private String getConfirmPassword() {
        return mConfirmPassword.getText().toString();
    }

    @Override
    public void startLoading() {
        super.startLoading();
        setUiControlsEnabled(false);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        setUiControlsEnabled(true);
    }

    /**
     * Called by startLoading and stopLoading to lock all three inputs and the button while a
     * request runs.
     */
    protected void setUiControlsEnabled(boolean enabled) {
        UiUtils.setEnabled(enabled, mEmail, mPassword, mConfirmPassword, mSubmit);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_registration";
    }
}
