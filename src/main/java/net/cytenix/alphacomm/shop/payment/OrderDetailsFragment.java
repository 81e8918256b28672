/*
 * Shows the order summary before payment and lets the user pick a billing country or open the
 * terms. On submit it sends the order to the server. The order comes in through the arguments, is
 * checked in newInstance and is restored in onCreate. The country is kept in shared preferences
 * and written onto the order just before the request. The create-order response decides the next
 * step: the "ideal" method opens the returned page in an external browser with deep links for
 * success and error, and every other method opens the in-app payment screen.
 */
package net.cytenix.alphacomm.shop.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.GoToPaymentProviderEvent;
import net.cytenix.alphacomm.analytics.events.ShowProductOverviewEvent;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.data.ServiceCosts;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.OrderDetailsView;

public class OrderDetailsFragment extends BaseFragment {

	private OrderDetailsView mOrderDetailsView;
	private Order mOrder;
	private Locale mLocale;
	private DiscountValidationResultDto mDiscountValidationResultDto;

	public static OrderDetailsFragment newInstance(Order order) {
		// A phone number is required only for products that need one. The payment method, its
		// parameters and the product must always be set.
		if (order.getPaymentMethod() == null || order.getProduct() == null
				|| (order.getProduct().requiresMsisdn() && order.getPhoneNumber() == null)
				|| order.getPaymentMethodParams() == null) {
			throw new IllegalArgumentException(
					"Payment method(" + order.getPaymentMethod() + "), paymentMethodParams("
							+ order.getPaymentMethodParams() + "), phoneNumber(" + order.getPhoneNumber() + ") and product("
							+ order.getProduct() + " should be non null"
			);
		}

		OrderDetailsFragment fragment = new OrderDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable("order", order);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable @Override
	protected String getAnalyticsScreenName() {
		return "screen_order_overview";
	}

	@Nullable @Override
	protected String getActionBarTitle() {
		return getString(R.string.order_details);
	}

	@Override public void startLoading() {
		super.startLoading();
		// Controls stay disabled while a request runs, so a second submit cannot start during it.
		mOrderDetailsView.setUiControlsEnabled(false);
	}

	@Override public void stopLoading() {
		super.stopLoading();
		mOrderDetailsView.setUiControlsEnabled(true);
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrder = (Order) getArguments().getSerializable("order");
		float price = 0;
		ServiceCosts serviceCosts = mOrder.getServiceCosts();
		if (serviceCosts != null) {
			// Service costs are divided by 100 for the overview event, so 499 gives 4.99. With no
			// service costs the event gets 0.
			price = (float) serviceCosts.getPrice() / 100;
		}
		trackEvent(new ShowProductOverviewEvent(price));
	}

	@Override protected int getLayoutId() {
		return R.layout.f_order_details;
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mOrderDetailsView = (OrderDetailsView) view.findViewById(R.id.order_details);

		initViews();
	}

	private void initViews() {
		mOrderDetailsView.setOrderFromOverview(mOrder);
		mOrderDetailsView.setSubmit(R.string.submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent(new GoToPaymentProviderEvent());

				// mLocale is set later in initViews, before any click can happen, so the country
				// code here reflects the latest pick.
				mOrder.setCountryCode(mLocale.getCountry());

				long termsAcceptedTimestamp = mOrderDetailsView.getTermsAcceptedTimestamp();
				executeRequest().createOrder(mOrder, termsAcceptedTimestamp, mCreateOrderListener);
			}
		});

		final SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
		// The country picked earlier is read back from preferences. If none was saved, the device
		// locale is used.
		mLocale = helper.get("locale", Locale.class, Locale.getDefault());
		setCountryName(mLocale);

		mOrderDetailsView.setPrivacyClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewFragment fragment = new WebViewFragment.Builder("https://shop.example/" + Constants.TERMS_OF_USE_URL)
						.title(getString(R.string.terms_of_use))
						.build();
				showFragmentIfPossible(fragment);
			}
		});

		mOrderDetailsView.setCountryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseCountryFragment fragment = ChooseCountryFragment.newInstance(mLocale,
						new ResultReceiver(new Handler()) {
							@Override
							protected void onReceiveResult(int resultCode, Bundle resultData) {
								super.onReceiveResult(resultCode, resultData);
								if (resultCode == Activity.RESULT_OK) {
									mLocale = (Locale) resultData.getSerializable("locale");
									// The pick is saved so that later visits start from it.
									helper.write("locale", mLocale);
									setCountryName(mLocale);
								}
							}
						});
				showFragmentIfPossible(fragment);
			}
		});
	}

	private void setCountryName(Locale locale) {
		mOrderDetailsView.setCountryName(getCountryName(locale));
	}

	protected static String getCountryName(Locale locale) {
		return locale.getDisplayCountry();
	}

	/**
	 * The listener is bound to this fragment. The isAdded check below still guards against a
	 * response that arrives after the fragment has left its host.
	 */
	ResultListener<UrlDto> mCreateOrderListener = new FragmentResultListener<UrlDto>(this) {
		@Override
		public void onSuccess(@NonNull UrlDto urlDto) {
			if (!isAdded()) {
				return;
			}

			String methodName;
			if (mOrder.getPaymentMethod().getName().equals("ideal")) {

				// Saving the order yields an id. That id is appended after the encoded credentials
				// on both return links.
				String orderId = mOrder.save(getActivity());
				String encryptedCredentials = Singletons.getAuthManager().getAuthInfo().encrypt();
				try {
					// Encoding makes the credentials fit into a URL. If encoding fails, the raw
					// value is used.
					encryptedCredentials = URLEncoder.encode(encryptedCredentials, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The payment page returns to the app through these deep links
				String successUrl = "&success=net.cytenix.alphacomm.telekom://checkout/success/"
						+ encryptedCredentials + orderId;
				String errorUrl = "&error=net.cytenix.alphacomm.telekom://checkout/error/"
						+ encryptedCredentials + orderId;

				String url = urlDto.getUrl();
				Uri fullUrlPath = Uri.parse(url);
				CLogger.logRemote(Log.INFO, tag, "Creating iDeal payment, fullUrlPath: " + fullUrlPath.toString());
				// Both return parameters are joined as plain text onto the server URL rather than
				// being added through a URI builder.
				openOuterIdealUrl(fullUrlPath.toString() + successUrl + errorUrl);

				methodName = mOrder.getPaymentMethod().getName();
			} else {
				// Every other method continues inside the app, using the returned URL and the
				// order.
				showFragmentIfPossible(PaymentFragment.newInstance(urlDto.getUrl(), mOrder));

				methodName = mOrder.getPaymentMethod().getName();
			}

			// Analytics record the payment method and whether the order is a gift or uses a
			// discount, in both branches.
			trackEvent("create_new_order", methodName);
			trackEvent(mOrder.isGift() ? "order_is_gift" : "order_is_not_gift");
			trackEvent(mOrder.getDiscount() != null ? "discount_code_on" : "discount_code_off");
		}
	};

	protected void openOuterIdealUrl(String url) {
		startBrowserIntent(Uri.parse(url));
	}

	/**
	 * Opens any app registered for the link. startActivity throws if no such app is installed.
	 */
	protected void startBrowserIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
}
