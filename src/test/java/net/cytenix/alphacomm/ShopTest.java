/*
 * Exercises the shop tab's purchase flow under Robolectric against the test backend, whose
 * behaviour some tests change through control calls. Tests walk from the product chooser to the
 * number screen, then on to the e-mail screen and the payment methods. Along the way they check
 * amount limits, number confirmation, the contact and recent-number choosers, and guest and
 * password login. TestApp supplies navigation, typing and waiting. The nested Contacts provider
 * serves one contact for the picker, and chooseFromList taps an entry of a list dialog. placeOrder
 * creates an order by RPC so the account has a recent number, and money formats whole amounts as
 * the app shows them.
 */
package net.cytenix.alphacomm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.shop.input.InputEmailFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.view.NoInternetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Shop tab: browse, choose an amount, enter the number and the e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The number as the tests expect it stored in the order, whether it was typed as
     * TestApp.NUMBER, taken from a contact or picked from history.
     */
    private static final String NUMBER_E164 = "+4915112345678";

    @Test
    public void aFailedLoadOffersRetryAndABannerTapAsksBeforeOpeningItsLink() {
        // The providers call is set to fail before the activity starts, so its first load fails:
        // nothing is on top and the retry view shows.
        TestApp.control("POST", "stub/failNext?method=get.providers&code=500");
        MainActivity activity = TestApp.start();
        NoInternetView noInternet = activity.findViewById(R.id.no_internet_container);
        TestApp.waitFor("the retry view", () -> noInternet.getVisibility() == View.VISIBLE);
        assertNull(TestApp.top(activity));

        // The retry loads the providers again and the product chooser appears, hiding the retry
        // view.
        activity.findViewById(R.id.try_again_button).performClick();
        TestApp.waitForTop(activity, ProductChooserFragment.class);
        assertEquals(View.GONE, noInternet.getVisibility());

        ViewPager banners = activity.findViewById(R.id.view_pager_banner);
        TestApp.waitFor("the banners", () -> banners.getAdapter() != null);
        // The backend serves two banners. Tapping the first only asks for confirmation, and no
        // activity starts until it is confirmed.
        assertEquals(2, banners.getAdapter().getCount());
        banners.getChildAt(0).performClick();
        Dialog dialog = TestApp.waitForDialog();
        assertEquals(activity.getString(R.string.open_link_message), TestApp.dialogMessage(dialog));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, idling lets the view intent start; its data is the banner's
        // link.
        TestApp.idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.telekom.de/prepaid", link.getDataString());
    }

    @Test
    public void severalProvidersAreListedFirstAndATappedOneOpensItsProducts() {
        // The extra provider stays on for the whole test, and the finally block turns it off so
        // later tests see the default data.
        TestApp.control("POST", "stub/extraProvider?on=true");
        try {
            MainActivity activity = TestApp.start();
            Fragment chooser = TestApp.waitForTop(activity, ProviderChooserFragment.class);
            RecyclerView list = (RecyclerView) TestApp.view(chooser, R.id.recycler_view);
            TestApp.waitFor("both providers listed", () -> list.getChildCount() == 2);
            // the second provider's image is empty, so its row shows its title
            TextView title = list.getChildAt(1).findViewById(R.id.title);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals("Congstar", title.getText().toString());

            list.getChildAt(1).performClick();
            ProductChooserFragment products = TestApp.waitForTop(activity, ProductChooserFragment.class);
            // The product chooser receives the tapped provider and a false single-brand flag in
            // its arguments, and the toolbar shows the provider's title.
            assertEquals("congstar", ((ProviderDto) products.getArguments().getParcelable("provider")).getName());
            assertFalse(products.getArguments().getBoolean("is_single_brand_app"));
            assertEquals("Congstar", activity.getToolbarTitle().toString());
            assertEquals(4, ((LinearLayout) activity.findViewById(R.id.products)).getChildCount());

            // Its custom amount category has only a friendly name, which makes the title.
            ((EditText) activity.findViewById(R.id.amount_text)).setText("20");
            // Idling lets the amount watcher run, so the apply button reflects the new text before
            // it is clicked.
            TestApp.idle();
            activity.findViewById(R.id.apply_amount_button).performClick();
            Fragment number = TestApp.waitForTop(activity, InputMobileNumberFragment.class);
            assertEquals("Congstar Aufladung " + money(activity, 20), TestApp.text(number, R.id.product_title_text));
        } finally {
            TestApp.control("POST", "stub/extraProvider?on=false");
        }
    }

    @Test
    public void aProductButtonOrACustomAmountInTheRangeOpensTheNumberScreen() {
        MainActivity activity = TestApp.start();
        TestApp.waitForTop(activity, ProductChooserFragment.class);
        ((LinearLayout) activity.findViewById(R.id.products)).getChildAt(1).performClick();
        Fragment number = TestApp.waitForTop(activity, InputMobileNumberFragment.class);
        assertEquals("Telekom Aufladung 25 €", TestApp.text(number, R.id.product_title_text));
        activity.onBackPressed();
        TestApp.waitForTop(activity, ProductChooserFragment.class);

        EditText amount = activity.findViewById(R.id.amount_text);
        // An amount of 200 leaves the apply button disabled. The keyboard's done action still
        // validates it and shows the range dialog, whose message is filled with 200 followed by 5,
        // 150 and 1.
        amount.setText("200");
        TestApp.idle();
        assertFalse(activity.findViewById(R.id.apply_amount_button).isEnabled());
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Dialog dialog = TestApp.waitForDialog();
        assertEquals(activity.getString(R.string.frm_incorrect_amount_value, money(activity, 200),
                money(activity, 5), money(activity, 150), money(activity, 1)), TestApp.dialogMessage(dialog));
        dialog.dismiss();
        // Dismissing the dialog leaves the chooser on top with nothing opened.
        assertTrue(TestApp.top(activity) instanceof ProductChooserFragment);

        amount.setText("20");
        TestApp.idle();
        activity.findViewById(R.id.apply_amount_button).performClick();
        number = TestApp.waitForTop(activity, InputMobileNumberFragment.class);
        // A custom amount of 20 appears as the formatted price on the number screen.
        assertEquals(ValuesFormatter.formatMoney(activity, new BigDecimal(20)).toString(),
                TestApp.text(number, R.id.product_price));
    }

    @Test
    public void aTypedNumberMustBeConfirmedBeforeTheEmailScreen() {
        MainActivity activity = TestApp.start();
        Fragment number = TestApp.openNumberScreen(activity);
        TestApp.type(number, R.id.phone_number, TestApp.NUMBER);
        // The confirmation differs in its last digit, so it gets the mismatch error and next stays
        // disabled.
        TestApp.type(number, R.id.phone_number_confirm, "015112345679");
        assertEquals(activity.getString(R.string.numbers_not_same),
                String.valueOf(((EditText) TestApp.view(number, R.id.phone_number_confirm)).getError()));
        assertFalse(TestApp.view(number, R.id.next).isEnabled());

        // Away and back: the typed number still needs its confirmation, and the fields keep one
        // set of watchers.
        int watchers = shadowOf((EditText) TestApp.view(number, R.id.phone_number)).getWatchers().size();
        // Runs a full stop and restart, then a bare pause and resume, on the activity controller.
        TestApp.controller.pause().stop().restart().start().resume();
        TestApp.controller.pause().resume();
        TestApp.idle();
        assertEquals(View.VISIBLE, TestApp.view(number, R.id.phone_number_confirm).getVisibility());
        assertFalse(TestApp.view(number, R.id.next).isEnabled());
        assertEquals(watchers, shadowOf((EditText) TestApp.view(number, R.id.phone_number)).getWatchers().size());

        // A matching confirmation clears the error, and next then opens the e-mail screen with the
        // number stored in E.164 form.
        TestApp.type(number, R.id.phone_number_confirm, TestApp.NUMBER);
        assertNull(((EditText) TestApp.view(number, R.id.phone_number_confirm)).getError());
        TestApp.click(number, R.id.next);
        InputEmailFragment email = TestApp.waitForTop(activity, InputEmailFragment.class);
        assertEquals(NUMBER_E164, TestApp.order(email).getPhoneNumber());
    }

    @Test
    public void aContactWithSeveralNumbersOffersThemToChooseFrom() {
        // Registers the Contacts provider under the contacts authority, so the app's contact
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity activity = TestApp.start();
        Fragment number = TestApp.openNumberScreen(activity);
        TestApp.click(number, R.id.contacts_button);
        // The contacts button first requests READ_CONTACTS. The test grants it and feeds the grant
        // back to the activity, which then starts the contact picker.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        TestApp.idle();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // Returning contact 7 leads the app to query that contact's phone numbers; with two of
        // them it offers a chooser, and entry 1 is the mobile one.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        chooseFromList(1);

        // A number taken from contacts needs no confirmation field.
        assertEquals(View.GONE, TestApp.view(number, R.id.phone_number_confirm).getVisibility());
        TestApp.click(number, R.id.next);
        InputEmailFragment email = TestApp.waitForTop(activity, InputEmailFragment.class);
        assertEquals(NUMBER_E164, TestApp.order(email).getPhoneNumber());
    }

    @Test
    public void aLoggedInUserPicksARecentNumberAndGoesStraightToPayment() {
        MainActivity activity = TestApp.start();
        String email = TestApp.logInNewAccount(activity);
        // The order is placed by RPC before the number screen opens, so the screen has a recent
        // number to offer.
        placeOrder(email, NUMBER_E164);
        TestApp.tab(activity, 0);
        Fragment number = TestApp.openNumberScreen(activity);
        TestApp.waitFor("the recent numbers", () -> activity.getString(R.string.already_charged_phone_numbers)
                .equals(TestApp.text(number, R.id.phone_history_label)));

        // Tapping the history opens a list chooser. For this logged-in user, next then goes
        // straight to the payment methods and skips the e-mail screen.
        TestApp.click(number, R.id.phone_history_container);
        chooseFromList(0);
        TestApp.click(number, R.id.next);
        PaymentMethodsFragment payment = TestApp.waitForTop(activity, PaymentMethodsFragment.class);
        assertEquals(NUMBER_E164, TestApp.order(payment).getPhoneNumber());
    }

    @Test
    public void aGuestGivesOnlyTheEmailAndABadOneIsShown() {
        MainActivity activity = TestApp.start();
        TestApp.enterNumber(activity);
        InputEmailFragment emailScreen = TestApp.waitForTop(activity, InputEmailFragment.class);
        EditText email = (EditText) TestApp.view(emailScreen, R.id.email);
        TestApp.type(emailScreen, R.id.email, "not-an-email");
        assertFalse(TestApp.view(emailScreen, R.id.next).isEnabled());
        // The done action runs validation and sets the field's error.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.invalid_email), String.valueOf(email.getError()));

        String address = TestApp.uniqueEmail();
        TestApp.type(emailScreen, R.id.email, address);
        TestApp.click(emailScreen, R.id.next);
        TestApp.waitForTop(activity, PaymentMethodsFragment.class);
        // A new address continues as a guest, with that address as the user name.
        assertTrue(Singletons.getAuthManager().isLoggedInAsGuest());
        assertEquals(address, Singletons.getAuthManager().getUserName());
    }

    @Test
    public void anAccountWithAPasswordIsAskedForItThenLoggedIn() {
        String address = TestApp.uniqueEmail();
        // Registering first gives the address a password, so the e-mail screen asks for it instead
        // of continuing as a guest.
        TestApp.register(address, "secret123");
        MainActivity activity = TestApp.start();
        TestApp.enterNumber(activity);
        InputEmailFragment emailScreen = TestApp.waitForTop(activity, InputEmailFragment.class);
        TestApp.type(emailScreen, R.id.email, address);
        TestApp.click(emailScreen, R.id.next);
        TestApp.waitFor("the password field",
                () -> TestApp.view(emailScreen, R.id.password).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, TestApp.view(emailScreen, R.id.remain_logged_in).getVisibility());
        assertEquals(View.VISIBLE, TestApp.view(emailScreen, R.id.forgot_password).getVisibility());
        // The e-mail field keeps its e-mail input type while the password fields appear, and no
        // session exists until the password is sent.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) TestApp.view(emailScreen, R.id.email)).getInputType());
        assertFalse(Singletons.getAuthManager().hasSession());

        TestApp.type(emailScreen, R.id.password, "secret123");
        TestApp.click(emailScreen, R.id.next);
        TestApp.waitForTop(activity, PaymentMethodsFragment.class);
        assertTrue(Singletons.getAuthManager().isAuthorized());
        assertEquals(address, Singletons.getAuthManager().getUserName());
    }

    // ---------------------------------------------------------------- helpers

    /** Serves one contact (id 7) with two numbers, the second of them {@link TestApp#NUMBER}. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Only a phone-number query for contact 7 gets rows; any other query gets an empty
            // cursor with the same two columns.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(selectionArgs[0])) {
                cursor.addRow(new Object[] {7, "030 1234567"});
                cursor.addRow(new Object[] {7, "0151 12345678"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider serves queries only: type, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Taps an entry of the list chooser dialog. */
    private static void chooseFromList(int position) {
        AlertDialog dialog = (AlertDialog) TestApp.waitForDialog();
        ListView list = dialog.getListView();
        // performItemClick with a null view still calls the list's item-click listener with the
        // given position and id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        // Idling lets the choice take effect before the caller continues.
        TestApp.idle();
    }

    /** An order for the account, placed with the stand-in directly, so it has a recent number. */
    private static void placeOrder(String email, String msisdn) {
        // The password must match the one the account was created with.
        String login = TestApp.rpc("auth.login", "{\"deviceId\":\"test\",\"username\":\"" + email
                + "\",\"password\":\"secret123\"}");
        // Extracts the session from the raw JSON answer with a regex. (?s) lets .* span line
        // breaks, and if no session field matches, replaceAll returns the whole answer unchanged.
        String session = login.replaceAll("(?s).*\"session\":\"([^\"]+)\".*", "$1");
        // Orders one product for the given number with the named payment method. The answer must
        // contain a url field, and on failure the assertion prints the whole answer.
        String order = TestApp.rpc("order.create", "{\"session\":\"" + session + "\",\"payment\":\"sofort\","
                + "\"products\":[{\"product\":\"telekom-15\",\"msisdn\":\"" + msisdn + "\"}],\"options\":{}}");
        assertTrue(order, order.contains("\"url\""));
    }

    private static String money(Activity activity, long value) {
        // Formats a whole amount as the app does, so expected strings follow the test locale.
        return ValuesFormatter.formatMoneyInt(activity, value).toString();
    }
}
