/*
 * Runs a two-step password reset. In the first step only the email field is in use; a valid submit
 * sends a forgot-password request, and its success reveals the code container, locks the email
 * field and moves focus to the code. In the second step the code, new password and confirmation
 * are checked together. If all pass, a reset request goes out with the locked email, and its
 * success shows a toast and leaves the screen. The current step is read from the container's
 * visibility, while mEmailSent carries the first step's success across instance-state saves so a
 * recreated view can reopen on the second step.
 */
package net.cytenix.alphacomm.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class ForgotPasswordFragment extends BaseFragment {

    /**
     * Set only after the forgot-password request succeeds. It is saved under "email_sent" and read
     * back in onCreate, which runs before onViewCreated, so initViews sees it in time to restore
     * the second step.
     */
    private boolean mEmailSent;

    private EditText mEmail;
    private View mSubmit;
    private View mInputCodeContainer;
    private EditText mCode;
    private EditText mNewPassword;
    private EditText mNewPasswordConfirm;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_forget_password;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.reset_password);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first start there is no saved state and the flag stays false, so the screen opens
        // on the email step.
        if (savedInstanceState != null) {
            mEmailSent = savedInstanceState.getBoolean("email_sent");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmail = (EditText) view.findViewById(R.id.email);
        mSubmit = view.findViewById(R.id.submit);
        mInputCodeContainer = view.findViewById(R.id.input_code_container);
        mCode = (EditText) view.findViewById(R.id.code);
        mNewPassword = (EditText) view.findViewById(R.id.new_password);
        mNewPasswordConfirm = (EditText) view.findViewById(R.id.new_password_confirm);
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same key that onCreate reads, or the second step is lost on recreation.
        outState.putBoolean("email_sent", mEmailSent);
    }

    private void initViews() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        // One watcher shared by the email, code and confirmation fields, so any edit re-evaluates
        // the submit button for whichever step is shown.
        final TextWatcherStub textWatcher = new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitButton();
            }
        };

        // The Done key submits from the email field and the confirmation field, the last field of
        // each step. It goes through onSubmit, which validates again, because this path does not
        // check whether the submit button is enabled.
        final TextView.OnEditorActionListener editorActionListener = new TextView
                .OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    return true;
                }

                return false;
            }
        };

        mEmail.addTextChangedListener(textWatcher);
        mCode.addTextChangedListener(textWatcher);
        mNewPasswordConfirm.addTextChangedListener(textWatcher);
        mEmail.setOnEditorActionListener(editorActionListener);
        mNewPasswordConfirm.setOnEditorActionListener(editorActionListener);

        // The new password gets its own watcher because it also controls the confirmation field.
        // The confirmation is shown only while the new password has at least one character, and it
        // is hidden again when the password is cleared, keeping whatever text it had.
        mNewPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitButton();
                mNewPasswordConfirm.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // Restoring the second step before updateSubmitButton makes the button reflect the code
        // inputs rather than the email.
        if (mEmailSent) {
            showInputCodeContainer();
        }

        updateSubmitButton();
    }

    protected void onSubmit() {
        // Both steps share one submit action; the container's visibility decides which one runs.
        if (isEmailStepShown()) {
            if (isEmailValid()) {
                sendEmail(getEmail());
            } else {
                mEmail.setError(getString(R.string.invalid_email));
            }
        } else {
            // Holds the first invalid field in the order code, new password, confirmation. Every
            // field is still checked so each gets its error set or cleared. For example, a valid
            // code with an invalid password marks both the password and the confirmation, whose
            // check also needs a valid password, and focuses the password.
            View viewToRequestFocus = null;

            if (!isCodeValid()) {
                mCode.setError(getString(R.string.invalid_code));
                viewToRequestFocus = mCode;
            } else {
                mCode.setError(null);
            }

            if (!isNewPasswordValid()) {
                mNewPassword.setError(getString(R.string.invalid_password));

                if (viewToRequestFocus == null) {
                    viewToRequestFocus = mNewPassword;
                }
            } else {
                mNewPassword.setError(null);
            }

            if (!isNewPasswordConfirmValid()) {
                mNewPasswordConfirm.setError(getString(R.string.passwords_not_same));

                if (viewToRequestFocus == null) {
                    viewToRequestFocus = mNewPasswordConfirm;
                }
            } else {
                mNewPasswordConfirm.setError(null);
            }

            // The reset request goes out only when no field failed.
            if (viewToRequestFocus != null) {
                viewToRequestFocus.requestFocus();
            } else {
                sendCode(getEmail(), getCode(), getNewPassword());
            }
        }
    }

    private void sendCode(String email, String code, String password) {
        executeRequest().resetPassword(email, code, password, new
                FragmentResultListener<WrappedResultDto<String>>(ForgotPasswordFragment.this) {
                    @Override
                    public void onSuccess(@NonNull WrappedResultDto<String> result) {
                        // The response can arrive after the fragment has left its activity;
                        // without this check getActivity() would be null for the toast.
                        if (!isAdded()) {
                            return;
                        }
                        Dialogs.showToast(getActivity(), R.string.password_successfully_changed);
                        popBackStackIfPossible();
                    }
                });
    }

    private void sendEmail(@NonNull String email) {
        executeRequest().forgotPassword(email, new
                FragmentResultListener<WrappedResultDto<String>>(ForgotPasswordFragment.this) {
                    @Override
                    public void onSuccess(@NonNull WrappedResultDto<String> result) {
                        if (!isAdded()) {
                            return;
                        }

                        // Set before showing the container so any state save from now on keeps the
                        // second step.
                        mEmailSent = true;
                        showInputCodeContainer();
                    }
                });
    }

    private void showInputCodeContainer() {
        mInputCodeContainer.setVisibility(View.VISIBLE);
        // Locking the email keeps getEmail() equal to the address the code was sent to, which
        // sendCode later passes with the code.
        mEmail.setEnabled(false);
        mCode.requestFocus();
    }

    // True while the email step is shown and the code inputs are still hidden
    private boolean isEmailStepShown() {
        return mInputCodeContainer.getVisibility() != View.VISIBLE;
    }

    /**
     * Applies the same checks onSubmit uses for the visible step, so an enabled button means a
     * submit will pass validation.
     */
    private void updateSubmitButton() {
        if (isEmailStepShown()) {
            mSubmit.setEnabled(isEmailValid());
        } else {
            mSubmit.setEnabled(isCodeValid() && isNewPasswordValid() && isNewPasswordConfirmValid
                    ());
        }
    }

    protected String getEmail() {
        return mEmail.getText().toString();
    }

    protected boolean isEmailValid() {
        return ValuesValidator.isEmailValid(getEmail());
    }

    protected String getCode() {
        return mCode.getText().toString();
    }

    protected boolean isCodeValid() {
        return ValuesValidator.isForgotPasswordCodeValid(getCode());
    }

    protected String getNewPassword() {
        return mNewPassword.getText().toString();
    }

    protected boolean isNewPasswordValid() {
        return ValuesValidator.isPasswordValid(getNewPassword());
    }

    protected String getNewPasswordConfirm() {
        return mNewPasswordConfirm.getText().toString();
    }

    protected boolean isNewPasswordConfirmValid() {
        // False whenever the new password itself is invalid, even if both texts match, so the
        // confirmation is never accepted for a password that would be rejected.
        return isNewPasswordValid() && getNewPasswordConfirm().equals(getNewPassword());
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_forgot_password";
    }
}
