/*
 * Shows an email and password form and sends a login request with the device's uid and the
 * remain-logged-in choice. Callers configure it through the Builder, whose values are written into
 * the fragment's arguments and read back in onCreate, so they survive the fragment being
 * recreated. Edits keep the submit button enabled only while both fields pass validation, and
 * submitting validates again. On success the shared result listener records analytics, reports
 * RESULT_OK to the receiver and leaves the screen. Register and forgot-password links open those
 * screens on top, and loading disables the inputs while a request runs.
 */
package net.cytenix.alphacomm.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.LoginEvent;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.MimicsClickListener;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

/**
 * Login screen. It reports the outcome to an optional ResultReceiver exactly once: RESULT_OK on
 * success, otherwise RESULT_CANCELED when the fragment is destroyed (not for a configuration change).
 */
public class LoginFragment extends BaseFragment {

    /**
     * Collects the options for a new LoginFragment; none is required, and build() copies them all
     * into the arguments bundle.
     */
    public static class Builder {

        ResultReceiver resultReceiver;
        String login;
        boolean wasLoggedIn;
        @Nullable
        String loginMessage;
        String loginEvent;
        @Nullable
        String analyticsScreenName;

        public Builder resultReceiver(ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }

        public Builder wasLoggedIn(boolean wasLoggedIn) {
            this.wasLoggedIn = wasLoggedIn;
            return this;
        }

        public Builder login(String login) {
            this.login = login;
            return this;
        }

        public Builder loginMessage(@Nullable String loginMessage) {
            this.loginMessage = loginMessage;
            return this;
        }

        public Builder loginAnalyticsEvent(String loginEventName) {
            this.loginEvent = loginEventName;
            return this;
        }

        public Builder analyticsScreenName(String analyticsScreenName) {
            this.analyticsScreenName = analyticsScreenName;
            return this;
        }

        public LoginFragment build() {
            return LoginFragment.newInstance(this);
        }
    }

    @Nullable
    ResultReceiver mResultReceiver;
    String mLogin;
    String mLoginEventName;
    @Nullable
    String mLoginMessage;
    @Nullable
    String mLoginAnalyticsScreenName;
    boolean mWasLoggedIn;
    /**
     * Guards the exactly-once result: set before the OK send so onDestroy does not follow it
     * with a cancel.
     */
    private boolean mResultWasSent;

    private EditText mEmail;
    private EditText mPassword;
    private Button mSubmit;
    private View mRegister;
    private View mForgotPassword;
    private CheckBox mRemainLoggedIn;

    /**
     * Private so that instances are made only through Builder. Each key here must match the one
     * onCreate reads; a null receiver or string is stored as null and read back as null.
     */
    private static LoginFragment newInstance(@NonNull Builder builder) {
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();

        args.putParcelable("result_receiver", builder.resultReceiver);
        args.putString("login", builder.login);
        args.putString("login_message", builder.loginMessage);
        args.putString("login_event", builder.loginEvent);
        args.putString("analytics_name", builder.analyticsScreenName);
        args.putBoolean("is_logged_in", builder.wasLoggedIn);

        loginFragment.setArguments(args);

        return loginFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every creation, including after a configuration change, so a recreated fragment
        // reports to the same receiver as the first one.
        mResultReceiver = getArguments().getParcelable("result_receiver");
        mLogin = getArguments().getString("login");
        mLoginMessage = getArguments().getString("login_message");
        mLoginEventName = getArguments().getString("login_event");
        mLoginAnalyticsScreenName = getArguments().getString("analytics_name");
        mWasLoggedIn = getArguments().getBoolean("is_logged_in");

        // Runs on each creation, so a recreation after rotation tracks this event again.
        trackEvent(new LoginEvent());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmail = (EditText) view.findViewById(R.id.email);
        mPassword = (EditText) view.findViewById(R.id.password);
        mSubmit = (Button) view.findViewById(R.id.submit);
        mRegister = view.findViewById(R.id.register);
        mForgotPassword = view.findViewById(R.id.forgot_password);
        mRemainLoggedIn = (CheckBox) view.findViewById(R.id.remain_logged_in);

        initViews(view);
        // The prefill in initViews happens before the watchers are attached, so this call sets the
        // first button state. A prefilled email still needs a valid password before the button is
        // enabled.
        updateSubmitButtonAvailability();
    }

