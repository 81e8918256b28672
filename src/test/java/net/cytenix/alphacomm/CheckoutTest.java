/*
 * Robolectric tests of the checkout path in the Shop tab, from the payment method list through the
 * method's fields screen to the order overview and order creation. TestApp helpers reach the
 * payment method list for either a guest email or a logged-in user, then each test picks one
 * method and follows where it leads. Methods without fields go straight to OrderDetailsFragment,
 * while methods with required fields show PaymentMethodFieldsFragment first, and card and
 * agreement methods for a logged-in user open a WebViewFragment page whose redirect is followed.
 * Assertions read the order held by each fragment through TestApp.order and the account or last
 * order that TestApp reports.
 */
package net.cytenix.alphacomm;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.shop.payment.ChooseCountryFragment;
import net.cytenix.alphacomm.shop.payment.CountriesAdapter;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.view.CheckableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout: payment method, its fields, the order overview and the country of
 * residence, each reached from MainActivity through the Shop tab's steps.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Test
    public void requiredFieldsOfTheChosenMethodDecideTheNextScreen() {
        MainActivity activity = TestApp.start();
        // Passing a new unique email reaches the list as a guest; each test gets its own address
        // so orders do not mix.
        ListView list = TestApp.toPaymentMethods(activity, TestApp.uniqueEmail());
        // Method names are read from PaymentMethodDto items, so the order checked next is the
        // adapter's order.
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((PaymentMethodDto) list.getAdapter().getItem(i)).getName();
        }
        assertArrayEquals(new String[] {"paypal", "creditcard", "sepa-direct-debit", "ideal", "sofort", "banktransfer", "giropay"}, names);
        // Some methods cost something, so each row gives its cost.
        assertEquals(activity.getString(R.string.payment_method_sofort) + " (" + ValuesFormatter.formatMoney(activity,
                new BigDecimal("0.25")) + ")", rowTitle(list, "sofort"));

        // sofort needs no fields: straight to the overview, with no payment params
        TestApp.choosePaymentMethod(list, "sofort");
        Fragment overview = TestApp.waitForTop(activity, OrderDetailsFragment.class);
        // A method without fields puts an empty params map on the order.
        assertTrue(TestApp.order(overview).getPaymentMethodParams().isEmpty());

        // iDEAL needs a bank: the banks are loaded and the fields screen offers them after a prompt
        activity.onBackPressed();
        TestApp.choosePaymentMethod(TestApp.paymentMethods(activity), "ideal");
        Fragment fields = TestApp.waitForTop(activity, PaymentMethodFieldsFragment.class);
        Spinner bank = (Spinner) TestApp.view(fields, R.id.bank);
        assertEquals(View.VISIBLE, bank.getVisibility());
        // The bank-choice method loads five banks into the bank spinner, and the name fields are
        // hidden for it.
        assertEquals(5, bank.getAdapter().getCount());
        assertEquals("ING", bank.getAdapter().getItem(2).toString());
        assertEquals(View.GONE, TestApp.view(fields, R.id.first_name).getVisibility());
    }

    @Test
    public void loggedInUsersCardAndPayPalAreCreatedOnTheirPagesAndTheCardIsReused() {
        MainActivity activity = TestApp.start();
        String email = TestApp.logInNewAccount(activity);
        // After login the Shop tab is selected again, so the helper below can start from the
        // product chooser.
        TestApp.tab(activity, 0);

        // no card yet: the stand-in's add page, whose redirect carries the new card's alias
        TestApp.choosePaymentMethod(TestApp.toPaymentMethods(activity, null), "creditcard");
        String redirect = followAddPage(activity);
        Fragment overview = TestApp.waitForTop(activity, OrderDetailsFragment.class);
        String aliasId = TestApp.order(overview).getPaymentMethodParams().get("aliasId");
        // The aliasId on the order must be exactly the query value at the end of the redirect.
        assertTrue(redirect, redirect.endsWith("?aliasId=" + aliasId));
        // One card exists on the account after the add page has been followed.
        assertEquals(1, TestApp.account(email).get("cards").getAsInt());

        // the stored card is fetched the next time, with no page in between
        activity.onBackPressed();
        TestApp.choosePaymentMethod(TestApp.paymentMethods(activity), "creditcard");
        overview = TestApp.waitForTop(activity, OrderDetailsFragment.class);
        // The second choice reuses the stored alias without opening a page, and the card count
        // stays at 1.
        assertEquals(aliasId, TestApp.order(overview).getPaymentMethodParams().get("aliasId"));
        assertEquals(1, TestApp.account(email).get("cards").getAsInt());

        // PayPal: the agreement is made on its page, without asking for fields
        activity.onBackPressed();
        TestApp.choosePaymentMethod(TestApp.paymentMethods(activity), "paypal");
        // The agreement method also goes through an add page; its redirect carries a paypalId
        // instead of an aliasId.
        redirect = followAddPage(activity);
        overview = TestApp.waitForTop(activity, OrderDetailsFragment.class);
        String paypalId = TestApp.order(overview).getPaymentMethodParams().get("paypalId");
        assertTrue(redirect, redirect.endsWith("?paypalId=" + paypalId));
        assertEquals(1, TestApp.account(email).get("paypal").getAsInt());
    }

    @Test
    public void filledFieldsGoIntoThePaymentParamsAndAnEmptyOneShowsItsError() {
        MainActivity activity = TestApp.start();
        // The direct-debit method requires name and address fields but no bank, so the bank
        // spinner is hidden.
        TestApp.choosePaymentMethod(TestApp.toPaymentMethods(activity, TestApp.uniqueEmail()), "sepa-direct-debit");
        Fragment fields = TestApp.waitForTop(activity, PaymentMethodFieldsFragment.class);
        assertEquals(View.GONE, TestApp.view(fields, R.id.bank).getVisibility());

        TestApp.type(fields, R.id.last_name, "Muster");
        TestApp.type(fields, R.id.street, "Hauptstraße");
        TestApp.type(fields, R.id.house_number, "12a");
        TestApp.type(fields, R.id.post_code, "10115");
        TestApp.type(fields, R.id.city, "Berlin");
        // Every field except first name is filled, so only first name must report an error.
        TestApp.click(fields, R.id.next);
        assertEquals(activity.getString(R.string.empty), ((EditText) TestApp.view(fields, R.id.first_name)).getError());
        assertNull(((EditText) TestApp.view(fields, R.id.last_name)).getError());
        // The fields screen stays on top while a required field is empty.
        assertTrue(TestApp.top(activity) instanceof PaymentMethodFieldsFragment);

        TestApp.type(fields, R.id.first_name, "Erika");
        TestApp.click(fields, R.id.next);
        Fragment overview = TestApp.waitForTop(activity, OrderDetailsFragment.class);
        Map<String, String> expected = new HashMap<>();
        expected.put("firstname", "Erika");
        expected.put("lastname", "Muster");
        expected.put("street", "Hauptstraße");
        expected.put("number", "12a");
        expected.put("zipcode", "10115");
        expected.put("city", "Berlin");
        // Field ids map to param keys, for example house_number to number and post_code to
        // zipcode; the map holds exactly these six entries.
        assertEquals(expected, TestApp.order(overview).getPaymentMethodParams());
    }

    @Test
    public void giropayFieldsPickGenderAndBirthdayAndTheCountryRewritesThePhonePrefix() {
        MainActivity activity = TestApp.start();
        TestApp.choosePaymentMethod(TestApp.toPaymentMethods(activity, TestApp.uniqueEmail()), "giropay");
        Fragment fields = TestApp.waitForTop(activity, PaymentMethodFieldsFragment.class);

        ((Spinner) TestApp.view(fields, R.id.gender)).setSelection(1);
        TestApp.type(fields, R.id.first_name, "Erika");
        TestApp.type(fields, R.id.last_name, "Muster");
        TestApp.click(fields, R.id.birthday);
        DatePickerDialog picker = (DatePickerDialog) TestApp.waitForDialog();
        // Calendar months are zero-based, so MAY with day 17 is sent as 1990-05-17.
        picker.updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback run before the next field is used.
        TestApp.idle();

        // choosing a country writes its prefix into the number, and another one rewrites it
        select(fields, "NL");
        assertEquals("+31", TestApp.text(fields, R.id.msisdn));
        TestApp.type(fields, R.id.msisdn, "+31612345678");
        // Switching to BE replaces only the prefix, so +31612345678 becomes +32612345678.
        select(fields, "BE");
        assertEquals("+32612345678", TestApp.text(fields, R.id.msisdn));

        TestApp.click(fields, R.id.next);
        Map<String, String> params = TestApp.order(TestApp.waitForTop(activity, OrderDetailsFragment.class)).getPaymentMethodParams();
        assertEquals("female", params.get("gender"));
        assertEquals("1990-05-17", params.get("birthday"));
        // The chosen country code, not the first one, goes into the params.
        assertEquals("BE", params.get("countrycode"));
        assertEquals("+32612345678", params.get("msisdn"));
        assertEquals("Erika", params.get("firstname"));
    }

    @Test
    public void overviewShowsTheOrderAndSubmitCreatesItAtTheBackend() {
        MainActivity activity = TestApp.start();
        String email = TestApp.uniqueEmail();
        TestApp.choosePaymentMethod(TestApp.toPaymentMethods(activity, email), "sofort");
        Fragment overview = TestApp.waitForTop(activity, OrderDetailsFragment.class);

        // The overview texts come from the product picked by the TestApp checkout helper; the sum
        // adds the 15.00 price and the 0.25 service cost to 15.25.
        assertEquals("Telekom Aufladung 15 €", TestApp.text(overview, R.id.product_title_text));
        assertEquals("€15.00", TestApp.text(overview, R.id.product_price));
        assertEquals(activity.getString(R.string.payment_method_sofort), TestApp.text(overview, R.id.payment_method_name));
        assertEquals("€15.25", TestApp.text(overview, R.id.sum));
        assertEquals("+49 151 12345678", TestApp.text(overview, R.id.phone_number));
        assertEquals("€0.25", TestApp.text(overview, R.id.service_costs_price));

        // the terms link opens the terms page
        TestApp.click(overview, R.id.privacy_container);
        WebViewFragment terms = TestApp.waitForTop(activity, WebViewFragment.class);
        // The shadow WebView's last loaded URL shows that the terms page opened.
        assertTrue(shadowOf((WebView) TestApp.view(terms, R.id.web_view)).getLastLoadedUrl().startsWith("https://shop.example/about/terms-of-use/"));
        activity.onBackPressed();
        overview = TestApp.waitForTop(activity, OrderDetailsFragment.class);

        // accepting the terms enables submit; the gift box marks the order as a gift
        assertFalse(TestApp.view(overview, R.id.next).isEnabled());
        TestApp.click(overview, R.id.terms_of_use);
        assertTrue(TestApp.view(overview, R.id.next).isEnabled());
        // The gift box is ticked before submitting so the created order has isGift true.
        TestApp.click(overview, R.id.send_gift_checkbox);
        TestApp.click(overview, R.id.next);

        TestApp.waitForTop(activity, PaymentFragment.class);
        JsonObject created = TestApp.lastOrder(email);
        assertEquals("sofort", created.getAsJsonObject("paymentMethod").get("name").getAsString());
        assertEquals("telekom-15", created.getAsJsonArray("products").get(0).getAsJsonObject().get("product").getAsString());
        assertTrue(created.get("isGift").getAsBoolean());
        // The order amount is in cents: 15.25 becomes 1525.
        assertEquals(1525, created.get("amount").getAsLong());
    }

    @Test
    public void chosenCountryOfResidenceComesBackToTheOverviewAndTheOrder() {
        MainActivity activity = TestApp.start();
        TestApp.choosePaymentMethod(TestApp.toPaymentMethods(activity, TestApp.uniqueEmail()), "sofort");
        Fragment overview = TestApp.waitForTop(activity, OrderDetailsFragment.class);

        TestApp.click(overview, R.id.country_container);
        Fragment chooser = TestApp.waitForTop(activity, ChooseCountryFragment.class);
        ListView countries = (ListView) TestApp.view(chooser, android.R.id.list);
        // The chooser's title and its preselected country both follow the default Locale.
        assertEquals(activity.getString(R.string.choose_country_law, Locale.getDefault().getDisplayCountry()), TestApp.text(chooser, R.id.title));
        CountriesAdapter adapter = (CountriesAdapter) countries.getAdapter();
        assertEquals(Locale.getDefault().getCountry(), adapter.getSelected().getCountry());
        // The view built for the selected index is a CheckableRow that is checked, while the NL
        // row below is not.
        assertTrue(((CheckableRow) adapter.getView(adapter.getSelectedIndex(), null, countries)).isChecked());
        int netherlands = indexOf(countries, "NL");
        CheckableRow row = (CheckableRow) adapter.getView(netherlands, null, countries);
        assertFalse(row.isChecked());
        // The click passes the row, its position and the adapter's item id, as a real list tap
        // would.
        countries.performItemClick(row, netherlands, adapter.getItemId(netherlands));

        overview = TestApp.waitForTop(activity, OrderDetailsFragment.class);
        // The expected name is the display name of NL in the default locale.
        String netherlandsName = new Locale("", "NL").getDisplayCountry();
        assertEquals(activity.getString(R.string.frm_confirm_my_residence, netherlandsName), TestApp.text(overview, R.id.country));

        TestApp.click(overview, R.id.terms_of_use);
        TestApp.click(overview, R.id.next);
        Fragment payment = TestApp.waitForTop(activity, PaymentFragment.class);
        // The country chosen on the overview goes with the order to the payment screen.
        assertEquals("NL", TestApp.order(payment).getCountryCode());
    }

    /** Plays the browser on the stand-in's add page that is on top; returns its redirect. */
    private static String followAddPage(MainActivity activity) {
        WebViewFragment page = TestApp.waitForTop(activity, WebViewFragment.class);
        // Blocks until the page is on top, then plays its redirect.
        return TestApp.followRedirect((WebView) TestApp.view(page, R.id.web_view));
    }

    private static void select(Fragment fields, String country) {
        Spinner spinner = (Spinner) TestApp.view(fields, R.id.country);
        // Selection is by country code; idle lets the spinner's listener rewrite the phone prefix
        // before the caller reads it.
        spinner.setSelection(indexOf(spinner, country));
        TestApp.idle();
    }

    /** The row of a country in a list of CountriesAdapter's locales. */
    private static int indexOf(AdapterView<?> countries, String country) {
        for (int i = 0; i < countries.getCount(); i++) {
            // Items are Locale objects, compared by their country code; a missing code fails the
            // test.
            if (country.equals(((Locale) countries.getItemAtPosition(i)).getCountry())) {
                return i;
            }
        }
        throw new AssertionError("no country " + country);
    }

    private static String rowTitle(ListView list, String method) {
        // Builds the row view for the method's position with a null convertView and reads its name
        // text, which includes any cost suffix.
        View row = list.getAdapter().getView(TestApp.paymentMethodPosition(list.getAdapter(), method), null, list);
        return ((TextView) row.findViewById(R.id.payment_method_name)).getText().toString();
    }
}
