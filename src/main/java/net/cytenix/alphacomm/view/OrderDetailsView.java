/*
 * Shows an order's product, payment method, phone number, discount, service costs and total, and
 * in history mode also the order id, status, date, receipt button and delivered top-up code or
 * image. Callers fill it through setOrderFromOverview or setOrderFromHistory. Both go through
 * setOrder, which stores the Order that price recalculation and the gift checkbox read afterwards.
 * After showDiscountField, each edit of the discount code starts a validation request, and its
 * result goes to the caller's OnDiscountSelected listener before the totals are redrawn from the
 * stored order. The submit button's enabled state is refreshed from isValid when an order is set
 * and whenever the terms checkbox changes.
 */
package net.cytenix.alphacomm.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.data.ServiceCosts;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.MimicsClickListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class OrderDetailsView extends ScrollView {
    /**
     * States of the discount code indicator; setDiscountLoadingState picks which of the progress
     * bar and result icon is visible for each value.
     */
    @IntDef({EMPTY, LOADING, VALID, ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DiscountLoadingState {}

    /**
     * Told of every discount change: the validated result on success, or null when the code is
     * edited, cleared or rejected.
     */
    public interface OnDiscountSelected {
        void onSelected(@Nullable DiscountValidationResultDto discount);
    }

    private final static int EMPTY = 0;
    private final static int LOADING = 1;
    private final static int VALID = 2;
    private final static int ERROR = 3;

    private TextView mProductPriceText;
    private TextViewDrawableSize mProductTitleText;
    private TextView mPaymentMethodName;
    private TextView mPaymentMethodPrice;
    private RelativeLayout mPhoneNumberContainer;
    private TextView mPhoneNumberText;
    private RelativeLayout mDeliveryTopupCodeContainer;
    private TextView mDeliveryTopupCodeText;
    private PercentRelativeLayout mDeliveryImageContainer;
    private ImageView mDeliveryImage;
    private TextView mSumText;
    private View mEditProduct;
    private View mEditPhoneNumber;
    private CheckBox mTermsAgree;
    private TextView mTitle;
    private Button mNext;
    private View mPrivacyContainer;
    private View mCountryContainer;
    private TextView mCountryName;
    private View mAdditionalInfoContainer;
    private TextView mOrderId;
    private TextView mStatus;
    private TextView mDate;
    private View mGetReceipt;
    private LinearLayout mSendAsGiftContainer;
    private TextView mSendAsGiftLabel;
    private CheckBox mSendAsGift;
    private EditText mDiscountCode;
    private View mDiscountCodeContainer;
    private ProgressBar mDiscountProgressBar;
    private ImageView mDiscountIcon;
    private View mDiscountNameContainer;
    private TextView mDiscountLabel;
    private TextView mDiscountName;
    private TextView mDiscountPrice;
    private View mServiceCostsContainer;
    private TextView mServiceCostsPrice;
    /**
     * Epoch milliseconds of the moment the terms box was last checked, or 0 while it is unchecked.
     */
    private long mTermsAcceptedTimestamp;

    /**
     * Order currently displayed. It is set by setOrder and read by price recalculation and by the
     * gift checkbox, so both need an order set first.
     */
    private Order mOrder;
    private OnDiscountSelected mOnDiscountSelectedListener;

    /**
     * Receives discount validation results. Success applies the discount and shows the done icon;
     * failure clears it and shows the failed icon. In both cases setDiscount runs first, so the
     * totals are redrawn before the indicator changes.
     */
    ResultListener<DiscountValidationResultDto> mDiscountValidationListener = new ResultListener<DiscountValidationResultDto>() {
        @Override
        public void onSuccess(@NonNull DiscountValidationResultDto result) {
            setDiscount(result);
            setDiscountLoadingState(VALID);
        }

        @Override
        public void onFailure(@NonNull ErrorInfo errorInfo) {
            setDiscount(null);
            setDiscountLoadingState(ERROR);
        }

        @Override
        public void onExecutionFinished() {}
    };

    public OrderDetailsView(Context context) {
        super(context);
        init();
    }

    public OrderDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor runs this. It inflates the layout into this view, binds the child views,
     * and puts the discount indicator and the gift row into their starting states.
     */
    private void init() {
        inflate(getContext(), R.layout.v_order_details, this);

        mProductTitleText = (TextViewDrawableSize) findViewById(R.id.product_title_text);
        mProductPriceText = (TextView) findViewById(R.id.product_price);
        mPaymentMethodName = (TextView) findViewById(R.id.payment_method_name);
        mPaymentMethodPrice = (TextView) findViewById(R.id.payment_method_price);
        mPhoneNumberContainer = (RelativeLayout) findViewById(R.id.phone_number_container);
        mPhoneNumberText = (TextView) findViewById(R.id.phone_number);
        mDeliveryTopupCodeContainer = (RelativeLayout) findViewById(R.id.delivery_topup_code_container);
        mDeliveryTopupCodeText = (TextView) findViewById(R.id.topup_code_text);
        mDeliveryImageContainer = (PercentRelativeLayout) findViewById(R.id.delivery_image_container);
        mDeliveryImage = (ImageView) findViewById(R.id.delivery_image);
        mSumText = (TextView) findViewById(R.id.sum);
        mEditProduct = findViewById(R.id.edit_product);
        mEditPhoneNumber = findViewById(R.id.edit_phone_number);
        mNext = (Button) findViewById(R.id.next);
        mTitle = (TextView) findViewById(R.id.your_products_label);
        mPrivacyContainer = findViewById(R.id.privacy_container);
        mCountryContainer = findViewById(R.id.country_container);
        mCountryName = (TextView) findViewById(R.id.country);
        mAdditionalInfoContainer = findViewById(R.id.additional_info_container);
        mOrderId = (TextView) findViewById(R.id.order_id);
        mStatus = (TextView) findViewById(R.id.status);
        mDate = (TextView) findViewById(R.id.date);
        mGetReceipt = findViewById(R.id.get_receipt);
        mTermsAgree = (CheckBox) findViewById(R.id.terms_of_use);
        mSendAsGiftContainer = (LinearLayout) findViewById(R.id.is_gift_container);
        mSendAsGiftLabel = (TextView) findViewById(R.id.send_gift_label);
        mSendAsGift = (CheckBox) findViewById(R.id.send_gift_checkbox);
        mDiscountCode = (EditText) findViewById(R.id.discount_code);
        mDiscountCodeContainer = findViewById(R.id.discount_code_container);
        mDiscountProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mDiscountIcon = (ImageView) findViewById(R.id.result_icon);
        mDiscountNameContainer = findViewById(R.id.discount_label_container);
        mDiscountLabel = (TextView) findViewById(R.id.discount_label);
        mDiscountName = (TextView) findViewById(R.id.discount_name);
        mDiscountPrice = (TextView) findViewById(R.id.discount_price);
        mServiceCostsContainer = findViewById(R.id.service_costs_container);
        mServiceCostsPrice = (TextView) findViewById(R.id.service_costs_price);

        // History details stay hidden until setOrderFromHistory shows them.
        mAdditionalInfoContainer.setVisibility(GONE);
        mPhoneNumberText.addTextChangedListener(new PhoneNumberTextWatcher(mPhoneNumberText));

        // Checking or unchecking the terms re-evaluates the submit button and records or clears
        // the acceptance time.
        mTermsAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateSubmitButton();
                updateTermsTimestamp(isChecked);
            }
        });

        setDiscountLoadingState(EMPTY);
        setupGiftViews();

        updateSubmitButton();
    }

    /**
     * The label forwards its clicks to the checkbox, and the checkbox writes the gift flag
     * straight into mOrder.
     */
    protected void setupGiftViews() {
        final CompoundButton.OnCheckedChangeListener giftListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isAsGift) {
                mOrder.setAsGift(isAsGift);
            }
        };
        mSendAsGiftLabel.setOnClickListener(new MimicsClickListener(mSendAsGift));
        mSendAsGift.setOnCheckedChangeListener(giftListener);
        mSendAsGiftContainer.setVisibility(VISIBLE);
    }

    protected void updateTermsTimestamp(boolean isChecked) {
        if (isChecked) {
            // getTimeInMillis is counted from the epoch, so the UTC zone does not change the
            // stored value.
            mTermsAcceptedTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        } else {
            mTermsAcceptedTimestamp = 0;
        }
    }

    protected void updateSubmitButton() {
        mNext.setEnabled(isValid());
    }

    public void hideSubmit() {
        mNext.setVisibility(GONE);
    }

    /**
     * Overview mode shows the privacy and country rows, so isValid then requires the terms
     * checkbox to be checked.
     */
    public void setOrderFromOverview(Order order) {
        setOrder(order, true);
    }

    public void setCountryClickListener(OnClickListener listener) {
        mCountryContainer.setOnClickListener(listener);
    }

    public void setPrivacyClickListener(OnClickListener listener) {
        mPrivacyContainer.setOnClickListener(listener);
    }

    public void setCountryName(String countryName) {
        mCountryName.setText(getContext().getString(R.string.frm_confirm_my_residence, countryName));
    }

    /**
     * The phone row shows for products that require an MSISDN and for direct orders. Direct orders
     * stop here and leave the top-up code and image rows as they were. For other orders the
     * product result is cast to DeliveryResultDto, and each row shows only if the result has the
     * matching code, so a null result hides both.
     */
    public void setupResultViewsVisibility(@NonNull Order order) {
        mPhoneNumberContainer.setVisibility(order.getProduct().requiresMsisdn() || Utils.isDirectOrder(order) ? VISIBLE : GONE);

        if (Utils.isDirectOrder(order)) {
            return;
        }

        DeliveryResultDto result = (DeliveryResultDto) order.getProduct().getResult();
        mDeliveryTopupCodeContainer.setVisibility(result != null && result.hasTopUpCode() ? VISIBLE : GONE);
        mDeliveryImageContainer.setVisibility(result != null && result.hasImageCode() ? VISIBLE : GONE);
    }

    /**
     * The order is stored before anything else because recalculateValues reads mOrder.
     * withExtraViews shows or hides the privacy and country rows. The submit button is refreshed
     * last because isValid depends on the privacy row's visibility.
     */
    private void setOrder(@NonNull Order order, boolean withExtraViews) {
        mOrder = order;

        setupResultViewsVisibility(order);
        recalculateValues(order);

        final int visibility = withExtraViews ? VISIBLE : GONE;

        mPrivacyContainer.setVisibility(visibility);
        mCountryContainer.setVisibility(visibility);

        updateSubmitButton();
    }

    /**
     * Fills the product, payment and phone rows and computes the total: product price plus payment
     * method cost, minus the discount (floored at zero), plus service costs. Example: price 10.00,
     * payment cost 0.50, discount value 250 and service price 30 give 10.50 - 2.50 = 8.00, then
     * 8.30. The service costs row shows 0.50 + 0.30 = 0.80.
     */
    private void recalculateValues(@NonNull Order order) {
        mProductTitleText.setText(order.getProduct().getTitle());

        String imageUrl = mOrder.getProduct().getImage();

        if (!TextUtils.isEmpty(imageUrl)) {
            // Picasso loads the image asynchronously and calls back here. On success the bitmap
            // becomes the title's left drawable; on failure the logo is used instead.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    setDefaultImage();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}
            };

            // The bitmap is resized to the drawable width and height the title view reports, so it
            // fits beside the text.
            Picasso.get()
                    .load(imageUrl)
                    .resize(mProductTitleText.getDrawableWidth(), mProductTitleText.getDrawableHeight())
                    .into(target);
        } else {
            setDefaultImage();
        }
        mProductPriceText.setText(formatMoney(order.getProduct().getPrice()));
        mPaymentMethodName.setText(PaymentMethodUtils.getPaymentMethodTitle(getContext(), order.getPaymentMethod()));

        // The payment method price is left empty; the cost is shown as part of the service costs
        BigDecimal paymentMethodCost = order.getPaymentMethod().getCost();
        mPaymentMethodPrice.setText(paymentMethodCost.equals(BigDecimal.ZERO) ? "" : "");

        // The phone number is written only for orders that show the phone row, using the same
        // condition as setupResultViewsVisibility.
        if (order.getProduct().requiresMsisdn() || Utils.isDirectOrder(order)) {
            mPhoneNumberText.setText(order.getPhoneNumber());
        }

        BigDecimal phoneCredit = order.getProduct().getPrice();
        BigDecimal totalWithoutDiscount = paymentMethodCost.add(phoneCredit);
        BigDecimal price = totalWithoutDiscount;

        DiscountValidationResultDto discount = mOrder.getDiscount();

        if (discount != null) {
            // Discount and service prices arrive in hundredths and are divided by 100, so 250
            // becomes 2.50.
            BigDecimal discountValue = new BigDecimal(discount.getDiscountValue() / 100.0f);
            CharSequence formattedDiscount = "-" + ValuesFormatter.formatMoney(getContext(), discountValue);

            mDiscountNameContainer.setVisibility(VISIBLE);

            // When a discount code is present, it is shown as the name. Otherwise a non-empty
            // title replaces the label text and the name is hidden. With neither, both views keep
            // what they showed before.
            if (!TextUtils.isEmpty(discount.getDiscountCode())) {
                mDiscountName.setVisibility(VISIBLE);
                mDiscountName.setText(discount.getDiscountCode());
            } else if (!TextUtils.isEmpty(discount.getTitle())) {
                mDiscountName.setVisibility(GONE);
                mDiscountLabel.setText(discount.getTitle());
            }

            mDiscountPrice.setText(formattedDiscount);

            // The total never goes below zero: a 15.00 discount on a 10.50 total leaves 0 before
            // service costs are added.
            price = price.subtract(discountValue).max(BigDecimal.ZERO);
        } else {
            mDiscountNameContainer.setVisibility(GONE);
        }

        ServiceCosts serviceCosts = mOrder.getServiceCosts();
        BigDecimal serviceCostsPrice = new BigDecimal(serviceCosts != null ? serviceCosts.getPrice() / 100.0f : 0);
        paymentMethodCost = order.getPaymentMethod().getCost();
        // The row appears if either the service costs or the payment method cost is positive, and
        // it shows their sum. Only the service price is added to the total here, because the
        // payment method cost was already included above.
        if (serviceCostsPrice.compareTo(BigDecimal.ZERO) > 0 || paymentMethodCost.compareTo(BigDecimal.ZERO) > 0) {
            CharSequence formattedServiceCosts = ValuesFormatter.formatMoney(getContext(), paymentMethodCost.add(serviceCostsPrice));
            mServiceCostsPrice.setText(formattedServiceCosts);

            mServiceCostsContainer.setVisibility(VISIBLE);
            price = price.add(serviceCostsPrice).max(BigDecimal.ZERO);
        } else {
            mServiceCostsContainer.setVisibility(GONE);
        }

        mSumText.setText(formatMoney(price));
    }

    private void setDefaultImage() {
        mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo, 0, 0, 0);
    }

    /**
     * History mode builds an Order from the DTO and hides the privacy and country rows, so isValid
     * is true. It also hides the gift row and shows the id, status and date. A null receipts
     * listener hides the receipt button; otherwise the button keeps its layout visibility and gets
     * the listener. Direct orders show the phone number. Other orders show the top-up code if
     * there is one, or else the decoded Base64 image.
     */
    @SuppressLint("SetTextI18n")
    public void setOrderFromHistory(Context context, @NonNull OrderDto order, @Nullable OnClickListener receiptsClickListener) {
        Order model = new Order(context, order);

        setOrder(model, false);

        mSendAsGiftContainer.setVisibility(GONE);
        mAdditionalInfoContainer.setVisibility(VISIBLE);
        mOrderId.setText(Long.toString(order.getOrderId()));
        mStatus.setText(order.getStatus().getDisplayName());
        mDate.setText(ValuesFormatter.formatDateTime(getContext(), order.getDate()));

        if (receiptsClickListener == null) {
            mGetReceipt.setVisibility(GONE);
        } else {
            mGetReceipt.setOnClickListener(receiptsClickListener);
        }

        if (Utils.isDirectOrder(model)) {
            mPhoneNumberText.setText(model.getPhoneNumber());
        } else {
            DeliveryResultDto result = (DeliveryResultDto) model.getProduct().getResult();
            if (result != null && result.hasTopUpCode()) {
                mDeliveryTopupCodeText.setText(result.getValue());
            } else if (result != null && result.hasImageCode()) {
                mDeliveryImage.setImageBitmap(Utils.decodeBase64ToBitmap(result.getFileContent()));
            }
        }
    }

    /**
     * Shows the discount field and attaches a text watcher. The listener is stored first because
     * every later discount change is reported to it.
     */
    public void showDiscountField(@NonNull final IRestApi restApi, @NonNull OnDiscountSelected listener) {
        mOnDiscountSelectedListener = listener;
        mDiscountCodeContainer.setVisibility(VISIBLE);
        mDiscountCode.addTextChangedListener(new TextWatcherStub() {
            // Id of the last validation request sent. It is cancelled when the text changes again,
            // so an older request is dropped in favour of the newest text.
            private UUID previousRequestUuid;

            @Override
            public void afterTextChanged(Editable s) {
                if (previousRequestUuid != null) {
                    restApi.cancel(previousRequestUuid);
                }
                // Any edit first clears the applied discount. An empty field then shows no
                // indicator; otherwise a spinner shows until the new request answers.
                setDiscount(null);
                if (!TextUtils.isEmpty(s)) {
                    setDiscountLoadingState(LOADING);
                    previousRequestUuid = Singletons.getRestApi().discountValidate(s.toString(), mDiscountValidationListener);
                } else {
                    setDiscountLoadingState(EMPTY);
                }
            }
        });
    }

    public void setSubmit(@StringRes int stringRes, @NonNull OnClickListener listener) {
        mNext.setText(stringRes);
        mNext.setOnClickListener(listener);
    }

    /**
     * Enables or disables the product edit, phone edit and submit controls together.
     */
    public void setUiControlsEnabled(boolean isEnabled) {
        UiUtils.setEnabled(isEnabled, mEditProduct, mEditPhoneNumber, mNext);
    }

    private CharSequence formatMoney(Object money) {
        return ValuesFormatter.formatMoney(getContext(), money);
    }

    public void setTitle(@NonNull String title) {
        mTitle.setText(title);
    }

    public boolean isValid() {
        // policies not checked if policies checkbox not visible
        return mPrivacyContainer.getVisibility() != VISIBLE || mTermsAgree.isChecked();
    }

    public long getTermsAcceptedTimestamp() {
        return mTermsAcceptedTimestamp;
    }

    /**
     * Sets the indicator for a DiscountLoadingState value; any other value throws
     * IllegalStateException.
     */
    protected void setDiscountLoadingState(int state) {
        switch (state) {
            case EMPTY:
                mDiscountProgressBar.setVisibility(GONE);
                mDiscountIcon.setVisibility(GONE);
                break;
            case LOADING:
                mDiscountProgressBar.setVisibility(VISIBLE);
                mDiscountIcon.setVisibility(GONE);
                break;
            case VALID:
                mDiscountProgressBar.setVisibility(GONE);
                mDiscountIcon.setVisibility(VISIBLE);
                mDiscountIcon.setImageResource(R.drawable.ic_done);
                // The done icon is not clickable; this removes the clear action an earlier error
                // state may have set.
                mDiscountIcon.setOnClickListener(null);
                break;
            case ERROR:
                mDiscountProgressBar.setVisibility(GONE);
                mDiscountIcon.setVisibility(VISIBLE);
                mDiscountIcon.setImageResource(R.drawable.ic_failed);
                // Tapping the failed icon empties the code, which makes the discount watcher reset
                // the indicator to EMPTY, and then hides the keyboard.
                mDiscountIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDiscountCode.setText("");
                        UiUtils.hideKeyboard(mDiscountCode);
                    }
                });
                break;
            default:
                throw new IllegalStateException("Non existing state selected");
        }
    }

    /**
     * Reports the discount to the caller, then redraws the totals from mOrder.getDiscount() rather
     * than from the argument. The shown discount is therefore whatever the order holds after the
     * listener runs. In this class it is reached only from the discount watcher and the validation
     * callbacks, which are wired up by showDiscountField after it stores the listener.
     */
    protected void setDiscount(@Nullable DiscountValidationResultDto discount) {
        mOnDiscountSelectedListener.onSelected(discount);
        recalculateValues(mOrder);
    }
}
