/*
 * Loads a payment page in a WebView and, once a navigation reaches a URL containing
 * "checkout/success" or "checkout/error", hides the page and polls the server for the last order's
 * status. Each poll result leads to a success, failure, cancellation, bank-transfer or
 * contact-support outcome, or schedules another poll through a Handler after five seconds. The
 * polling state lives in mStatusChecking and mPaymentExpireTime. These are fragment fields, not
 * view fields, so a recreated view resumes polling instead of reloading the page. The first poll
 * sets a two-minute deadline, after which the contact-support screen is shown, and onDestroyView
 * drops any scheduled poll.
 */
package net.cytenix.alphacomm.shop.payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.EcommercePurchaseEvent;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderProductDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;

public class PaymentFragment extends WebViewFragment {

    /**
     * Delay in milliseconds between one poll's response and the next request: 5000 ms, or 5
     * seconds.
     */
    private static final int UPDATE_INTERVAL = 5000;
    /**
     * Length of the polling window in milliseconds, counted from the first poll: 120000 ms, or 2
     * minutes.
     */
    private static final int PAYMENT_EXPIRATION_TIME = 120000;
    private Order mOrder;
    private View mLoadingContainer;
    /**
     * Bound to the Looper of the thread that creates the fragment, so delayed polls run on that
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set to true by handleRedirectUrl and never set back to false in this class. Once it is set,
     * back presses are consumed and every later view creation goes straight to polling.
     */
    private boolean mStatusChecking = false;
    /**
     * -1 means no deadline yet. The first call to checkLastOrderStatus replaces it with an
     * absolute wall-clock time in milliseconds.
     */
    private long mPaymentExpireTime = -1;

