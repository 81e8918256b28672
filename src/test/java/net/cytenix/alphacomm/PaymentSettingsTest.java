/*
 * Drives the payment settings screen end to end under Robolectric against the test backend. Each
 * test logs in a fresh account, goes from the third tab to the payment settings fragment and
 * checks its expandable list of three method rows. Row text is read by building each group view
 * through the adapter. It is compared with strings made from string resources and from the
 * backend's own payment list, which paymentList fetches by RPC with the current session. The tests
 * cover adding one method of each kind through the web view flow and deleting one, an add that
 * ends on the error link, and a failed first load followed by a retry.
 */
package net.cytenix.alphacomm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.settings.SettingsItemEnum;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsAdapter;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsFragment;
import net.cytenix.alphacomm.utils.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings → payment settings: stored cards, PayPal agreements and SEPA mandates. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSettingsTest {

    @Test
    public void addsOneOfEachKindAndDeletesOneAsTheStandInHoldsThem() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        PaymentSettingsFragment settings = openPaymentSettings(activity);
        ExpandableListView list = (ExpandableListView) TestApp.view(settings, android.R.id.list);
        // Before any method is stored, each of the three rows shows only its add label.
        waitForRows(list, Arrays.asList(activity.getString(R.string.add_credit_card),
                activity.getString(R.string.add_paypal), activity.getString(R.string.add_sepa)));

        // Each pass opens rows 0, 1 and 2 in turn. The click replaces the settings with a web
        // view, following its redirect completes the add, and a success dialog must appear before
        // the list reloads.
        for (int row = 0; row < 3; row++) {
            groupView(list, row).performClick();
            WebViewFragment page = TestApp.waitForTop(activity, WebViewFragment.class);
            TestApp.followRedirect((WebView) TestApp.view(page, R.id.web_view));
            Dialog added = TestApp.waitForDialog();
            assertEquals(activity.getString(R.string.account_added_message), TestApp.dialogMessage(added));
            added.dismiss();
            // The settings fragment and its list are looked up again rather than reused, so the
            // following checks read the list that is on top after the flow.
            settings = TestApp.waitForTop(activity, PaymentSettingsFragment.class);
            list = (ExpandableListView) TestApp.view(settings, android.R.id.list);
            // The lambda needs an effectively final variable, and list is reassigned in the loop,
            // hence the copy.
            ExpandableListView reloaded = list;
            TestApp.waitFor("list reloaded", () -> reloaded.getExpandableListAdapter().getGroupCount() == 3);
        }
        // The expected titles come from the backend's stored entries: the first card's number, the
        // first agreement's label and the first mandate's account holder.
        JsonObject stored = paymentList();
        String card = stored.getAsJsonArray("creditcard").get(0).getAsJsonObject().get("cardNumber").getAsString();
        String paypal = stored.getAsJsonArray("paypal").get(0).getAsJsonObject().get("label").getAsString();
        String sepa = stored.getAsJsonArray("sepaDirectDebit").get(0).getAsJsonObject().get("accountHolder").getAsString();
        // A stored method's row reads as its method name, one space, then its title, as rows
        // builds it.
        waitForRows(list, Arrays.asList(activity.getString(R.string.payment_method_creditcard) + " " + card,
                activity.getString(R.string.payment_method_paypal) + " " + paypal,
                activity.getString(R.string.payment_method_sepa) + " " + sepa));

        // The edit icon asks first, then the PayPal agreement is deleted at the stand-in. While
        // that runs, its row still expands.
        groupView(list, 1).findViewById(R.id.edit).performClick();
        // The edit icon only opens a confirmation dialog; the delete starts once its positive
        // button is pressed.
        AlertDialog ask = (AlertDialog) TestApp.waitForDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running exactly one main-looper task starts the delete without letting it finish, so the
        // in-progress state can be checked.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(((PaymentSettingsAdapter) list.getExpandableListAdapter()).getGroup(1).isExecuting());
        assertTrue(groupView(list, 1).hasOnClickListeners());
        // Completion is judged by the backend's list rather than the UI; afterwards only the
        // emptied row is expected to show its add label again.
        TestApp.waitFor("PayPal deleted", () -> paymentList().getAsJsonArray("paypal").size() == 0);
        waitForRows(list, Arrays.asList(activity.getString(R.string.payment_method_creditcard) + " " + card,
                activity.getString(R.string.add_paypal),
                activity.getString(R.string.payment_method_sepa) + " " + sepa));
        // The other two methods are left untouched by the delete.
        assertEquals(1, paymentList().getAsJsonArray("creditcard").size());
        assertEquals(1, paymentList().getAsJsonArray("sepaDirectDebit").size());

        // The emptied row adds again.
        groupView(list, 1).performClick();
        TestApp.waitForTop(activity, WebViewFragment.class);
    }

    @Test
    public void anAddThatEndsOnTheErrorPageSaysItFailed() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        PaymentSettingsFragment settings = openPaymentSettings(activity);
        ExpandableListView list = (ExpandableListView) TestApp.view(settings, android.R.id.list);
        // Only the row count is awaited here; the row texts are not compared.
        TestApp.waitFor("rows", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        groupView(list, 0).performClick();
        WebView webView = (WebView) TestApp.view(TestApp.waitForTop(activity, WebViewFragment.class), R.id.web_view);

        // The browser's part: the provider's page ends on the app's error link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "net.cytenix.alphacomm.telekom://checkout/error");
        // The error may appear only after a delay, so the latest dialog is polled until its
        // message matches. The web view must then have been popped back to the settings.
        TestApp.waitFor("the error", () -> activity.getString(R.string.unable_to_add_payment_account)
                .equals(TestApp.dialogMessage(ShadowDialog.getLatestDialog())));
        TestApp.waitForTop(activity, PaymentSettingsFragment.class);
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndRetryLoadsTheList() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        // This control call makes the backend fail the next get.paymentlist call with the given
        // code, so the fragment's first load fails.
        TestApp.control("POST", "stub/failNext?method=get.paymentlist&code=10");
        PaymentSettingsFragment settings = openPaymentSettings(activity);
        View retry = TestApp.view(settings, R.id.no_internet_container);
        TestApp.waitFor("retry view", () -> retry.getVisibility() == View.VISIBLE);

        // The retry loads again, and the test expects this load to succeed: the retry view hides
        // and the three add rows appear.
        retry.findViewById(R.id.try_again_button).performClick();
        TestApp.waitFor("retry view hidden", () -> retry.getVisibility() == View.GONE);
        waitForRows((ExpandableListView) TestApp.view(settings, android.R.id.list),
                Arrays.asList(activity.getString(R.string.add_credit_card),
                        activity.getString(R.string.add_paypal), activity.getString(R.string.add_sepa)));
    }

    private static PaymentSettingsFragment openPaymentSettings(MainActivity activity) {
        // Tab index 2 holds the settings list, and its payment row opens the payment settings
        // fragment.
        TestApp.tab(activity, 2);
        TestApp.settingsRow(activity, SettingsItemEnum.PAYMENT_SETTINGS);
        return TestApp.waitForTop(activity, PaymentSettingsFragment.class);
    }

    private static View groupView(ExpandableListView list, int position) {
        // Builds a fresh, collapsed group view through the adapter, with no view to reuse, so the
        // returned view reflects the adapter's current data.
        return list.getExpandableListAdapter().getGroupView(position, false, null, list);
    }

    /** Each row as shown: the method's name, then its title when it has one. */
    private static List<String> rows(ExpandableListView list) {
        List<String> rows = new ArrayList<>();
        PaymentSettingsAdapter adapter = (PaymentSettingsAdapter) list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = groupView(list, i);
            TextView title = row.findViewById(R.id.payment_title);
            // A hidden title adds nothing, so a row with no stored method shows only its add
            // label. A visible title is joined after one space.
            rows.add(((TextView) row.findViewById(R.id.payment_method_name)).getText()
                    + (title.getVisibility() == View.VISIBLE ? " " + title.getText() : ""));
        }
        return rows;
    }

    private static void waitForRows(ExpandableListView list, List<String> expected) {
        // If waitFor gives up with an AssertionError, comparing once more with assertEquals
        // reports the expected and the actual rows side by side.
        try {
            TestApp.waitFor("rows " + expected, () -> rows(list).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, rows(list));
        }
    }

    private static JsonObject paymentList() {
        // Queries the backend directly with the logged-in session, bypassing the UI. The result
        // object holds one array per method kind.
        String answer = TestApp.rpc("get.paymentlist",
                "{\"session\":\"" + Singletons.getAuthManager().getSession() + "\"}");
        return TestApp.json(answer).getAsJsonObject("result");
    }
}
