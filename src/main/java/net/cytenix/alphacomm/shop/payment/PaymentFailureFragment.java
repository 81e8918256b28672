/*
 * Shows the failed-payment screen and offers either a retry with a chosen payment method or a way
 * back home. The failure is logged when the screen is created. View setup hides the retry controls
 * if the order lacks a phone number or product. Otherwise it fills a spinner with the order's
 * payment methods, or with methods loaded from the server when the order has none. Retrying stores
 * the chosen method on the order and restarts method handling, while home and back both log a
 * cancel and close the payment flow.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Spinner;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.PaymentResultEvent;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Singletons;

public class PaymentFailureFragment extends DeliveryFragment {

	private View mTryAgain;
	private Spinner mPaymentMethodsSpinner;

	public static PaymentFailureFragment newInstance(@NonNull Order order) {
		PaymentFailureFragment fragment = new PaymentFailureFragment();
		Bundle args = new Bundle();
		args.putSerializable("order", order);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable @Override
	protected String getAnalyticsScreenName() {
		return "screen_delivery_error_page";
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrder = (Order) getArguments().getSerializable("order");
		// This runs in each onCreate, so a recreated screen logs the failure again.
		trackEvent(new PaymentResultEvent(false));
	}

	@Override protected int getLayoutId() {
		return R.layout.f_payment_failure;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPaymentMethodsSpinner = (Spinner) view.findViewById(R.id.payment_methods);
		mTryAgain = view.findViewById(R.id.try_again);

		initViews(view);
	}

	@Override
	public boolean onBackPressed() {
		cancelFailedOrder();
		return true;
	}

	protected void initViews(View view) {
		view.findViewById(R.id.go_to_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFailedOrder();
			}
		});

		if (!isOrderCorrect(mOrder)) {
			mTryAgain.setVisibility(View.GONE);
			mPaymentMethodsSpinner.setVisibility(View.GONE);
			return;
		}

		PaymentMethodDto[] orderAllPaymentMethods = mOrder.getAllPaymentMethods();
		// The retry button stays disabled until the server's method list arrives, and it is
		// re-enabled only in the success callback.
		if (orderAllPaymentMethods == null || orderAllPaymentMethods.length <= 0) {
			mTryAgain.setEnabled(false);
			Singletons.getRestApi().getPaymentMethods(new FragmentResultListener<PaymentMethods>(this) {
				@Override
				public void onSuccess(@NonNull PaymentMethods paymentMethods) {
					// The response may arrive after the fragment has left its host, and then the
					// views must not be touched.
					if (!isAdded()) {
						return;
					}

					mTryAgain.setEnabled(true);
					initTryAgainContainer(paymentMethods.getMethods());
				}
			});
		} else {
			initTryAgainContainer(orderAllPaymentMethods);
		}
	}

	private boolean isOrderCorrect(@NonNull Order order) {
		return order.getPhoneNumber() != null && order.getProduct() != null;
	}

	protected void initTryAgainContainer(@NonNull final PaymentMethodDto[] methods) {
		PaymentMethodsAdapter adapter = new PaymentMethodsAdapter(getActivity(), methods);
		mPaymentMethodsSpinner.setAdapter(adapter);

		// Preselects the first entry whose name matches the order's method. It falls back to index
		// 0 when the order has no method or no entry matches.
		int selection = 0;
		if (mOrder.getPaymentMethod() != null) {
			for (int index = 0; index < methods.length; index++) {
				if (methods[index].getName().equals(mOrder.getPaymentMethod().getName())) {
					selection = index;
					break;
				}
			}
		}
		mPaymentMethodsSpinner.setSelection(selection);

		mTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner's adapter is built from this same array, so the spinner position
				// indexes the array directly.
				final PaymentMethodDto paymentMethod = methods[mPaymentMethodsSpinner.getSelectedItemPosition()];
				mOrder.setPaymentMethod(paymentMethod);
				trackEvent("try_again_failed_order");
				// The updated order then goes through the regular method-selection path.
				PaymentMethodUtils.paymentMethodSelected(PaymentFailureFragment.this, mOrder);
			}
		});
	}

	protected void cancelFailedOrder() {
		trackEvent("cancel_failed_order");
		finishPaymentFlow();
	}
}
