/*
 * Shows the support screen at the end of a payment. It has one button that closes the payment flow
 * and one that opens the customer service page in a web view. The order arrives in the arguments
 * and is restored in onCreate into the field shared with the delivery base class.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.utils.Constants;

public class PaymentContactSupportFragment extends DeliveryFragment {

	private View mHome;
	private View mContactSupport;

	public static PaymentContactSupportFragment getInstance(@NonNull Order order) {
		PaymentContactSupportFragment fragment = new PaymentContactSupportFragment();
		Bundle args = new Bundle();
		args.putSerializable("order", order);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable @Override
	protected String getAnalyticsScreenName() {
		return "screen_delivery_contact_support_page";
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrder = (Order) getArguments().getSerializable("order");
	}

	@Override protected int getLayoutId() {
		return R.layout.f_contact_support;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mHome = view.findViewById(R.id.go_to_home);
		mContactSupport = view.findViewById(R.id.contact_support);

		initViews();
	}

	private void initViews() {
		mHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going home clears the back stack, the same as pressing back.
				finishPaymentFlow();
			}
		});

		mContactSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page address is built from the shop base address plus a path constant, and
				// the builder is marked noHistory.
				WebViewFragment fragment = new WebViewFragment.Builder("https://shop.example/" + Constants.CUSTOMER_SERVICE_URL)
						.title(getString(R.string.customer_service))
						.noHistory()
						.build();
				showFragmentIfPossible(fragment);
			}
		});
	}
}
