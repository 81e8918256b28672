/*
 * Robolectric tests that drive MainActivity's History tab (tab 1) against a stub backend. Each
 * test logs in a new account and creates orders directly over RPC with placeOrder, which reuses
 * the app's session, so it must run after logInNewAccount. Each test then taps the tab and waits
 * with waitForRows until the list shows the expected count with the expected newest order on top.
 * Failures are queued through TestApp.control calls to stub/failNext before the tap that triggers
 * the load. orders unwraps the footer's HeaderViewListAdapter for every adapter check.
 */
package net.cytenix.alphacomm;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.cytenix.alphacomm.history.HistoryAdapter;
import net.cytenix.alphacomm.history.HistoryFragment;
import net.cytenix.alphacomm.history.HistoryItemFragment;
import net.cytenix.alphacomm.shop.ShopFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.ValuesFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The History tab: order history with paging, refresh and errors; order details. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Phone number sent as the msisdn of every order placeOrder creates; the last test compares
     * the number screen's digits with it.
     */
    private static final String NUMBER = "491701234567";

    @Test
    public void listsOrdersPageByPageRefreshesOnTabTapAndRetriesAFailedLoad() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        // 19 orders here plus custom and newest make 21, one more than the 20 rows the first page
        // is asserted to hold, so exactly one is left for the footer to load.
        for (int i = 0; i < 19; i++) {
            placeOrder("telekom-15");
        }
        // Orders list newest first, so this one lands at position 1, just below newest.
        long custom = placeOrder("telekom-custom-20");
        long newest = placeOrder("telekom-25");

        TestApp.tab(activity, 1);
        HistoryFragment history = (HistoryFragment) activity.getCurrentTabFragment();
        ListView list = (ListView) TestApp.view(history, R.id.history);
        // Matching the first order id as well as the count keeps an earlier list with the same row
        // count from passing.
        waitForRows(list, 20, newest);
        assertEquals("Telekom Aufladung 25 €", rowTitle(list, 0));
        // A products-range order gets its title from the provider's category, built from its price.
        assertEquals(custom, orders(list).getItem(1).getOrderId());
        assertEquals("Telekom Aufladung " + ValuesFormatter.formatMoneyInt(activity, 20), rowTitle(list, 1));
        // Position 19 is the last row of the first page, one of the telekom-15 orders.
        assertEquals("Telekom Aufladung 15 €", rowTitle(list, 19));

        // The footer loads the last order, and with a short page it goes away.
        assertEquals(1, list.getFooterViewsCount());
        // The footer is a child view of the ListView, so its button is found through the list
        // itself.
        list.findViewById(R.id.load_more_button).performClick();
        // 21 rows is every order; the second page holds only 1, fewer than 20, which drops the
        // footer.
        waitForRows(list, 21, newest);
        assertEquals(0, list.getFooterViewsCount());

        // Tapping the tab again shows the first page afresh, the new order on top.
        long newer = placeOrder("telekom-50");
        // With 22 orders the reload again fills a full page of 20, so the footer returns.
        TestApp.tab(activity, 1);
        waitForRows(list, 20, newer);
        assertEquals(1, list.getFooterViewsCount());

        // A failed load shows the retry view; retrying loads the first page again.
        TestApp.control("POST", "stub/failNext?method=get.orders&code=10");
        TestApp.tab(activity, 1);
        View noInternet = TestApp.view(history, R.id.no_internet_container);
        TestApp.waitFor("retry view", () -> noInternet.getVisibility() == View.VISIBLE);
        // Placed between the failure and the retry, so seeing it on top proves the retry fetched
        // the first page anew.
        long newest2 = placeOrder("telekom-15");
        noInternet.findViewById(R.id.try_again_button).performClick();
        TestApp.waitFor("retry view hidden", () -> noInternet.getVisibility() == View.GONE);
        waitForRows(list, 20, newest2);
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(View.GONE, TestApp.view(history, R.id.no_data_view).getVisibility());
    }

    @Test
    public void loadMoreAfterANewOrderShowsNoOrderTwice() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        long newest = 0;
        // 21 orders, and newest keeps the id of the last one created.
        for (int i = 0; i < 21; i++) {
            newest = placeOrder("telekom-15");
        }
        TestApp.tab(activity, 1);
        ListView list = (ListView) TestApp.view(activity.getCurrentTabFragment(), R.id.history);
        waitForRows(list, 20, newest);

        // The next page now starts with the order shown last on the first one.
        placeOrder("telekom-15");
        list.findViewById(R.id.load_more_button).performClick();
        // The first row is still newest, because load more appends and does not refetch the first
        // page.
        waitForRows(list, 21, newest);
        assertEquals(21, orders(list).getCount());
    }

    @Test
    public void aFailedProviderLoadShowsTheRetryView() {
        // Not loaded by the Shop at the start, the providers are asked for again by the History.
        TestApp.control("POST", "stub/failNext?method=get.providers&code=500");
        MainActivity activity = TestApp.start();
        TestApp.waitFor("the shop's retry view", () -> activity.findViewById(R.id.no_internet_container).getVisibility() == View.VISIBLE);
        TestApp.logInNewAccount(activity);
        long order = placeOrder("telekom-15");

        // A second failure is queued for the providers request the History tab sends itself.
        TestApp.control("POST", "stub/failNext?method=get.providers&code=500");
        TestApp.tab(activity, 1);
        HistoryFragment history = (HistoryFragment) activity.getCurrentTabFragment();
        View noInternet = TestApp.view(history, R.id.no_internet_container);
        TestApp.waitFor("retry view", () -> noInternet.getVisibility() == View.VISIBLE);
        noInternet.findViewById(R.id.try_again_button).performClick();
        // The retry has to load the providers and then the orders before the single row appears.
        waitForRows((ListView) TestApp.view(history, R.id.history), 1, order);
    }

    @Test
    public void anAccountWithoutOrdersSeesTheNoDataText() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);

        TestApp.tab(activity, 1);
        HistoryFragment history = (HistoryFragment) activity.getCurrentTabFragment();
        TextView noData = (TextView) TestApp.view(history, R.id.no_data_view);
        TestApp.waitFor("no data text", () -> noData.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_payment_history_yet), noData.getText().toString());
    }

    @Test
    public void orderDetailsSendTheReceiptAndSendAgainGoesToThePaymentMethods() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        long order = placeOrder("telekom-25");
        // Marks the order paid at the stub before its details are opened.
        TestApp.control("POST", "stub/pay?orderId=" + order);

        TestApp.tab(activity, 1);
        HistoryFragment history = (HistoryFragment) activity.getCurrentTabFragment();
        ListView list = (ListView) TestApp.view(history, R.id.history);
        waitForRows(list, 1, order);
        // The item click gets a freshly built row view and id 0; the details screen is awaited as
        // the top fragment.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        HistoryItemFragment details = TestApp.waitForTop(activity, HistoryItemFragment.class);

        TestApp.click(details, R.id.get_receipt);
        TestApp.waitFor("receipt toast", () ->
                activity.getString(R.string.receipt_was_successfully_sent).equals(ShadowToast.getTextOfLatestToast()));

        // A direct top-up bought in the shop is no auto top-up, so it can be sent again.
        assertEquals("send again shown", View.VISIBLE, TestApp.view(details, R.id.next).getVisibility());
        TestApp.click(details, R.id.next);
        // Send again switches to the Shop tab.
        assertTrue(activity.getCurrentTabFragment() instanceof ShopFragment);
        TestApp.waitForTop(activity, PaymentMethodsFragment.class);
        // Back leads to the number screen the direct order went through, with its number.
        activity.onBackPressed();
        InputMobileNumberFragment number = TestApp.waitForTop(activity, InputMobileNumberFragment.class);
        assertEquals(NUMBER, digits(TestApp.text(number, R.id.phone_number)));
    }

    /** The test's own order.create with the app's session, as CreateOrderRequest sends it. */
    static long placeOrder(String product) {
        // The JSON is built by concatenation, so product and session are inserted unescaped. The
        // session comes from AuthManager, so the order belongs to the account the app is logged
        // into.
        String answer = TestApp.rpc("order.create", "{\"session\":\"" + Singletons.getAuthManager().getSession()
                + "\",\"payment\":\"paypal\",\"products\":[{\"product\":\"" + product + "\",\"msisdn\":\"" + NUMBER
                + "\"}],\"options\":{\"isGift\":false,\"countryCode\":\"DE\",\"termsDateTime\":1}}");
        // The id is taken from the first "orderId=" followed by digits in the raw reply. The reply
        // is the assertion message, so a failure shows what came back.
        Matcher m = Pattern.compile("orderId=(\\d+)").matcher(answer);
        assertTrue(answer, m.find());
        return Long.parseLong(m.group(1));
    }

    /**
     * Once a footer is added the ListView wraps its adapter in a HeaderViewListAdapter, so the
     * wrapped HistoryAdapter is taken out before casting.
     */
    private static HistoryAdapter orders(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (HistoryAdapter) adapter;
    }

    private static void waitForRows(ListView list, int count, long firstOrderId) {
        try {
            // The null check comes first because orders() on a list with no adapter would cast
            // null and fail at getCount.
            TestApp.waitFor(count + " rows from order " + firstOrderId, () -> list.getAdapter() != null
                    && orders(list).getCount() == count && orders(list).getItem(0).getOrderId() == firstOrderId);
        } catch (AssertionError e) {
            // The timeout is rethrown with what the list actually showed: nothing, an empty list,
            // or its count and first order id.
            HistoryAdapter shown = list.getAdapter() == null ? null : orders(list);
            throw new AssertionError(e.getMessage() + "; shown: " + (shown == null ? "nothing"
                    : shown.getCount() + " rows from order " + (shown.getCount() == 0 ? "-" : shown.getItem(0).getOrderId())));
        }
    }

    private static String rowTitle(ListView list, int position) {
        // Builds a new row view for the position from the adapter rather than reading an on-screen
        // child; the title sits in the order_id text view.
        View row = orders(list).getView(position, null, list);
        return ((TextView) row.findViewById(R.id.order_id)).getText().toString();
    }

    private static String digits(String text) {
        // Drops every non-digit, such as spaces or a leading plus, so a formatted number compares
        // equal to NUMBER.
        return text.replaceAll("[^0-9]", "");
    }
}