    private void initViews(View rootView) {
        // Prefills the email from the builder's login; an empty or null login leaves the field as
        // the layout set it.
        if (!TextUtils.isEmpty(mLogin)) {
            mEmail.setText(mLogin);
        }

        // A custom header message replaces the layout's header text only when non-empty.
        if (!TextUtils.isEmpty(mLoginMessage)) {
            ((TextView) rootView.findViewById(R.id.login_header)).setText(mLoginMessage);
        }

        mEmail.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButtonAvailability();
            }
        });

        mPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButtonAvailability();
            }
        });

        // Only the password field submits on Done. onSubmit checks both fields itself, so this
        // path also works while the button is disabled.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
        // Registration is opened with "register" as its analytics event name.
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationFragment registrationFragment = RegistrationFragment.newInstance("register");
                showFragmentIfPossible(registrationFragment);
            }
        });
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordFragment fragment = ForgotPasswordFragment.newInstance();
                showFragmentIfPossible(fragment);
            }
        });

        View remainLoggedInLabel = rootView.findViewById(R.id.remain_logged_in_label);
        // Looks up the same view as mRemainLoggedIn; taps on the label are handed to a
        // MimicsClickListener built around it.
        CheckBox remainLoggedInCheckbox = (CheckBox) rootView.findViewById(R.id.remain_logged_in);
        remainLoggedInLabel.setOnClickListener(new MimicsClickListener(remainLoggedInCheckbox));
    }

    /**
     * Created with this fragment when the instance is constructed, so every login request from
     * this instance reports to the same listener.
     */
    FragmentResultListener<LoginResult> mLoginResultListener = new
            FragmentResultListener<LoginResult>(this) {
                @Override
                public void onSuccess(@NonNull LoginResult loginResult) {
                    if (!isAdded()) {
                        return;
                    }

                    // Tracks under the event name given by the builder, with mLogin, which
                    // onSubmit set to the submitted email.
                    trackEvent(mLoginEventName, mLogin);

                    if (mRemainLoggedIn.isChecked()) {
                        trackEvent("option_90_days");
                    }

                    // Without a receiver nothing is reported, and onDestroy also skips sending, so
                    // the flag only matters when one is present.
                    if (mResultReceiver != null) {
                        mResultWasSent = true;
                        mResultReceiver.send(Activity.RESULT_OK, new Bundle());
                    }

                    popBackStackIfPossible();
                }
            };

    protected void onSubmit() {
        boolean hasValidationError = false;

        // Both fields are checked before returning, so each invalid one shows its own error at
        // once.
        if (!isEmailValid()) {
            mEmail.setError(getString(R.string.invalid_email));
            hasValidationError = true;
        }

        if (!isPasswordValid()) {
            mPassword.setError(getString(R.string.invalid_password));
            hasValidationError = true;
        }

        if (hasValidationError) {
            return;
        }

        UiUtils.hideKeyboard(getActivity());
        // Stored so the success handler tracks the email that was actually submitted, even if the
        // field changes later.
        mLogin = getEmail();
        // Sends the remain-logged-in state as it is at submit time; the success handler reads the
        // box again when tracking the 90-day option.
        executeRequest().login(Utils.getUid(getActivity()),
                mLogin, getPassword(),
                mRemainLoggedIn.isChecked(), mLoginResultListener);
    }

    private void updateSubmitButtonAvailability() {
        mSubmit.setEnabled(isEmailValid() && isPasswordValid());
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

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return mLoginAnalyticsScreenName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_login;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.login);
    }

    /**
     * Disables the email, password and submit controls for the length of the request, so the
     * submitted values cannot be edited mid-request; stopLoading enables them again.
     */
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

    protected void setUiControlsEnabled(boolean enabled) {
        UiUtils.setEnabled(enabled, mEmail, mPassword, mSubmit);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Any exit without a successful login counts as cancelled. The flag keeps a later destroy from
     * sending a second result. A view destroyed on the way to registration, or a fragment made
     * again after a rotation, is no exit: the login may still succeed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Example: on rotation isChangingConfigurations() is true and nothing is sent, and the new
        // instance reads the same receiver from its arguments. Leaving by back press without
        // logging in reaches here with mResultWasSent false and sends RESULT_CANCELED once.
        if (mResultReceiver != null && !mResultWasSent && !getActivity().isChangingConfigurations()) {
            mResultWasSent = true;
            mResultReceiver.send(Activity.RESULT_CANCELED, new Bundle());
        }
    }
}
