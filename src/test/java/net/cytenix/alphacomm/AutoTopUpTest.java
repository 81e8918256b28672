/*
 * Robolectric tests that drive the auto top-up screens of MainActivity from login to the backend
 * record. Each test logs in a fresh account and either seeds top-ups directly through TestApp.rpc
 * with seed or creates one through the form. It then walks the list, details and form fragments
 * and checks both the visible text and what stored or TestApp.account report afterwards. The
 * helpers at the bottom wait for asynchronous loading and build the JSON requests, so every
 * assertion on screen content comes after loadedRows or TestApp.waitForTop has returned.
 */
package net.cytenix.alphacomm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.autopopup.AutoTopUpDetailsFragment;
import net.cytenix.alphacomm.autopopup.AutoTopUpFragment;
import net.cytenix.alphacomm.autopopup.AutoTopUpListFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.settings.SettingsItemEnum;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Auto top-ups: the list, details and delete, create and change. */
@RunWith(RobolectricTestRunner.class)
public class AutoTopUpTest {

    /**
     * The second number shares the country code but not the mobile prefix, so the two seeded rows
     * are told apart by their digits.
     */
    private static final String NUMBER = "+491701234567";
    private static final String OTHER_NUMBER = "+491761234567";

    @Test
    public void theShopsTeaserOpensTheListWithEachNumbersBalanceAndARowOpensItsDetails() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        // Seeded with a day of month of 0, so neither top-up has its calendar option enabled; only
        // the amounts and payment methods differ between the two rows.
        seed(NUMBER, "paypal", 2500, 0);
        seed(OTHER_NUMBER, "sepa-direct-debit", 1500, 0);
        // Tab index 0 is the Shop tab; waiting for ProductChooserFragment makes sure the teaser
        // view is laid out before it is clicked.
        TestApp.tab(activity, 0);
        TestApp.waitForTop(activity, ProductChooserFragment.class);

        activity.findViewById(R.id.auto_topup).performClick();
        AutoTopUpListFragment list = TestApp.waitForTop(activity, AutoTopUpListFragment.class);
        // Rows are expected in seeding order, which is why row 0 is checked against NUMBER and row
        // 1 against OTHER_NUMBER.
        ListView rows = loadedRows(list, 2);
        assertRow(activity, rows.getChildAt(0), NUMBER);
        assertRow(activity, rows.getChildAt(1), OTHER_NUMBER);

