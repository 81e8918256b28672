/*
 * Asks for the mobile number of an order. It shows the product title, price and image above a
 * child fragment that handles number entry and validation. Each resume refreshes the product
 * display, copies a number stored in the order into an empty input, and re-evaluates the next
 * button. Next, whether from the button or from the child's own action, stores the validated
 * number in the order. It then opens payment methods when a session exists, or the e-mail screen
 * otherwise.
 */
package net.cytenix.alphacomm.shop.input;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.view.TextViewDrawableSize;

/**
 *    Screen for input of a mobile number
 */
public class InputMobileNumberFragment extends BaseFragment {

  private InputNumberInnerFragment mInputNumberFragment;
  private View mNextButton;
  private Order mOrder;
  private TextView mProductPriceText;
  private TextViewDrawableSize mProductTitleText;
  /**
   * Held here: Picasso keeps only a weak reference to a target.
   */
  private Target mProductImageTarget;

  public static InputMobileNumberFragment getInstance(Order order) {
    if (order.getProduct() == null) {
      throw new IllegalArgumentException("Product should be non null");
    }

    InputMobileNumberFragment fragment = new InputMobileNumberFragment();
    Bundle args = new Bundle();
    args.putSerializable("order", order);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  protected String getActionBarTitle() {
    return getString(R.string.input_phone_number);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mOrder = (Order) getArguments().getSerializable("order");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mProductPriceText = view.findViewById(R.id.product_price);
    mProductTitleText = view.findViewById(R.id.product_title_text);
    mNextButton = view.findViewById(R.id.next);
    // The child fragment comes from the layout, and initViews wires listeners on it straight away.
    mInputNumberFragment = (InputNumberInnerFragment) getChildFragmentManager().findFragmentById(R.id.input_number);

    initViews();
  }

  @Override
  public void onResume() {
    super.onResume();
    // This runs on each resume, so returning from a later screen redraws the display from the
    // order.
    updateViews();
  }

  private void initViews() {
    mNextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onNext();
      }
    });

    mInputNumberFragment.setOnDataChangeListener(new OnDataChangedListener() {
      @Override
      public void onDataChanged() {
        updateNextButtonState();
      }
    });

    mInputNumberFragment.setOnNextPressedListener(new InputNumberInnerFragment.OnNextPressedListener() {
      @Override
      public void onNextPressed() {
        onNext();
      }
    });
  }

  protected void onNext() {
    // A null result means the number is invalid, in which case nothing is stored and no screen
    // opens.
    String mobileNumber = mInputNumberFragment.validatePhoneNumber(true);
    if (mobileNumber != null) {
      mOrder.setPhoneNumber(mobileNumber);
      if (Singletons.getAuthManager().hasSession()) {
        showFragmentIfPossible(PaymentMethodsFragment.newInstance(mOrder));
      } else {
        showFragmentIfPossible(InputEmailFragment.newInstance(mOrder));
      }
    }
  }

  private void updateViews() {
    mProductTitleText.setText(mOrder.getProduct().getTitle());
    mProductPriceText.setText(formatMoney(mOrder.getProduct().getPrice()));

    // A number already in the order fills the input only when the input is empty, so typed text is
    // not overwritten.
    if (!TextUtils.isEmpty(mOrder.getPhoneNumber()) && TextUtils.isEmpty(mInputNumberFragment.getPhoneNumber())) {
      mInputNumberFragment.setValidNumber(mOrder.getPhoneNumber());
    }

    String imageUrl = mOrder.getProduct().getImage();
    if (!TextUtils.isEmpty(imageUrl)) {
      // A new target replaces the field on each resume, and the loaded bitmap is placed to the
      // left of the title.
      mProductImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
          // Callbacks that arrive after detaching are ignored, since getResources needs an
          // attached fragment.
          if (!isAdded()) {
            return;
          }

          Drawable drawable = new BitmapDrawable(getResources(), bitmap);
          mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
          if (!isAdded()) {
            return;
          }

          setDefaultImage();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
      };

      Picasso
          .get()
          .load(imageUrl)
          .resize(mProductTitleText.getDrawableWidth(), mProductTitleText.getDrawableHeight())
          .into(mProductImageTarget);
    } else {
      // Without an image URL the logo is shown instead.
      setDefaultImage();
    }

    updateNextButtonState();
  }

  private void setDefaultImage() {
    mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo, 0, 0, 0);
  }

  protected void updateNextButtonState() {
    boolean prevState = mNextButton.isEnabled();
    boolean newState = mInputNumberFragment.isPhoneNumberValid();
    mNextButton.setEnabled(newState);

    // The keyboard is hidden only on the change from invalid to valid. For example, further edits
    // that keep the number valid do not hide it again.
    if (newState && !prevState) {
      UiUtils.hideKeyboard(getActivity());
    }
  }

  @Nullable
  @Override
  protected String getAnalyticsScreenName() {
    return "screen_enter_mobile_number";
  }

  @Override
  public int getLayoutId() {
    return R.layout.f_input_mobile_number;
  }

}