    /**
     * The order is stored as a Serializable argument, so the fragment can rebuild it from its
     * arguments after recreation.
     */
    public static PaymentFragment newInstance(String url, Order order) {
        PaymentFragment paymentFragment = new PaymentFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putSerializable("order", order);
        paymentFragment.setArguments(arguments);
        return paymentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the inherited mUrl before any view is created, because onViewCreated may test it
        // for a result redirect.
        mUrl = getArguments().getString("url");
        mOrder = (Order) getArguments().getSerializable("order");
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The container that showLoadingFullScreen shows in place of the WebView while polling.
        mLoadingContainer = view.findViewById(R.id.loading_container);

        // The payment page needs DOM storage, JavaScript and script-opened windows, so all three
        // are enabled.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Swallows the iDEAL cancel-payment confirm dialog
            @Override
            public boolean onJsConfirm(
                    WebView view, String url, String message, JsResult result) {
                // Only an exact match of this text, ignoring case, is swallowed: it is answered
                // yes without asking, as the user already chose to cancel, so the page's script
                // goes on. Any other confirm goes to the default handling.
                if (message.compareToIgnoreCase("Weet u zeker dat u de iDEAL betaling wilt annuleren?") == 0) {
                    CLogger.i(tag, "Error in webView according to previous logic");
                    result.confirm();
                    return true;
                } else {
                    return super.onJsConfirm(view, url, message, result);
                }
            }
        });

        // Page start and finish toggle the loading indicator, and every navigation is first
        // checked for a checkout result URL.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopLoading();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startLoading();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A detached fragment cannot start polling or show screens, so the WebView is left
                // to load the URL itself.
                if (!isAdded()) return false;
                // A checkout result URL is consumed here, so the WebView never loads it and
                // polling starts instead.
                if (handleRedirectUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, @Nullable final SslErrorHandler handler, SslError error) {
                // With no handler, nothing is shown. Otherwise the user sees a dialog whose cancel
                // button cancels the load through the handler.
                if (handler != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Logs the error code, description and URL, then falls back to the default
                // handling.
                CLogger.e(tag,
                        "Received error. ErrorCode + " + errorCode
                                + " - Description: " + description
                                + " - Failing url : " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        // Once a redirect has been seen, a recreated view skips the page entirely: it shows the
        // full-screen loader and polls again. super.onViewCreated is not called in this branch.
        if (mStatusChecking) {
            showLoadingFullScreen();
            checkLastOrderStatus();
        } else {
            // If the starting URL is already a result URL, polling starts at once and
            // super.onViewCreated is skipped here too.
            if (handleRedirectUrl(mUrl)) {
                return;
            }
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While polling, back presses return true and are swallowed, so the user cannot leave
        // before an outcome is reached.
        return mStatusChecking || super.onBackPressed();
    }

    protected boolean handleRedirectUrl(String url) {
        CLogger.d(tag, "Payment redirected to... " + url);
        if (url.contains("checkout/error")
                || url.contains("checkout/success")) {
            mStatusChecking = true;
            startLoading();
            checkLastOrderStatus();
            return true;
        }
        return false;
    }

    /**
     * Logs the event with a label built from the order id, for example "orderId_42", then opens
     * the failure screen for the order.
     */
    protected void notifyErrorPayment() {
        trackEvent("delivery_failure", "orderId_" + mOrder.getId());
        showFragmentIfPossible(PaymentFailureFragment.newInstance(mOrder));
    }

    /**
     * The order passed on here has already been refreshed from the server by checkLastOrderStatus.
     * Revenue is tracked before the success screen is opened.
     */
    protected void notifySuccessPayment() {
        trackEvent("delivery_success", "orderId_" + mOrder.getId());
        // Track the order purchase
        trackOrderRevenue(mOrder);
        showFragmentIfPossible(PaymentSuccessFragment.getInstance(mOrder));
        trackEvent(new EcommercePurchaseEvent());
    }

    /**
     * Leaves the payment screen by popping the back stack and tells the user with a toast.
     */
    protected void notifyCancelledPayment() {
        popBackStackIfPossible();
        Dialogs.showToast(getActivity(), R.string.payment_was_cancelled);
    }

    /**
     * Reached only when a poll starts after the two-minute deadline has passed.
     */
    private void showContactSupportScreen() {
        trackEvent("delivery_support_contact", "orderId_" + mOrder.getId());
        showFragmentIfPossible(PaymentContactSupportFragment.getInstance(mOrder));
    }

    /**
     * Show dialog that will inform user about bank transfer details
     */
    private void showBankTransferDialog() {
        // The dialog is shown first, then the back stack is cleared beneath it.
        Dialogs.showOkDialog(getActivity(), R.string.bank_transfer_instructions_title,
                R.string.bank_transfer_instructions_message);
        clearBackStackIfPossible();
    }

    /**
     * The deadline is checked only when a poll starts. Trace: a first call at t=0 sets the
     * deadline to 120000, and later calls about every 5 s plus request time go ahead. The first
     * call at or after 120000 stops the loader and shows the support screen without sending a
     * request. A response that arrives after the deadline is still handled normally.
     */
    protected void checkLastOrderStatus() {
        if (mPaymentExpireTime <= 0) {
            mPaymentExpireTime = System.currentTimeMillis() + PAYMENT_EXPIRATION_TIME;
        } else {
            if (System.currentTimeMillis() >= mPaymentExpireTime) {
                stopLoading();
                showContactSupportScreen();
                return;
            }
        }
        // The result arrives asynchronously in the listener below. Only the OPEN outcomes schedule
        // another call, so every other outcome ends the polling chain.
        executeRequest()
                .lastOrderStatus(new ResultListener<OrderDto>() {
                    @Override
                    public void onSuccess(@NonNull OrderDto response) {
                        // If the fragment is detached, the response is dropped, and because
                        // nothing is scheduled the chain stops here.
                        if(!isAdded()) return;

                        // Copies the server's data into mOrder before any outcome, so the result
                        // screens and revenue tracking see the updated order.
                        mOrder.fillWith(getActivity().getApplicationContext(), response);

                        OrderStatus orderStatus = response.getStatus();
                        // The order-level status chooses the outcome, and PAID is confirmed only
                        // after the product statuses are checked.
                        switch (orderStatus) {
                            case PAID:
                                // All products should be PAID in order to notify the success
                                OrderStatus productsStatus = checkProductsStatus(response);
                                switch (productsStatus) {
                                    case PAID:
                                    case COMPLETE:
                                        // Can continue if all products got PAID or COMPLETE status
                                        notifySuccessPayment();
                                        stopLoading();
                                        break;
                                    case CANCELLED:
                                        notifyCancelledPayment();
                                        stopLoading();
                                        break;
                                    case ERROR:
                                    case UNKNOWN:
                                        notifyErrorPayment();
                                        stopLoading();
                                        break;
                                    case OPEN:
                                        // Should retry after some period of time
                                        postOrderStatusCheck();
                                        break;
                                    // Any other combined status stops the loader but opens no
                                    // screen, leaving the user here.
                                    default:
                                        stopLoading();
                                        break;
                                }
                                break;
                            case OPEN:
                                // Bank transfers stay open; other methods are polled again
                                if (mOrder.getPaymentMethod().getName().contains("banktransfer")) {
                                    stopLoading();
                                    showBankTransferDialog();
                                } else {
                                    postOrderStatusCheck();
                                }
                                break;
                            case CANCELLED:
                                notifyCancelledPayment();
                                stopLoading();
                                break;
                            case ERROR:
                                notifyErrorPayment();
                                stopLoading();
                                break;
                            case UNKNOWN:
                                notifyErrorPayment();
                                stopLoading();
                                break;
                            default:
                                // Any order status not listed above is treated as a payment error.
                                notifyErrorPayment();
                                stopLoading();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ErrorInfo error) {
                        // A single failed request ends polling with the failure screen. There is
                        // no retry.
                        if(!isAdded()) return;

                        stopLoading();
                        notifyErrorPayment();
                    }

                    @Override
                    public void onExecutionFinished() {
                    }
                });
    }

    /**
     * Tracks order revenue so it could be measured in the app
     *
     * @param order - order that should be measured
     */
    private void trackOrderRevenue(Order order) {

        // Track the revenue
        if (order.getProduct() != null) {
            // The provider is optional. The SKU is the product name and the value is the product
            // price.
            ProviderDto providerDto = order.getProviderDto();
            String sku = order.getProduct().getName();
            BigDecimal value = order.getProduct().getPrice();

            if (providerDto != null) {
                // For a provider named "Foo", the metric name is "Complete_revenue_Foo".
                String additionalMetrics = "Complete_revenue_" + providerDto.getName();
                trackMetric(additionalMetrics, sku, value);
            }

            // Always track the general metrics
            trackMetric("Complete_revenue_general", sku, value);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view made again polls afresh (onViewCreated), so a scheduled poll is dropped here.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each poll schedules the next one only from the response handler, so at most one request is
     * pending per chain. The Runnable is removed when the view is destroyed.
     */
    protected void postOrderStatusCheck() {
        // The WebView is hidden while the next poll waits. Posting through mHandler lets
        // onDestroyView cancel the wait.
        showLoadingFullScreen();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                checkLastOrderStatus();
            }
        }, UPDATE_INTERVAL);
    }

    /**
     * Combines the statuses of the order's products.
     * Returns error if there are no products, cancelled, error or unknown as soon as
     * a product has that status, open if any product is open, otherwise paid.
     *
     * @param orderDto - Order class data transfer object
     * @return the combined status of the products
     */
    protected OrderStatus checkProductsStatus(OrderDto orderDto) {
        OrderProductDto[] orderProducts = orderDto.getProducts();
        if (orderProducts == null || orderProducts.length == 0) {
            return OrderStatus.ERROR;
        }
        // Starts as PAID and can only fall to OPEN while looping, so [PAID, OPEN, PAID] gives
        // OPEN. [PAID, COMPLETE] stays PAID, because COMPLETE falls through to default.
        OrderStatus result = OrderStatus.PAID;
        for (OrderProductDto orderProduct : orderProducts) {
            OrderStatus orderStatus = orderProduct.getStatus();
            // CANCELLED, ERROR and UNKNOWN return at the first product that has one, so array
            // order decides the result: [ERROR, CANCELLED] gives ERROR, and [CANCELLED, ERROR]
            // gives CANCELLED.
            switch (orderStatus) {
                case CANCELLED:
                    return OrderStatus.CANCELLED;
                case ERROR:
                    return OrderStatus.ERROR;
                case OPEN:
                    result = OrderStatus.OPEN;
                    break;
                case UNKNOWN:
                    return OrderStatus.UNKNOWN;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Used while polling, so the user sees only the loader and not the checkout result page.
     */
    protected void showLoadingFullScreen() {
        startLoading();
        mWebView.setVisibility(View.GONE);
        mLoadingContainer.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_payment";
    }
}