        // Clicking the second row, with position and id 1, must open the details of OTHER_NUMBER
        // and not the first one.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AutoTopUpDetailsFragment details = TestApp.waitForTop(activity, AutoTopUpDetailsFragment.class);
        // Only digits are compared, because the details screen may format the number with spaces
        // or other separators.
        assertEquals(digits(OTHER_NUMBER), Utils.replaceAllNonDigit(TestApp.text(details, R.id.phone_number)));
    }

    @Test
    public void leavingTheListWhileItLoadsThenTheTeaserShowsOneList() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        seed(NUMBER, "paypal", 2500, 0);
        // Settings → auto top-up, and the Shop tab is tapped before the list has its answer.
        ListView menu = activity.getCurrentTabFragment().getView().findViewById(android.R.id.list);
        // The settings row is obtained from the adapter with a null convertView and clicked
        // directly, which opens the list without waiting for it to load.
        menu.getAdapter().getView(SettingsItemEnum.AUTO_TOP_UP.ordinal(), null, menu).performClick();
        // Switching tabs at once leaves the first list's request pending while the Shop tab is
        // shown.
        TestApp.tab(activity, 0);
        TestApp.waitForTop(activity, ProductChooserFragment.class);

        activity.findViewById(R.id.auto_topup).performClick();
        loadedRows(TestApp.waitForTop(activity, AutoTopUpListFragment.class), 1);
        // A back stack count of 1 shows that only one list fragment sits on the tab's child stack,
        // not the first list as well as the teaser's.
        assertEquals(1, activity.getCurrentTabFragment().getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void detailsShowTheSettingsAndRemoveDeletesAfterAsking() {
        MainActivity activity = TestApp.start();
        String email = TestApp.logInNewAccount(activity);
        // Seeded with day 15, so the calendar option is enabled and the details screen shows the
        // day line checked below.
        seed(NUMBER, "paypal", 2500, 15);
        ListView rows = loadedRows(openListFromSettings(activity), 1);

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AutoTopUpDetailsFragment details = TestApp.waitForTop(activity, AutoTopUpDetailsFragment.class);
        assertEquals(digits(NUMBER), Utils.replaceAllNonDigit(TestApp.text(details, R.id.phone_number)));
        assertEquals(PaymentMethodUtils.getPaymentMethodTitle(activity, "paypal"),
                TestApp.text(details, R.id.payment_method_name));
        // The seeded 2500 cents are shown as the whole-euro amount 25 through euros, which formats
        // an int.
        assertEquals(activity.getString(R.string.frm_when_we_will_charge_your_credit, euros(activity, 25)),
                TestApp.text(details, R.id.amount_text));
        assertEquals(activity.getString(R.string.frm_once_the_credit_less_than, euros(activity, 5)),
                TestApp.text(details, R.id.once_the_credit_less_than));
        // The seed always sends mrcCharging false, so the plan-due section is hidden.
        assertEquals(View.GONE, TestApp.view(details, R.id.when_plan_is_due_container).getVisibility());
        assertEquals(activity.getString(R.string.frm_on_day_of_month, 15), TestApp.text(details, R.id.day_of_month));

        TestApp.click(details, R.id.remove);
        Dialog dialog = TestApp.waitForDialog();
        assertEquals(activity.getString(R.string.delete_autotopup_message), TestApp.dialogMessage(dialog));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitForTop(activity, AutoTopUpListFragment.class);
        assertEquals(activity.getString(R.string.autotopup_deleted), ShadowToast.getTextOfLatestToast());
        // The account's autoTopUps array must be empty afterwards, checked through its JSON string
        // form.
        assertEquals("[]", TestApp.account(email).get("autoTopUps").toString());
    }

    @Test
    public void createsWithAStoredCardAfterANumberMistakeAndChangesTheConditions() {
        MainActivity activity = TestApp.start();
        String email = TestApp.logInNewAccount(activity);
        AutoTopUpListFragment list = openListFromSettings(activity);
        TestApp.click(list, R.id.add_auto_top_up);
        AutoTopUpFragment form = TestApp.waitForTop(activity, AutoTopUpFragment.class);
        Spinner methods = (Spinner) TestApp.view(form, R.id.payment_method);
        // The spinner is filled asynchronously; selecting a method before it has entries would
        // have nothing to pick.
        TestApp.waitFor("payment methods", () -> methods.getCount() > 0);

        // No number yet: the field says so and nothing is sent.
        TestApp.type(form, R.id.amount_text, "20");
        TestApp.click(form, R.id.submit);
        // Submitting with an amount but no number puts the incorrect-phone error, formatted with
        // the region DE, on the phone field.
        assertEquals(activity.getString(R.string.incorrect_phone, "DE"),
                String.valueOf(((EditText) TestApp.view(form, R.id.phone_number)).getError()));
        // The form stays on top and nothing is stored, so validation fails before any request is
        // made.
        assertTrue(TestApp.top(activity) instanceof AutoTopUpFragment);
        assertEquals("[]", TestApp.account(email).get("autoTopUps").toString());

        // A national-format number with a space; the later stored(NUMBER) lookup shows it is saved
        // in its international form +491701234567.
        TestApp.type(form, R.id.phone_number, "0170 1234567");
        ((CheckBox) TestApp.view(form, R.id.plan_is_due)).setChecked(true);
        ((CheckBox) TestApp.view(form, R.id.day_of_month_enabled)).setChecked(true);
        ((Spinner) TestApp.view(form, R.id.day_of_month_spinner)).setSelection(9);
        // The card method is chosen by title prefix because spinner entries may carry more text
        // after the title.
        select(methods, PaymentMethodUtils.getPaymentMethodTitle(activity, "creditcard"));
        TestApp.click(form, R.id.submit);

        // No card is stored yet: the add page opens first, and its new card is the payment alias.
        WebViewFragment page = TestApp.waitForTop(activity, WebViewFragment.class);
        // Plays the browser for the card-adding page; the returned redirect URL carries the new
        // card's aliasId query parameter.
        String redirect = TestApp.followRedirect((WebView) TestApp.view(page, R.id.web_view));
        AutoTopUpDetailsFragment result = TestApp.waitForTop(activity, AutoTopUpDetailsFragment.class);
        // After a create, the details screen's submit button reads go to home instead of offering
        // a change.
        assertEquals(activity.getString(R.string.go_to_home), TestApp.text(result, R.id.submit));
        assertEquals(activity.getString(R.string.frm_when_we_will_charge_your_credit, euros(activity, 20)),
                TestApp.text(result, R.id.amount_text));
        // Spinner position 9 shows up as day 10, so the day spinner's positions start at day 1.
        assertEquals(activity.getString(R.string.frm_on_day_of_month, 10), TestApp.text(result, R.id.day_of_month));
        JsonObject saved = stored(NUMBER);
        assertEquals("creditcard", saved.get("payment").getAsString());
        // The aliasId from the redirect, parsed as a long, must be the alias stored with the
        // top-up, showing that the new card is linked to it.
        assertEquals(Long.parseLong(Uri.parse(redirect).getQueryParameter("aliasId")),
                saved.get("paymentAlias").getAsLong());
        // The typed 20 euros are stored as 2000 cents.
        assertEquals(2000, saved.get("amount").getAsLong());
        // The checked plan-due box is stored as the mrcCharging event.
        assertTrue(saved.getAsJsonObject("events").get("mrcCharging").getAsBoolean());

        TestApp.click(result, R.id.submit);
        ListView rows = loadedRows(TestApp.waitForTop(activity, AutoTopUpListFragment.class), 1);

        // Change: only the conditions can change (autotopup.update carries no more); drop the plan one.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // On a listed top-up the details' submit button opens the form in edit mode.
        TestApp.click(TestApp.waitForTop(activity, AutoTopUpDetailsFragment.class), R.id.submit);
        AutoTopUpFragment edit = TestApp.waitForTop(activity, AutoTopUpFragment.class);
        // The edit form is prefilled with the stored amount, 2000 cents back as 20.
        assertEquals("20", TestApp.text(edit, R.id.amount_text));
        // Number, amount and payment method are disabled in edit mode; only the conditions stay
        // editable.
        assertFalse(TestApp.view(edit, R.id.phone_number).isEnabled());
        assertFalse(TestApp.view(edit, R.id.amount_text).isEnabled());
        assertFalse(TestApp.view(edit, R.id.payment_method).isEnabled());
        TestApp.waitFor("payment methods", () -> ((Spinner) TestApp.view(edit, R.id.payment_method)).getCount() > 0);
        ((CheckBox) TestApp.view(edit, R.id.plan_is_due)).setChecked(false);
        TestApp.click(edit, R.id.submit);

        result = TestApp.waitForTop(activity, AutoTopUpDetailsFragment.class);
        assertEquals(View.GONE, TestApp.view(result, R.id.when_plan_is_due_container).getVisibility());
        // Unchecking plan-due and submitting stores mrcCharging as false.
        assertFalse(stored(NUMBER).getAsJsonObject("events").get("mrcCharging").getAsBoolean());
        TestApp.click(result, R.id.submit);
        TestApp.waitForTop(activity, AutoTopUpListFragment.class);
    }

    // ---------------------------------------------------------------- helpers

    /** Settings tab → "auto top-up" row. */
    private static AutoTopUpListFragment openListFromSettings(MainActivity activity) {
        // Tab index 2 is the Settings tab.
        TestApp.tab(activity, 2);
        TestApp.settingsRow(activity, SettingsItemEnum.AUTO_TOP_UP);
        return TestApp.waitForTop(activity, AutoTopUpListFragment.class);
    }

    /** The list once its rows are shown and each has loaded its own settings and balance. */
    private static ListView loadedRows(AutoTopUpListFragment list, int count) {
        // The list's visible child views are checked, so count must fit on screen; getChildCount
        // counts only laid-out rows.
        ListView rows = (ListView) TestApp.view(list, android.R.id.list);
        TestApp.waitFor(count + " rows loaded", () -> {
            if (rows.getChildCount() != count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                // A row's update view becomes visible only once that row has finished loading, so
                // it serves as the signal that loading is done.
                if (rows.getChildAt(i).findViewById(R.id.update).getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
        return rows;
    }

    private static void assertRow(MainActivity activity, View row, String msisdn) {
        assertEquals(digits(msisdn), Utils.replaceAllNonDigit(text(row, R.id.phone_number)));
        // The stored balance is in cents; BigDecimal.valueOf with scale 2 turns, for example, 1234
        // into 12.34 before it is formatted like the row does.
        BigDecimal balance = BigDecimal.valueOf(stored(msisdn).get("balance").getAsLong(), 2);
        assertEquals(activity.getString(R.string.frm_your_balance, ValuesFormatter.formatMoney(activity, balance)),
                text(row, R.id.balance));
    }

    /** Picks the spinner's entry that starts with the given title. */
    private static void select(Spinner spinner, String title) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // startsWith tolerates text after the title; the first matching entry wins, and no
            // match fails the test with the adapter named.
            if (spinner.getItemAtPosition(i).toString().startsWith(title)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + title + " in " + spinner.getAdapter());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String digits(String msisdn) {
        return Utils.replaceAllNonDigit(msisdn);
    }

    private static String euros(MainActivity activity, int euros) {
        // Formats a whole-euro amount, such as 25 for a stored 2500 cents, the way the screens
        // show it.
        return ValuesFormatter.formatMoneyInt(activity, euros).toString();
    }

    /** An auto top-up of the logged-in account, set up through the stand-in; dom 0 = no day of the month. */
    private static void seed(String msisdn, String payment, long cents, int dom) {
        // lowBalance is always true and mrcCharging always false; the calendar is enabled only for
        // dom above 0, so dom 15 gives "enabled":true,"dom":15 and dom 0 gives
        // "enabled":false,"dom":0.
        String events = "{\"lowBalance\":true,\"mrcCharging\":false,\"calendar\":{\"options\":{\"enabled\":"
                + (dom > 0) + ",\"dom\":" + dom + "}}}";
        // The request uses the current session from the auth manager, so it must be called after
        // login; paymentAlias 0 links no stored card.
        String answer = TestApp.rpc("autotopup.create", "{\"session\":\"" + Singletons.getAuthManager().getSession()
                + "\",\"msisdn\":\"" + msisdn + "\",\"payment\":\"" + payment + "\",\"amount\":" + cents
                + ",\"options\":{\"paymentAlias\":0},\"events\":" + events + "}");
        // The raw answer is the failure message, so a rejected create shows the backend's reply.
        assertTrue(answer, answer.contains("\"result\":true"));
    }

    /** What the stand-in holds for one number of the logged-in account (with its balance). */
    private static JsonObject stored(String msisdn) {
        String answer = TestApp.rpc("autotopup.get", "{\"session\":\"" + Singletons.getAuthManager().getSession()
                + "\",\"msisdn\":\"" + msisdn + "\"}");
        // Returns the result object of the answer, which the assertions read for balance, payment,
        // paymentAlias, amount and events.
        return TestApp.json(answer).getAsJsonObject("result");
    }
}
