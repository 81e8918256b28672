/*
 * A hidden-until-configured field for typing a whole custom amount, with a currency symbol drawn
 * beside the digits and an apply button. Every edit runs through the watcher added in init, which
 * toggles the apply button and fires onDataChanged. setCategory then adds a second watcher that
 * strips non-digits, caps the digit count and shows the symbol on the side Utils picks. The Done
 * key and the apply button both lead to onCustomAmountButtonPressed. That method validates the
 * amount against the category range, scales it by 100 and reports an id, the amount and a title to
 * the listener. validate(false) silently drives the apply button's enabled state, while
 * validate(true) shows an error dialog.
 */
package net.cytenix.alphacomm.shop.product;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;
import net.cytenix.alphacomm.view.AdditionalTextSpan;

public class CustomAmountView extends LinearLayout {

	/**
	 * Receives the product id (range prefix plus price), the validated amount already multiplied
	 * by 100, and the category title built from the formatted price.
	 */
	public interface OnAmountSelectedListener {
		void onAmountSelected(String id, BigDecimal amount, String title);
	}

	@Nullable
	private CategoryDto       mCategory;
	@Nullable
	private OnAmountSelectedListener mOnAmountSelectedListener;

	private EditText mCustomAmountText;
	private TextView mLeftCurrencySymbol;
	private TextView mRightCurrencySymbol;
	private Button   mApply;
	/**
	 * Once set, the first watcher keeps the apply button GONE on every later edit.
	 */
	private boolean mIsDoneHidden;
	private OnDataChangedListener mOnDataChangeListener;

	public CustomAmountView(final Context context) {
		super(context);
		init();
	}

	public CustomAmountView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CustomAmountView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CustomAmountView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Starts GONE so nothing shows before setCategory, which is what makes the view visible.
	 */
	private void init() {
		inflate(getContext(), R.layout.v_custom_product_amount, this);
		setVisibility(GONE);

		mCustomAmountText = findViewById(R.id.amount_text);
		mLeftCurrencySymbol = findViewById(R.id.left_currency_symbol);
		mRightCurrencySymbol = findViewById(R.id.right_currency_symbol);
		mLeftCurrencySymbol.setText(BuildConfig.CURRENCY_SYMBOL);
		mRightCurrencySymbol.setText(BuildConfig.CURRENCY_SYMBOL);

		mApply = findViewById(R.id.apply_amount_button);

		mCustomAmountText.addTextChangedListener(new TextWatcherStub() {
			@Override
			public void afterTextChanged(final Editable editable) {
				super.afterTextChanged(editable);

				// The button is hidden when the field empties or Done is hidden, and shown again
				// only when text appears while it is not already visible.
				if ((TextUtils.isEmpty(editable) && isApplyVisible()) || mIsDoneHidden) {
					mApply.setVisibility(GONE);
				} else if (!TextUtils.isEmpty(editable) && !isApplyVisible()) {
					mApply.setVisibility(VISIBLE);
				}

				onDataChanged();

				// Clears any inline error as soon as the user edits.
				mCustomAmountText.setError(null);
			}

			private boolean isApplyVisible() {
				return mApply.getVisibility() == VISIBLE;
			}
		});

		mCustomAmountText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onCustomAmountButtonPressed();
					return true;
				}

