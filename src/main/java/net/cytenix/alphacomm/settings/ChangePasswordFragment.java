/*
 * Lets the user enter the current password, a new password and its confirmation, then requests the
 * change. onViewCreated binds the three fields and the submit view, and initViews attaches
 * listeners so that every edit re-runs updateSubmitButton. That method enables submit only when
 * all three fields pass validation. The confirmation field is visible only while the new password
 * is non-empty. Submit, by click or by the keyboard's done action on the confirmation field, runs
 * validate, which marks each bad field and focuses the first one. It then sends the request; on
 * success it tracks an event, shows a toast and pops the back stack.
 */
package net.cytenix.alphacomm.settings;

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

public class ChangePasswordFragment extends BaseFragment {

    /**
     * Bound in onViewCreated and null before it, so the listeners and helpers below must not run
     * earlier.
     */
    private EditText mPassword;
    private EditText mNewPassword;
    private EditText mConfirmNewPassword;
    private View mSubmit;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    @Nullable
    protected String getActionBarTitle() {
        return getString(R.string.change_password);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPassword = (EditText) view.findViewById(R.id.password);
        mNewPassword = (EditText) view.findViewById(R.id.new_password);
        mConfirmNewPassword = (EditText) view.findViewById(R.id.new_password_confirm);
        mSubmit = view.findViewById(R.id.submit);
        // Init views
        initViews();
        // Sets the initial enabled state from the current field contents, because the watchers
        // fire only on later edits.
        updateSubmitButton();
    }

    private void initViews() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitPressed();
            }
        });
        // One watcher is shared by the current-password and confirmation fields; the new-password
        // field gets its own because it also toggles the confirmation's visibility.
        TextWatcherStub update = new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitButton();
            }
        };
        mPassword.addTextChangedListener(update);
        mConfirmNewPassword.addTextChangedListener(update);
        mConfirmNewPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed; returning false leaves other actions, such as
                // next, to their default handling. Done submits even while the button is disabled,
                // and validate still guards that path.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Pressed the "done" button on keyboard
                    onSubmitPressed();
                    return true;
                }
                return false;
            }
        });
        mNewPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Hiding the confirmation does not clear its text, so an older confirmation still
                // counts in updateSubmitButton and validate.
                updateSubmitButton();
                // Show password confirmation field only if user set the password
                mConfirmNewPassword.setVisibility((s.length() > 0) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    @Nullable
    protected String getAnalyticsScreenName() {
        return "screen_change_password";
    }

    /**
     * Runs validate first, so errors appear even when this is reached through the done key; the
     * request goes out only when every field passes.
     */
    protected void onSubmitPressed() {
        if (validate()) {
            // Only the current and new passwords are sent; the confirmation is checked locally.
            // The listener is tied to this fragment.
            executeRequest().changePassword(getPassword(), getNewPassword(), new FragmentResultListener<WrappedResultDto<String>>(this) {
                @Override
                public void onSuccess(@NonNull WrappedResultDto dto) {
                    // Without this, getActivity() could be null for the toast, and the back stack
                    // would be popped on a detached fragment.
                    if (!isAdded()) {
                        // Added check because of an asynchronous call
                        return;
                    }
                    trackEvent("account_password_changed");
                    Dialogs.showToast(getActivity(), R.string.password_successfully_changed);
                    popBackStackIfPossible();
                }
            });
        }
    }

    protected void updateSubmitButton() {
        // Runs the same three checks as validate but sets no errors or focus, so typing does not
        // flash error messages.
        boolean valid = isPasswordValid() && isNewPasswordValid() && isNewPasswordConfirmValid();
        mSubmit.setEnabled(valid);
    }

    /**
     * Checks every field rather than stopping at the first failure, so all errors show at once,
     * and clears errors on fields that now pass. firstInvalid keeps the earliest failing field in
     * screen order. Example: a valid current password, an invalid new password and a mismatched
     * confirmation mark the last two fields and focus the new-password field.
     */
    protected boolean validate() {
        View firstInvalid = null;
        // Validate password
        if (isPasswordValid() == false) {
            mPassword.setError(getString(R.string.invalid_password));
            firstInvalid = mPassword;
        } else {
            mPassword.setError(null);
        }
        // Validate new password
        if (isNewPasswordValid() == false) {
            mNewPassword.setError(getString(R.string.invalid_password));
            firstInvalid = (firstInvalid != null) ? firstInvalid : mNewPassword;
        } else {
            mNewPassword.setError(null);
        }
        // Validate new password confirmation
        if (isNewPasswordConfirmValid() == false) {
            mConfirmNewPassword.setError(getString(R.string.passwords_not_same));
            firstInvalid = (firstInvalid != null) ? firstInvalid : mConfirmNewPassword;
        } else {
            mConfirmNewPassword.setError(null);
        }
        // Select first invalid field
        if (firstInvalid != null) {
            firstInvalid.requestFocus();
        }
        // Return true if fields valid
        return firstInvalid == null;
    }

    private boolean isPasswordValid() {
        return ValuesValidator.isPasswordValid(getPassword());
    }

    private boolean isNewPasswordValid() {
        return ValuesValidator.isPasswordValid(getNewPassword());
    }

    /**
     * Both conditions must hold: the confirmation must pass the password rule itself and match the
     * new password exactly, since String.equals is case-sensitive.
     */
    private boolean isNewPasswordConfirmValid() {
        // Validate password and new password
        return ValuesValidator.isPasswordValid(getNewPasswordConfirm()) &&
                getNewPassword().equals(getNewPasswordConfirm());
    }

    private String getPassword() {
        return mPassword.getText().toString();
    }

    private String getNewPassword() {
        return mNewPassword.getText().toString();
    }

    private String getNewPasswordConfirm() {
        return mConfirmNewPassword.getText().toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_change_password;
    }
}
