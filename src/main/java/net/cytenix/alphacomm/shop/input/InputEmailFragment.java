/*
 * Collects the buyer's e-mail for an order and logs in before moving on to payment methods. A
 * first login with the e-mail alone either succeeds or returns the password-required code. That
 * code stores the e-mail and reveals the password field, the remember option and the
 * forgot-password link, and a second press then logs in with the password. Editing the e-mail to
 * anything else hides the password controls again. The next button stays enabled only while the
 * e-mail is valid and, when the password is shown, the password as well. A successful login tracks
 * events and opens payment methods for the order.
 */
package net.cytenix.alphacomm.shop.input;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.login.ForgotPasswordFragment;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.DebugUtils;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class InputEmailFragment extends BaseFragment {

  private View mNextButton;
  private Order mOrder;
  private EditText mEmail;
  private EditText mPassword;
  private View mRemainLoggedInLabel;
  private CheckBox mRemainLoggedIn;
  private View mForgotPassword;
  /**
   * Holds the e-mail that the server last answered with the password-required code; it stays null
   * until then.
   */
  private String mTypePasswordLogin;

  /**
   * Both login calls share this listener, and results that arrive after the fragment is detached
   * are ignored.
   */
  FragmentResultListener<LoginResult> mLoginResultListener = new FragmentResultListener<LoginResult>(this) {
    @Override
    public void onSuccess(@NonNull LoginResult result) {
      if (!InputEmailFragment.this.isAdded()) {
        return;
      }

      trackEvent("user_is_login", getEmail());

      if (mRemainLoggedIn.isChecked()) {
        trackEvent("option_90_days");
      }

      showPaymentMethodsAuthorized();
    }

    @Override
    public void onFailure(@NonNull ErrorInfo info) {
      if (!InputEmailFragment.this.isAdded()) {
        return;
      }

      // 502: a password is required for this e-mail
      if (info.getCode() == ErrorCodes.PASSWORD_REQUIRE) {
        // Remembering this e-mail lets isLogin and the text watcher treat exactly this address as
        // one that needs a password.
        mTypePasswordLogin = getEmail();
        setPasswordVisible();
        updateNextButton();
      } else {
        Dialogs.showError(InputEmailFragment.this.getActivity(), info);
      }
    }
  };

  public static InputEmailFragment newInstance(Order order) {
    // The order needs a product, and also a phone number when that product requires one; the order
    // then travels through the arguments bundle as a Serializable.
    if (order.getProduct() == null || order.getProduct().requiresMsisdn() && order.getPhoneNumber() == null) {
      throw new IllegalArgumentException("PhoneNumber and product should be non null");
    }

    InputEmailFragment emailFragment = new InputEmailFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("order", order);
    emailFragment.setArguments(bundle);
    return emailFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mOrder = (Order) getArguments().getSerializable("order");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mEmail = view.findViewById(R.id.email);
    mNextButton = view.findViewById(R.id.next);
    mPassword = view.findViewById(R.id.password);
    mRemainLoggedInLabel = view.findViewById(R.id.remain_logged_in_label);
    mRemainLoggedIn = view.findViewById(R.id.remain_logged_in);
    mForgotPassword = view.findViewById(R.id.forgot_password);
    // On debug devices both fields are pre-filled with sample credentials.
    if (DebugUtils.isDebugDevice(getActivity())) {
      mEmail.setText("tester@mail.example");
      mPassword.setText("PASSWORD_PLACEHOLDER");
    }

    // initViews hides the password controls before the first button update, so at that point only
    // the e-mail decides the button state.
    initViews();
    updateNextButton();
  }

  private void initViews() {
    mEmail.addTextChangedListener(new TextWatcherStub() {
      @Override
      public void afterTextChanged(Editable s) {
        updateNextButton();

        // The password stays shown only while the text equals the e-mail that got the
        // password-required answer. For example, adding a character to that address hides the
        // controls, and deleting the character shows them again.
        if (s.length() > 0 && mTypePasswordLogin != null && mTypePasswordLogin.equals(s.toString())) {
          setPasswordVisible();
        } else {
          setPasswordInvisible();
        }
      }
    });

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on either field acts the same as the next button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          onNextPressed();
          return true;
        }
        return false;
      }
    };

    mEmail.setOnEditorActionListener(editorActionListener);
    mPassword.setOnEditorActionListener(editorActionListener);

    mNextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onNextPressed();
      }
    });

    setPasswordInvisible();
    mForgotPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFragmentIfPossible(ForgotPasswordFragment.newInstance());
      }
    });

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

  protected void setUiControlsEnabled(boolean enabled) {
    UiUtils.setEnabled(enabled, mEmail, mPassword, mNextButton);
  }

  protected void onNextPressed() {
    // Without a shown password only the e-mail is sent, after a format check that marks the field
    // with an error when it fails. With the password shown, a full login is sent with the password
    // and the remember choice.
    if (!isLogin()) {
      if (!isValidEmail()) {
        mEmail.setError(getString(R.string.invalid_email));
      } else {
        executeRequest().login(Utils.getUid(getActivity()), getEmail(), mLoginResultListener);
      }
    } else {
      executeRequest().login(Utils.getUid(getActivity()), getEmail(), getPassword(), mRemainLoggedIn.isChecked(),
          mLoginResultListener);
    }
  }

  protected boolean isLogin() {
    // Both conditions are needed because the field can be hidden while a password-required e-mail
    // is still stored, once the user has edited the address.
    return mTypePasswordLogin != null && mPassword.getVisibility() == View.VISIBLE;
  }

  protected void showPaymentMethodsAuthorized() {
    showFragmentIfPossible(PaymentMethodsFragment.newInstance(mOrder));
  }

  protected String getEmail() {
    return mEmail.getText().toString();
  }

  protected boolean isValidEmail() {
    return ValuesValidator.isEmailValid(getEmail());
  }

  protected void updateNextButton() {
    // With the password hidden only the e-mail counts; once the password is shown, both values
    // must pass their validators.
    mNextButton.setEnabled(isValidEmail() && (mPassword.getVisibility() != View.VISIBLE || isPasswordValid()));
  }

  private boolean isPasswordValid() {
    return ValuesValidator.isPasswordValid(getPassword());
  }

  protected String getPassword() {
    return mPassword.getText().toString();
  }

  protected void setPasswordVisible() {
    // The visibility check turns repeated calls into no-ops, so the e-mail input type is reset
    // only on a real change.
    if (mPassword.getVisibility() != View.VISIBLE) {
      mPassword.setVisibility(View.VISIBLE);
      mRemainLoggedInLabel.setVisibility(View.VISIBLE);
      mRemainLoggedIn.setVisibility(View.VISIBLE);
      mForgotPassword.setVisibility(View.VISIBLE);
      mEmail.setInputType(EditorInfo.TYPE_NULL);//Reset input type before changing IME options
      // With the password shown, the keyboard action on the e-mail becomes Next instead of Done.
      mEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
  }

  protected void setPasswordInvisible() {
    if (mPassword.getVisibility() != View.GONE) {
      mPassword.setVisibility(View.GONE);
      mRemainLoggedInLabel.setVisibility(View.GONE);
      mRemainLoggedIn.setVisibility(View.GONE);
      mForgotPassword.setVisibility(View.GONE);
      mEmail.setInputType(EditorInfo.TYPE_NULL);//Reset input type before changing IME options
      // Done on the e-mail field then reaches onNextPressed through the editor listener.
      mEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
      mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
  }

  @Nullable
  @Override
  protected String getAnalyticsScreenName() {
    return "screen_enter_email";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.f_input_email;
  }
}
