/*
 * Robolectric tests that walk MainActivity through the Shop tab's checkout to the payment screen,
 * then steer the outcome through the stub server. Before following the web view's redirect with
 * TestApp.followRedirect, a test marks the order paid or cancelled with stub/pay or stub/cancel,
 * or leaves it open. afterPolling then moves the main looper's clock until the expected screen is
 * on top. lastOrder reads the session's newest order back over RPC for its id, status and top-up
 * code. The AuthManager session in Singletons and the latest toast and dialog shadows are state
 * shared between app and test.
 */
package net.cytenix.alphacomm;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.RateAppDialog;
import net.cytenix.alphacomm.history.HistoryItemFragment;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentContactSupportFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFailureFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentSuccessFragment;
import net.cytenix.alphacomm.shop.payment.SendGiftMessageFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.SmileyBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pay: the payment page and its status polling, the outcome screens, the gift message,
 * the rating and the iDEAL return, each reached from MainActivity through the Shop tab's steps.
 */
@RunWith(RobolectricTestRunner.class)
// PaymentFragment's 120 s polling limit reads System.currentTimeMillis(); instrumenting its package
// lets that clock run with the looper's, as both run on a device.
@Config(instrumentedPackages = "net.cytenix.alphacomm.shop.payment")
public class PayTest {

    /**
     * The app's deep-link prefix: success redirects, the iDEAL success link and one of the start
     * links are compared with or built from it.
     */
    private static final String APP_SUCCESS_URL = "net.cytenix.alphacomm.telekom://checkout/success";

    @Test
    public void paymentPageOfTheOrderLoadsAndItsRedirectLeadsThroughPollingToTheOutcome() {
        MainActivity activity = TestApp.start();
        PaymentFragment payment = checkout(activity, TestApp.uniqueEmail(), "sofort", false, null);
        WebView webView = (WebView) TestApp.view(payment, R.id.web_view);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The order id is read back from the server, so the page URL can be checked against the
        // order checkout created.
        long orderId = lastOrder().get("orderId").getAsLong();
        // The trailing "&" requires the orderId parameter to be followed by others, not merely to
        // start with the same digits.
        assertTrue(page, page.startsWith(TestApp.baseUrl() + "pages/pay?orderId=" + orderId + "&"));
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Marks the order paid before the redirect is followed, so the page redirects to the
        // success link.
        TestApp.control("POST", "stub/pay?orderId=" + orderId);
        String redirect = TestApp.followRedirect(webView);
        assertTrue(redirect, redirect.startsWith(APP_SUCCESS_URL));
        // the app's link is taken by the client, not loaded as a page
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        afterPolling(activity, PaymentSuccessFragment.class);
    }