				return false;
			}
		});

		mApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCustomAmountButtonPressed();
			}
		});
	}

	/**
	 * Each call adds another formatting watcher, so it is meant to be called once per view.
	 */
	public void setCategory(@NonNull final CategoryDto category) {
		mCategory = category;
		setVisibility(VISIBLE);
		setCurrencySymbolTextWatcher(category);
		updateSubmitButton();
	}

	private void setCurrencySymbolTextWatcher(@NonNull final CategoryDto category) {
		// Allows as many characters as the range maximum has integer digits: max 500 (precision 3,
		// scale 0) gives 3, and max 50.00 (precision 4, scale 2) gives 2.
		final int               maxLength        = category.getProductsRange().getMax().precision() - category.getProductsRange().getMax().scale();
		final AdditionalTextSpan.Position position  = Utils.getCurrencySymbolPosition(getContext());
		final TextView          symbolView  = position == AdditionalTextSpan.Position.LEFT ? mLeftCurrencySymbol : mRightCurrencySymbol;
		final int               symbolWidth = Math.round(symbolView.getPaint().measureText(BuildConfig.CURRENCY_SYMBOL))
				+ symbolView.getPaddingLeft() + symbolView.getPaddingRight();
		mCustomAmountText.setGravity(position == AdditionalTextSpan.Position.LEFT ? Gravity.START : Gravity.END);
		mCustomAmountText.addTextChangedListener(new TextWatcherStub() {
			private int[] mPaddings;

			@Override
			public void afterTextChanged(final Editable editable) {
				// Captures the layout padding on the first edit, so the symbol width is always
				// added to the original padding rather than piling up on each edit.
				if (mPaddings == null) {
					mPaddings = new int[] {
							mCustomAmountText.getPaddingLeft(),
							mCustomAmountText.getPaddingTop(),
							mCustomAmountText.getPaddingRight(),
							mCustomAmountText.getPaddingBottom()
					};
				}

				String text = Utils.replaceAllNonDigit(editable);

				// The watcher is removed around setText so its own rewrite does not re-enter it,
				// and the old cursor position is clamped to the shorter text.
				if (text.length() != editable.length()) {
					mCustomAmountText.removeTextChangedListener(this);
					int cursorPosition = mCustomAmountText.getSelectionStart();
					mCustomAmountText.setText(text);
					cursorPosition = Math.min(cursorPosition, mCustomAmountText.length());
					mCustomAmountText.setSelection(cursorPosition);
					mCustomAmountText.addTextChangedListener(this);
				}

				// Truncates to the leading maxLength digits, so "12345" with maxLength 3 becomes
				// "123".
				if (text.length() > maxLength) {
					mCustomAmountText.removeTextChangedListener(this);
					int cursorPosition = mCustomAmountText.getSelectionStart();
					mCustomAmountText.setText(text.substring(0, maxLength));
					cursorPosition = Math.min(cursorPosition, mCustomAmountText.length());
					mCustomAmountText.setSelection(cursorPosition);
					mCustomAmountText.addTextChangedListener(this);
				}

				// The field, not the editable, which still holds the text from before any setText above.
				if (mCustomAmountText.length() > 0) {
					switch (position) {
						case LEFT:
							mLeftCurrencySymbol.setVisibility(VISIBLE);
							mRightCurrencySymbol.setVisibility(GONE);
							mCustomAmountText.setPadding(mPaddings[0] + symbolWidth, mPaddings[1], mPaddings[2], mPaddings[3]);
							break;
						case RIGHT:
							mLeftCurrencySymbol.setVisibility(GONE);
							mRightCurrencySymbol.setVisibility(VISIBLE);
							mCustomAmountText.setPadding(mPaddings[0], mPaddings[1], mPaddings[2] + symbolWidth, mPaddings[3]);
							break;
					}
				} else {
					mLeftCurrencySymbol.setVisibility(GONE);
					mRightCurrencySymbol.setVisibility(GONE);
					mCustomAmountText.setPadding(mPaddings[0], mPaddings[1], mPaddings[2], mPaddings[3]);
				}
			}
		});

		// Re-setting the current text fires both watchers at once, so existing text is filtered
		// and the symbol and padding are applied without waiting for an edit.
		mCustomAmountText.setText(mCustomAmountText.getText());
	}

	public void setOnAmountSelectedListener(@Nullable final OnAmountSelectedListener listener) {
		mOnAmountSelectedListener = listener;
	}

	/**
	 * intValue drops any fraction, so 12.99 is shown as "12".
	 */
	public void setAmount(final BigDecimal amount) {
		mCustomAmountText.setText(Integer.toString(amount.intValue()));
		onDataChanged();
	}

	/**
	 * Only stops the button from showing on later edits; a button already visible stays until the
	 * next text change.
	 */
	public void hideDoneButton() {
		mIsDoneHidden = true;
	}

	/**
	 * Does nothing unless the amount is valid and both a category and a listener are set; on an
	 * invalid amount, validate(true) has already shown the dialog.
	 */
	protected void onCustomAmountButtonPressed() {
		final BigDecimal amount = validate();

		if (amount != null && mCategory != null && mOnAmountSelectedListener != null) {
			BigDecimal price = Utils.amountToPrice(amount);
			// The id is the range prefix followed by the price from Utils.amountToPrice, not by
			// the typed amount.
			String     id    = mCategory.getProductsRange().getIdPrefix() + price;

			String formattedPrice = ValuesFormatter.formatMoneyInt(getContext(), price).toString();

			String title = mCategory.getTitle(formattedPrice);
			mOnAmountSelectedListener.onAmountSelected(id, amount, title);
		}
	}

	@Nullable
	public BigDecimal validate() {
		return validate(true);
	}

	@Nullable
	private BigDecimal validate(final boolean showErrors) {
		if (mCategory == null) {
			try {
				final Long amount = Long.parseLong(mCustomAmountText.getText().toString());
				return new BigDecimal(amount * 100);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		// intValue discards fractional bounds, so a max of 99.50 allows amounts only up to 99.
		final int maxAmount = mCategory.getProductsRange().getMax().intValue();
		final int minAmount = mCategory.getProductsRange().getMin().intValue();
		String    errorText = "";
		try {
			final Long amount = Long.parseLong(mCustomAmountText.getText().toString());
			if (amount >= minAmount && amount <= maxAmount) {
				return new BigDecimal(amount * 100);
			} else if (showErrors) {
				errorText = getString(R.string.frm_incorrect_amount_value, ValuesFormatter.formatMoneyInt(getContext(), amount).toString(), ValuesFormatter.formatMoneyInt(getContext(), minAmount).toString(), ValuesFormatter.formatMoneyInt(getContext(), maxAmount).toString(), ValuesFormatter.formatMoneyInt(getContext(), BigDecimal.ONE).toString());
			}
		} catch (NumberFormatException e) {
			if (showErrors) {
				errorText = getString(R.string.incorrect_amount);
			}
		}

		if (showErrors) {
			String title = getString(R.string.error);
			Dialogs.showOkDialog(getContext(), title, errorText);
		}
		return null;
	}

	/**
	 * Checks only that the text is a positive number; unlike validate it ignores the category
	 * range.
	 */
	public boolean isAmountCorrect() {
		try {
			return Long.parseLong(mCustomAmountText.getText().toString()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	protected String getString(final int resId, final Object... args) {
		return getContext().getString(resId, args);
	}

	public void hideError() {
		mCustomAmountText.setError(null);
	}

	public void setOnDataChangeListener(final OnDataChangedListener listener) {
		mOnDataChangeListener = listener;
	}

	protected void onDataChanged() {
		updateSubmitButton();
		notifyDataChanged();
	}

	/**
	 * The button is enabled only for an amount that passes the range check; no dialog is shown
	 * here.
	 */
	private void updateSubmitButton() {
		mApply.setEnabled(validate(false) != null);
	}

	protected void notifyDataChanged() {
		if (mOnDataChangeListener != null) {
			mOnDataChangeListener.onDataChanged();
		}
	}

	public void disableInput() {
		mCustomAmountText.setEnabled(false);
	}
}