    @Test
    public void unpaidOrderFailsWhereTryAgainRunsTheChosenMethodAndHomeClearsTheStack() {
        MainActivity activity = TestApp.start();
        PaymentFragment payment = checkout(activity, TestApp.uniqueEmail(), "sofort", false, null);
        // No stub call this time, so the unpaid order's page redirects to the error link.
        String redirect = TestApp.followRedirect((WebView) TestApp.view(payment, R.id.web_view));
        assertTrue(redirect, redirect.startsWith("net.cytenix.alphacomm.telekom://checkout/error"));
        PaymentFailureFragment failure = afterPolling(activity, PaymentFailureFragment.class);

        Spinner methods = (Spinner) TestApp.view(failure, R.id.payment_methods);
        // The methods arrive asynchronously, so the test waits for the adapter and an enabled
        // try-again button before reading the selection.
        TestApp.waitFor("methods offered", () -> methods.getAdapter() != null && TestApp.view(failure, R.id.try_again).isEnabled());
        // The method that just failed is preselected.
        assertEquals("sofort", ((PaymentMethodDto) methods.getSelectedItem()).getName());
        methods.setSelection(TestApp.paymentMethodPosition(methods.getAdapter(), "ideal"));
        TestApp.click(failure, R.id.try_again);
        Fragment fields = TestApp.waitForTop(activity, PaymentMethodFieldsFragment.class);
        // The visible bank field marks this as the iDEAL fields screen, proving the new selection
        // was used.
        assertEquals(View.VISIBLE, TestApp.view(fields, R.id.bank).getVisibility());

        activity.onBackPressed();
        PaymentFailureFragment again = TestApp.waitForTop(activity, PaymentFailureFragment.class);
        TestApp.click(again, R.id.go_to_home);
        TestApp.waitForTop(activity, ProductChooserFragment.class);
        // Going home leaves the Shop tab's child back stack empty, not just covered.
        assertEquals(0, activity.getCurrentTabFragment().getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void paidOrderShowsTheChargedNumberAndAGuestCanGoOnToRegister() {
        MainActivity activity = TestApp.start();
        String email = TestApp.uniqueEmail();
        PaymentFragment payment = checkout(activity, email, "sofort", false, null);
        TestApp.control("POST", "stub/pay?orderId=" + lastOrder().get("orderId").getAsLong());
        TestApp.followRedirect((WebView) TestApp.view(payment, R.id.web_view));
        PaymentSuccessFragment success = afterPolling(activity, PaymentSuccessFragment.class);

        assertEquals(activity.getString(R.string.charge_performed_for_number), TestApp.text(success, R.id.phone_number_label));
        // Only digits are kept, and the check uses endsWith, so any formatting or prefix around
        // the number does not matter.
        String number = TestApp.text(success, R.id.phone_number).replaceAll("\\D", "");
        assertTrue(number, number.endsWith("15112345678"));
        // Not a gift order, so the gift message button stays hidden; the register button is
        // offered to the guest.
        assertEquals(View.GONE, TestApp.view(success, R.id.send_gift_message).getVisibility());

        TestApp.click(success, R.id.register);
        Fragment registration = TestApp.waitForTop(activity, RegistrationFragment.class);
        assertEquals(email, TestApp.text(registration, R.id.email));
    }

    @Test
    public void giftOrderShowsItsTopUpCodeAndSharesItWithTheMessage() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        PaymentFragment payment = checkout(activity, null, "sofort", true, "telekom-pin-15");
        JsonObject order = lastOrder();
        TestApp.control("POST", "stub/pay?orderId=" + order.get("orderId").getAsLong());
        TestApp.followRedirect((WebView) TestApp.view(payment, R.id.web_view));
        PaymentSuccessFragment success = afterPolling(activity, PaymentSuccessFragment.class);
        // The top-up code is taken from the paid order's first product result at the server and
        // must match the screen.
        String code = lastOrder().getAsJsonArray("products").get(0).getAsJsonObject()
                .getAsJsonObject("result").get("topupCode").getAsString();
        assertEquals(activity.getString(R.string.charge_performed_for_number_code), TestApp.text(success, R.id.phone_number_label));
        assertEquals(code, TestApp.text(success, R.id.phone_number));
        // A logged-in buyer is not offered registration.
        assertEquals(View.GONE, TestApp.view(success, R.id.register).getVisibility());

        TestApp.click(success, R.id.send_gift_message);
        SendGiftMessageFragment gift = TestApp.waitForTop(activity, SendGiftMessageFragment.class);
        // an empty message (sent from the keyboard; the button stays disabled): the error, nothing shared
        EditText message = (EditText) TestApp.view(gift, R.id.message);
        assertFalse(TestApp.view(gift, R.id.send).isEnabled());
        // The send action comes from the keyboard because the disabled button cannot be clicked.
        // Validation must set the error and start no activity.
        message.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestApp.idle();
        assertEquals(activity.getString(R.string.invalid_gift_message), message.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestApp.type(gift, R.id.message, "Alles Gute 🎁");
        TestApp.click(gift, R.id.send);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the code, " - ", then the message, emoji included.
        assertEquals(code + " - Alles Gute 🎁", share.getStringExtra(Intent.EXTRA_TEXT));
        // After the share the success screen is still on top.
        TestApp.waitForTop(activity, PaymentSuccessFragment.class);
    }

    @Test
    public void giftOrderWithAnImageCodeShowsTheImageAndSharesItThroughTheFileProvider() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        PaymentFragment payment = checkout(activity, null, "sofort", true, "telekom-pin-50");
        TestApp.control("POST", "stub/pay?orderId=" + lastOrder().get("orderId").getAsLong());
        TestApp.followRedirect((WebView) TestApp.view(payment, R.id.web_view));
        PaymentSuccessFragment success = afterPolling(activity, PaymentSuccessFragment.class);
        // This product's code comes as an image, so the number text is hidden and the image
        // container is shown with a drawable loaded.
        assertEquals(View.GONE, TestApp.view(success, R.id.phone_number).getVisibility());
        assertEquals(View.VISIBLE, TestApp.view(success, R.id.delivery_image_container).getVisibility());
        assertNotNull(((ImageView) TestApp.view(success, R.id.delivery_image)).getDrawable());

        TestApp.click(success, R.id.send_gift_message);
        SendGiftMessageFragment gift = TestApp.waitForTop(activity, SendGiftMessageFragment.class);
        TestApp.type(gift, R.id.message, "Alles Gute");
        TestApp.click(gift, R.id.send);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("net.cytenix.alphacomm.telekom.fileprovider", image.getAuthority());
        // The receiving app needs the read-grant flag to open the file provider's content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        TestApp.waitForTop(activity, PaymentSuccessFragment.class);
    }

    @Test
    public void ratingAfterASuccessSendsStarsMessageAndSessionAndIsNotAskedAgain() {
        MainActivity activity = TestApp.start();
        String email = TestApp.uniqueEmail();
        PaymentFragment payment = checkout(activity, email, "sofort", false, null);
        TestApp.control("POST", "stub/pay?orderId=" + lastOrder().get("orderId").getAsLong());
        TestApp.followRedirect((WebView) TestApp.view(payment, R.id.web_view));
        afterPolling(activity, PaymentSuccessFragment.class);

        TestApp.waitFor("rating dialog", () -> {
            // Each check moves the clock 100 ms, so a delayed dialog gets its chance to show.
            TestApp.advance(100);
            return ShadowDialog.getLatestDialog() instanceof RateAppDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog rating = ShadowDialog.getLatestDialog();
        ArrayList<View> question = new ArrayList<>();
        // Exactly one shown view with the title text proves the dialog's question is visible.
        rating.getWindow().getDecorView().findViewsWithText(question, activity.getString(R.string.rate_app_title), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(question.size() == 1 && question.get(0).isShown());
        SmileyBar smileys = rating.findViewById(R.id.smiley_bar);
        // The fourth smiley is expected to arrive at the server as rating "4".
        smileys.findViewById(R.id.four_star).performClick();
        ((EditText) rating.findViewById(R.id.message)).setText("Schnell und einfach 👍");
        rating.findViewById(R.id.send).performClick();
        TestApp.waitFor("rating sent", () -> !rating.isShowing());

        JsonObject feedback = null;
        // The stub's feedback list may hold entries of other users; the entry with this test's
        // e-mail is kept, and the last match wins.
        for (JsonElement entry : JsonParser.parseString(TestApp.control("GET", "stub/feedback")).getAsJsonArray()) {
            if (email.equals(entry.getAsJsonObject().get("username").getAsString())) {
                feedback = entry.getAsJsonObject();
            }
        }
        assertNotNull("no feedback from " + email, feedback);
        assertEquals("4", feedback.get("rating").getAsString());
        assertEquals("Schnell und einfach 👍", feedback.get("message").getAsString());

        // a second success does not ask again
        TestApp.click(TestApp.top(activity), R.id.go_to_home);
        payment = checkout(activity, null, "sofort", false, null);
        TestApp.control("POST", "stub/pay?orderId=" + lastOrder().get("orderId").getAsLong());
        TestApp.followRedirect((WebView) TestApp.view(payment, R.id.web_view));
        afterPolling(activity, PaymentSuccessFragment.class);
        // A second success plus a full second on the clock still leaves the first dialog as the
        // latest one, closed, so none was shown again.
        TestApp.advance(1000);
        assertSame(rating, ShadowDialog.getLatestDialog());
        assertFalse(rating.isShowing());
    }

    @Test
    public void paymentCancelledByThePayerGoesBackToTheOverviewAndSaysSo() {
        MainActivity activity = TestApp.start();
        PaymentFragment payment = checkout(activity, TestApp.uniqueEmail(), "sofort", false, null);
        // Cancelling at the stub makes the page redirect to the error link like a failure. The
        // toast and the return to the overview set the two apart.
        TestApp.control("POST", "stub/cancel?orderId=" + lastOrder().get("orderId").getAsLong());
        String redirect = TestApp.followRedirect((WebView) TestApp.view(payment, R.id.web_view));
        assertTrue(redirect, redirect.startsWith("net.cytenix.alphacomm.telekom://checkout/error"));
        afterPolling(activity, OrderDetailsFragment.class);
        assertEquals(activity.getString(R.string.payment_was_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentStillOpenWhenPollingRunsOutLeadsToContactSupportAndItsPage() {
        MainActivity activity = TestApp.start();
        PaymentFragment payment = checkout(activity, TestApp.uniqueEmail(), "sofort", false, null);
        WebView webView = (WebView) TestApp.view(payment, R.id.web_view);
        // The provider's page returns to the app before the payment is confirmed: the order stays
        // open at the stand-in (its own page would have failed it), so the app keeps polling.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, APP_SUCCESS_URL));
        long start = SystemClock.uptimeMillis();
        PaymentContactSupportFragment support = afterPolling(activity, PaymentContactSupportFragment.class);
        // At least 120 s of looper time have passed before the contact-support screen, matching
        // the polling limit named on the class.
        assertTrue(SystemClock.uptimeMillis() - start >= 120000);
        assertEquals("open", lastOrder().get("status").getAsString());

        TestApp.click(support, R.id.contact_support);
        WebViewFragment page = TestApp.waitForTop(activity, WebViewFragment.class);
        // The expected URL joins the test base address with the app's CUSTOMER_SERVICE_URL
        // constant.
        assertEquals("https://shop.example/" + net.cytenix.alphacomm.utils.Constants.CUSTOMER_SERVICE_URL,
                shadowOf((WebView) TestApp.view(page, R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void idealOpensTheBrowserAndItsDeepLinkRestoresSessionAndOrderAndPolls() {
        MainActivity activity = TestApp.start();
        String email = TestApp.uniqueEmail();
        // iDEAL hands the payment page to the browser, so checkout returns null instead of a
        // payment screen.
        assertNull(checkout(activity, email, "ideal", false, null));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        long orderId = lastOrder().get("orderId").getAsLong();
        assertTrue(url, url.startsWith(TestApp.baseUrl() + "pages/pay?orderId=" + orderId + "&"));
        // The link is read undecoded, the way the payment page passes it on, so it can later be
        // fed back to the app unchanged.
        String successLink = rawQueryParameter(url, "success");
        assertTrue(successLink, successLink.startsWith(APP_SUCCESS_URL + "/"));
        assertTrue(rawQueryParameter(url, "error").startsWith("net.cytenix.alphacomm.telekom://checkout/error/"));
        // The order is saved from the current top screen before the app goes away, for comparison
        // after the return.
        Order saved = TestApp.order(TestApp.top(activity));

        // The app is gone while the user pays in the browser, and so is its session; the browser
        // comes back through the success link.
        String session = Singletons.getAuthManager().getSession();
        // Logging out and finishing the activity leave nothing in memory. The session seen later
        // must come back through the deep link alone.
        Singletons.getAuthManager().logout();
        activity.finish();
        MainActivity returned = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(successLink))).setup().get();
        PaymentFragment payment = TestApp.waitForTop(returned, PaymentFragment.class);
        assertEquals(session, Singletons.getAuthManager().getSession());
        assertEquals(email, Singletons.getAuthManager().getUserName());
        Order restored = TestApp.order(payment);
        assertTrue(restored.getId() != 0);
        // The link must end in the order id, "_" and the id's digit count; for example id 4711
        // gives "4711_4".
        assertTrue(successLink, successLink.endsWith(restored.getId() + "_" + Long.toString(restored.getId()).length()));
        assertEquals(saved.getProduct().getName(), restored.getProduct().getName());

        // it polls the open order until it is paid
        TestApp.waitFor("polling", () -> TestApp.view(payment, R.id.loading_container).getVisibility() == View.VISIBLE);
        TestApp.control("POST", "stub/pay?orderId=" + orderId);
        afterPolling(returned, PaymentSuccessFragment.class);
    }

    @Test
    public void aStartFromALinkWithoutAPaymentScreenLoadsTheShop() {
        // An unknown link, and a checkout link for an order this app did not save.
        for (String link : new String[]{"net.cytenix.alphacomm.telekom://promo/summer", APP_SUCCESS_URL + "/xyz123_3"}) {
            MainActivity activity = TestApp.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            TestApp.waitForTop(activity, ProductChooserFragment.class);
            activity.finish();
        }
    }

    /**
     * The Shop tab's steps up to the payment page: the first product button, the number typed
     * twice and the e-mail as a guest (null: logged in), or with {@code pinAgain} (a PIN product
     * the test orders for the account first) "send again" on the History tab's newest order; then
     * the payment method (iDEAL with its first bank), the overview's terms (and gift box), submit.
     * Returns the payment screen, or null for iDEAL, which goes to the browser.
     */
    private static PaymentFragment checkout(MainActivity activity, String guestEmail, String method,
                                            boolean gift, String pinAgain) {
        // The PIN order is created without an msisdn for the logged-in account, so the History tab
        // has an order to send again.
        if (pinAgain != null) {
            TestApp.rpc("order.create", "{\"session\":\"" + Singletons.getAuthManager().getSession()
                    + "\",\"payment\":\"sofort\",\"products\":[{\"product\":\"" + pinAgain + "\"}],\"options\":{}}");
            TestApp.tab(activity, 1);
            // A null top fragment means no details screen covers the list yet; the list must also
            // hold at least one row before the click.
            TestApp.waitFor("history", () -> TestApp.top(activity) == null
                    && history(activity) != null && history(activity).getAdapter() != null && history(activity).getCount() > 0);
            ListView history = history(activity);
            // Row 0 is the newest order, the one just created.
            history.performItemClick(history.getAdapter().getView(0, null, history), 0, history.getItemIdAtPosition(0));
            TestApp.click(TestApp.waitForTop(activity, HistoryItemFragment.class), R.id.next);
            TestApp.choosePaymentMethod(TestApp.paymentMethods(activity), method);
        } else {
            TestApp.tab(activity, 0);
            TestApp.choosePaymentMethod(TestApp.toPaymentMethods(activity, guestEmail), method);
        }
        if (method.equals("ideal")) {
            Fragment fields = TestApp.waitForTop(activity, PaymentMethodFieldsFragment.class);
            ((Spinner) TestApp.view(fields, R.id.bank)).setSelection(1);
            TestApp.click(fields, R.id.next);
        }
        Fragment overview = TestApp.waitForTop(activity, OrderDetailsFragment.class);
        // The terms box is ticked before submit, and the gift box only for gift orders.
        TestApp.click(overview, R.id.terms_of_use);
        if (gift) {
            TestApp.click(overview, R.id.send_gift_checkbox);
        }
        TestApp.click(overview, R.id.next);
        if (method.equals("ideal")) {
            // Peeking leaves the browser intent queued, so the test can still take it with
            // getNextStartedActivity.
            TestApp.waitFor("browser opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
            return null;
        }
        PaymentFragment payment = TestApp.waitForTop(activity, PaymentFragment.class);
        // The payment screen is returned only once its web view has loaded a URL, so callers can
        // read it at once.
        TestApp.waitFor("payment page loaded", () -> shadowOf((WebView) TestApp.view(payment, R.id.web_view)).getLastLoadedUrl() != null);
        return payment;
    }

    /**
     * Waits for the screen the status polling leads to; whenever the next poll (every 5 s) is the
     * looper's next task, the clock runs on to it.
     */
    private static <T extends Fragment> T afterPolling(MainActivity activity, Class<T> type) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        TestApp.waitFor(type.getSimpleName() + " after polling", () -> {
            if (type.isInstance(TestApp.top(activity))) {
                return true;
            }
            // getNextScheduledTaskTime is zero when nothing is queued. due is how far ahead the
            // next task is; for example, a task 3000 ms ahead moves the clock 3000 ms.
            Duration next = looper.getNextScheduledTaskTime();
            long due = next.toMillis() - SystemClock.uptimeMillis();
            // The clock only jumps to tasks at most one poll interval away, and an overdue task
            // gives 0. Tasks further out are left to waitFor's own pacing.
            if (!next.isZero() && due <= 5000) {
                TestApp.advance(Math.max(due, 0));
            }
            return false;
        });
        return type.cast(TestApp.top(activity));
    }

    private static ListView history(MainActivity activity) {
        View root = activity.getCurrentTabFragment().getView();
        // The tab's view can still be null before it is created; callers then keep waiting.
        return root == null ? null : (ListView) root.findViewById(R.id.history);
    }

    /** The session's newest order at the stand-in (the app's own session, through order.status). */
    private static JsonObject lastOrder() {
        // order.status with only the session answers with the session's newest order, whose result
        // object is returned.
        String answer = TestApp.rpc("order.status", "{\"session\":\"" + Singletons.getAuthManager().getSession() + "\"}");
        return TestApp.json(answer).getAsJsonObject("result");
    }

    /** A query parameter as it stands in the URL (not decoded), as the payment page passes it on. */
    private static String rawQueryParameter(String url, String name) {
        // getEncodedQuery keeps percent-escapes. The first pair whose name matches is cut after
        // "name="; for example "a=1&success=x%2Fy" gives "x%2Fy".
        for (String pair : Uri.parse(url).getEncodedQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        // A missing parameter fails the test with the whole URL in the message.
        throw new AssertionError("no " + name + " in " + url);
    }
}
