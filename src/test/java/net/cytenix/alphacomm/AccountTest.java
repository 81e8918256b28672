/*
 * Robolectric tests that drive MainActivity through the account flows. Each test starts the
 * activity, acts through views, dialogs and tabs, and checks both the screen (top fragment, dialog
 * text, field errors, toasts) and the auth state held by Singletons.getAuthManager().
 * TestApp.control calls on the stub's control endpoints set up conditions on the server side, such
 * as expired sessions, one failing request or the mailed reset code. canLogIn asks the server
 * directly whether a set of credentials is accepted.
 */
package net.cytenix.alphacomm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.autopopup.AutoTopUpListFragment;
import net.cytenix.alphacomm.history.HistoryItemFragment;
import net.cytenix.alphacomm.login.ForgotPasswordFragment;
import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.settings.ChangePasswordFragment;
import net.cytenix.alphacomm.settings.SettingsItemEnum;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.utils.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account jobs: log in, register, reset and change the password, log out, delete, session expiry, identity check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Password of every account the tests register; fillInChangePassword and the later canLogIn
     * checks rely on it being the current one.
     */
    private static final String PASSWORD = "secret123";

    /**
     * A bad address is refused locally, a wrong password gets the server's error dialog, and the
     * correct login closes the login screen and leaves the auto top-up list that it covered.
     */
    @Test
    public void logInShowsFieldAndServerErrorsThenKeepsTheScreenItWasAskedFor() {
        String email = TestApp.uniqueEmail();
        // The account exists before the app starts, so only the login path is exercised.
        TestApp.register(email, PASSWORD);
        MainActivity activity = TestApp.start();
        TestApp.waitForTop(activity, ProductChooserFragment.class);

        // The Shop's auto top-up teaser while logged out: the list, with the login screen on top.
        activity.findViewById(R.id.auto_topup).performClick();
        TestApp.idle();
        LoginFragment login = TestApp.waitForTop(activity, LoginFragment.class);
        assertEquals(activity.getString(R.string.login_header_settings), TestApp.text(login, R.id.login_header));

        TestApp.type(login, R.id.email, "no-e-mail");
        TestApp.type(login, R.id.password, PASSWORD);
        // The keyboard's Done action on the password field triggers the same check as submit,
        // which is why the email error appears.
        pressDone(login, R.id.password);
        assertEquals(activity.getString(R.string.invalid_email), fieldError(login, R.id.email));

        TestApp.type(login, R.id.email, email);
        TestApp.type(login, R.id.password, "wrong");
        TestApp.click(login, R.id.submit);
        assertEquals(activity.getString(R.string.err_100_username_or_password_incorrect),
                TestApp.dialogMessage(TestApp.waitForDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        // A refused attempt must leave the app logged out.
        assertFalse(Singletons.getAuthManager().isAuthorized());

        TestApp.type(login, R.id.password, PASSWORD);
        ((CheckBox) TestApp.view(login, R.id.remain_logged_in)).setChecked(true);
        TestApp.click(login, R.id.submit);
        TestApp.waitFor("logged in", () -> Singletons.getAuthManager().isAuthorized()
                && !(TestApp.top(activity) instanceof LoginFragment));
        assertTrue(TestApp.top(activity) instanceof AutoTopUpListFragment);
        // "Remain logged in" was checked, so a token must have been stored.
        assertFalse(Singletons.getAuthManager().getToken().isEmpty());

        // The History tab then loads with the new session.
        TestApp.tab(activity, 1);
        waitForHistoryContent(activity);
    }

    /**
     * A mismatched confirmation shows a field error and keeps submit disabled; a successful
     * registration logs in at once and removes the login screen.
     */
    @Test
    public void registerFromTheLoginScreenLogsInAndConfirms() {
        MainActivity activity = TestApp.start();
        // Tab 1 is opened while logged out, so it holds a login screen when registration succeeds
        // on tab 2.
        TestApp.tab(activity, 1);
        TestApp.tab(activity, 2);
        TestApp.click(TestApp.waitForTop(activity, LoginFragment.class), R.id.register);
        RegistrationFragment registration = TestApp.waitForTop(activity, RegistrationFragment.class);
        String email = TestApp.uniqueEmail();

        TestApp.type(registration, R.id.email, email);
        TestApp.type(registration, R.id.password, PASSWORD);
        TestApp.type(registration, R.id.confirm_password, "other");
        assertEquals(activity.getString(R.string.passwords_not_same), fieldError(registration, R.id.confirm_password));
        assertFalse(TestApp.view(registration, R.id.submit).isEnabled());

        TestApp.type(registration, R.id.confirm_password, PASSWORD);
        TestApp.click(registration, R.id.submit);
        assertEquals(activity.getString(R.string.registration_successful_message),
                TestApp.dialogMessage(TestApp.waitForDialog()));
        assertTrue(Singletons.getAuthManager().isAuthorized());
        assertEquals(email, Singletons.getAuthManager().getUserName());
        // A null top means no fragment sits over the tab's root, so the login and registration
        // screens are gone.
        assertNull(TestApp.top(activity));
        // the other protected tab, made before, shows its content too
        TestApp.tab(activity, 1);
        waitForHistoryContent(activity);
    }

    /**
     * The reset code is read from the stub instead of a mailbox; the address is URL-encoded for
     * the query string.
     */
    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String email = TestApp.uniqueEmail();
        TestApp.register(email, PASSWORD);
        MainActivity activity = TestApp.start();
        TestApp.tab(activity, 2);
        TestApp.click(TestApp.waitForTop(activity, LoginFragment.class), R.id.forgot_password);
        ForgotPasswordFragment forgot = TestApp.waitForTop(activity, ForgotPasswordFragment.class);

        TestApp.type(forgot, R.id.email, email);
        TestApp.click(forgot, R.id.submit);
        // The code fields appear only after the server accepted the address.
        TestApp.waitFor("the code step", () -> TestApp.view(forgot, R.id.input_code_container).getVisibility() == View.VISIBLE);
        String code = TestApp.json(TestApp.control("GET", "stub/resetCode?username=" + URLEncoder.encode(email, "UTF-8")))
                .get("resetCode").getAsString();
        TestApp.type(forgot, R.id.code, code);
        TestApp.type(forgot, R.id.new_password, "fresh456");
        TestApp.type(forgot, R.id.new_password_confirm, "fresh456");
        TestApp.click(forgot, R.id.submit);
        TestApp.waitForTop(activity, LoginFragment.class);
        assertEquals(activity.getString(R.string.password_successfully_changed), ShadowToast.getTextOfLatestToast());

        // Logging in with the new password proves the reset took effect.
        TestApp.logIn(activity, email, "fresh456", false);
    }

    /**
     * The refused attempt keeps the screen and its fields, so only the old password is typed
     * again.
     */
    @Test
    public void changePasswordRefusesAWrongOldPasswordThenChangesIt() {
        MainActivity activity = TestApp.start();
        String email = TestApp.logInNewAccount(activity);
        TestApp.settingsRow(activity, SettingsItemEnum.CHANGE_PASSWORD);
        ChangePasswordFragment change = TestApp.waitForTop(activity, ChangePasswordFragment.class);

        TestApp.type(change, R.id.password, "wrong");
        TestApp.type(change, R.id.new_password, "fresh456");
        TestApp.type(change, R.id.new_password_confirm, "fresh456");
        TestApp.click(change, R.id.submit);
        assertEquals(activity.getString(R.string.err_100_username_or_password_incorrect),
                TestApp.dialogMessage(TestApp.waitForDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        // The new password fields still hold "fresh456" from the first attempt.
        TestApp.type(change, R.id.password, PASSWORD);
        TestApp.click(change, R.id.submit);
        TestApp.waitFor("back on the settings", () -> TestApp.top(activity) == null);
        assertEquals(activity.getString(R.string.password_successfully_changed), ShadowToast.getTextOfLatestToast());
        // Checked on the server directly, not through the app's session.
        assertTrue(canLogIn(email, "fresh456"));
    }

    /**
     * Logging out after confirmation clears session and token, and each protected tab shows a
     * login screen.
     */
    @Test
    public void logOutShowsTheLoginScreenOnEveryProtectedTab() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        TestApp.tab(activity, 1);
        waitForHistoryContent(activity);
        TestApp.tab(activity, 2);

        TestApp.settingsRow(activity, SettingsItemEnum.LOGOUT);
        Dialog confirm = TestApp.waitForDialog();
        assertEquals(activity.getString(R.string.are_you_sure_want_to_logout), TestApp.dialogMessage(confirm));
        clickButton(confirm, DialogInterface.BUTTON_POSITIVE);

        assertFalse(Singletons.getAuthManager().hasSession());
        // Either a null or an empty token counts as cleared.
        assertTrue(Singletons.getAuthManager().getToken() == null || Singletons.getAuthManager().getToken().isEmpty());
        assertTrue(TestApp.top(activity) instanceof LoginFragment);
        TestApp.tab(activity, 1);
        assertTrue(TestApp.top(activity) instanceof LoginFragment);
    }

    /**
     * The first account's order detail is left open on the History tab before logout; the next
     * account must see none of it, even while its own order load fails.
     */
    @Test
    public void logOutLeavesNothingOfTheAccountOnATabNotShown() {
        MainActivity activity = TestApp.start();
        TestApp.logInNewAccount(activity);
        // Gives the logged-in account one order, so the history list has a row to open.
        HistoryTest.placeOrder("telekom-15");
        TestApp.tab(activity, 1);
        ListView history = (ListView) TestApp.view(activity.getCurrentTabFragment(), R.id.history);
        TestApp.waitFor("the order", () -> history.getAdapter() != null && history.getCount() > 0);
        // Opens the detail screen, so the tab hidden at logout holds the first account's data.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        TestApp.waitForTop(activity, HistoryItemFragment.class);
        TestApp.tab(activity, 2);
        TestApp.settingsRow(activity, SettingsItemEnum.LOGOUT);
        clickButton(TestApp.waitForDialog(), DialogInterface.BUTTON_POSITIVE);

        // Another account logs in on the History tab and sees only its own (no) orders, also while
        // they fail to load.
        String other = TestApp.uniqueEmail();
        TestApp.register(other, PASSWORD);
        TestApp.tab(activity, 1);
        LoginFragment login = TestApp.waitForTop(activity, LoginFragment.class);
        TestApp.type(login, R.id.email, other);
        TestApp.type(login, R.id.password, PASSWORD);
        // Makes the next get.orders request fail with code 10, so the History tab shows the retry
        // view instead of a list.
        TestApp.control("POST", "stub/failNext?method=get.orders&code=10");
        TestApp.click(login, R.id.submit);
        View retry = TestApp.view(activity.getCurrentTabFragment(), R.id.no_internet_container);
        TestApp.waitFor("retry view", () -> retry.getVisibility() == View.VISIBLE);
        // Zero rows while loading fails means the earlier account's list was not kept.
        assertEquals(0, ((ListView) TestApp.view(activity.getCurrentTabFragment(), R.id.history)).getCount());
        // The retry loads the new account's orders, which are none, so the empty view appears.
        retry.findViewById(R.id.try_again_button).performClick();
        waitForHistoryContent(activity);
    }

    /**
     * Deleting asks for the password in a dialog, logs out, and the server then refuses the old
     * credentials.
     */
    @Test
    public void deleteAccountAsksForThePasswordAndLogsOut() {
        MainActivity activity = TestApp.start();
        String email = TestApp.logInNewAccount(activity);

        TestApp.settingsRow(activity, SettingsItemEnum.DELETE_ACCOUNT);
        Dialog dialog = TestApp.waitForDialog();
        ((EditText) dialog.findViewById(R.id.dialog_password)).setText(PASSWORD);
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor("the removal toast", () -> activity.getString(R.string.account_successfully_removed)
                .equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(Singletons.getAuthManager().hasSession());
        assertTrue(TestApp.top(activity) instanceof LoginFragment);
        assertFalse(canLogIn(email, PASSWORD));
    }

    /**
     * The first half needs no dialog because the token logs in again; the second half logs in
     * without the token, so the expiry ends in the error and a logout.
     */
    @Test
    public void expiredSessionIsRestoredWithTheTokenOrElseLogsOut() throws Exception {
        // "Remain logged in": the request is repeated after a login with the 90-day token.
        MainActivity activity = TestApp.start();
        String email = TestApp.logInNewAccount(activity);
        String session = Singletons.getAuthManager().getSession();
        // The stub expires the account's sessions, so the next History request is refused.
        expireSessions(email);
        TestApp.tab(activity, 1);
        waitForHistoryContent(activity);
        // A different session id shows that a new login took place.
        assertNotEquals(session, Singletons.getAuthManager().getSession());
        assertTrue(Singletons.getAuthManager().isAuthorized());
        assertNull(ShadowDialog.getLatestDialog());

        // Without the token the user is told and logged out.
        TestApp.tab(activity, 2);
        TestApp.settingsRow(activity, SettingsItemEnum.LOGOUT);
        clickButton(TestApp.waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        // This login keeps no token, so the next expiry cannot be repaired.
        TestApp.logIn(activity, email, PASSWORD, false);
        expireSessions(email);
        TestApp.tab(activity, 1);
        TestApp.waitFor("the expiry message", () -> activity.getString(R.string.err_600_session_expired)
                .equals(TestApp.dialogMessage(ShadowDialog.getLatestDialog())));
        assertFalse(Singletons.getAuthManager().hasSession());
        assertTrue(TestApp.top(activity) instanceof LoginFragment);
    }

    /**
     * Expiry during a change-password request shows the error and logs out, also when the answer
     * arrives while the activity is stopped.
     */
    @Test
    public void sessionExpiryOnASubScreenSaysSoAndLogsOut() throws Exception {
        String email = TestApp.uniqueEmail();
        TestApp.register(email, PASSWORD);
        MainActivity activity = TestApp.start();
        TestApp.logIn(activity, email, PASSWORD, false);
        ChangePasswordFragment change = fillInChangePassword(activity);

        expireSessions(email);
        TestApp.click(change, R.id.submit);
        Dialog first = TestApp.waitForDialog();
        assertEquals(activity.getString(R.string.err_600_session_expired), TestApp.dialogMessage(first));
        assertFalse(Singletons.getAuthManager().hasSession());
        assertTrue(TestApp.top(activity) instanceof LoginFragment);

        // The same answer while the app is in the background (its state saved): on return only
        // the login screen is left.
        first.dismiss();
        TestApp.logIn(activity, email, PASSWORD, false);
        change = fillInChangePassword(activity);
        expireSessions(email);
        // The request is sent and the activity stopped before its answer is handled.
        TestApp.view(change, R.id.submit).performClick();
        TestApp.controller.pause().stop();
        // waitForNewDialog is needed because the dialog from the first half is still referenced by
        // `first`.
        assertEquals(activity.getString(R.string.err_600_session_expired), TestApp.dialogMessage(waitForNewDialog(first)));
        assertFalse(Singletons.getAuthManager().hasSession());
        TestApp.controller.restart().start().resume();
        assertTrue(TestApp.top(activity) instanceof LoginFragment);
        // One back stack entry: only the login screen is left, the change-password screen is gone.
        assertEquals(1, activity.getCurrentTabFragment().getChildFragmentManager().getBackStackEntryCount());
    }

    /**
     * After a session was restored by token, changing the password needs the identity dialog; a
     * wrong password gives error 511 and a correct one lets the change go through.
     */
    @Test
    public void identityCheckAsksForThePasswordAndRepeatsTheRequest() throws Exception {
        MainActivity activity = TestApp.start();
        String email = TestApp.logInNewAccount(activity);
        // A session restored by token must confirm the identity before the password can change.
        expireSessions(email);
        TestApp.tab(activity, 1);
        waitForHistoryContent(activity);
        TestApp.tab(activity, 2);
        ChangePasswordFragment change = fillInChangePassword(activity);

        // A wrong password is refused, and the error is reported once.
        TestApp.click(change, R.id.submit);
        Dialog identity = TestApp.waitForDialog();
        assertEquals(activity.getString(R.string.confirm_identity_message), TestApp.dialogMessage(identity));
        ((EditText) identity.findViewById(R.id.dialog_password)).setText("wrong");
        clickButton(identity, DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor("the 511 error", () -> activity.getString(R.string.err_511_identity_must_be_confirmed)
                .equals(TestApp.dialogMessage(ShadowDialog.getLatestDialog())));
        // Exactly one dialog showing: the identity dialog has closed and the error is not stacked
        // twice.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        ShadowDialog.getLatestDialog().dismiss();

        // The password confirms it and the change goes through.
        TestApp.click(change, R.id.submit);
        // A fresh identity dialog object must appear; the earlier one is still referenced.
        identity = waitForNewDialog(identity);
        ((EditText) identity.findViewById(R.id.dialog_password)).setText(PASSWORD);
        clickButton(identity, DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor("back on the settings", () -> TestApp.top(activity) == null);
        assertEquals(activity.getString(R.string.password_successfully_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(canLogIn(email, "fresh456"));
    }

    // ---- helpers ----

    /** Settings → change password, with the old password and a new one typed twice. */
    private static ChangePasswordFragment fillInChangePassword(MainActivity activity) {
        TestApp.settingsRow(activity, SettingsItemEnum.CHANGE_PASSWORD);
        ChangePasswordFragment change = TestApp.waitForTop(activity, ChangePasswordFragment.class);
        // The old password is PASSWORD, which the account still has at this point.
        TestApp.type(change, R.id.password, PASSWORD);
        TestApp.type(change, R.id.new_password, "fresh456");
        TestApp.type(change, R.id.new_password_confirm, "fresh456");
        return change;
    }

    /** The History root shows its own content: no login screen, the orders loaded (none yet). */
    private static void waitForHistoryContent(MainActivity activity) {
        // Both at once: no fragment over the History root, and the empty view shown after the
        // orders loaded.
        TestApp.waitFor("the history content", () -> TestApp.top(activity) == null
                && activity.getCurrentTabFragment().getView().findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
    }

    private static void pressDone(Fragment fragment, int id) {
        ((EditText) TestApp.view(fragment, id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.idle();
    }

    private static String fieldError(Fragment fragment, int id) {
        CharSequence error = ((EditText) TestApp.view(fragment, id)).getError();
        // Null when no error is set, so the asserts compare against null.
        return error == null ? null : error.toString();
    }

    private static void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        TestApp.idle();
    }

    private static Dialog waitForNewDialog(Dialog previous) {
        // Compared by reference: the latest dialog must be another object and on screen.
        TestApp.waitFor("a new dialog", () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void expireSessions(String email) throws Exception {
        // Asks the stub to expire every session of the account.
        TestApp.control("POST", "stub/expireSessions?username=" + URLEncoder.encode(email, "UTF-8"));
    }

    private static boolean canLogIn(String email, String password) {
        // The values go into the JSON unescaped, so they must not contain quotes or backslashes.
        JsonObject answer = TestApp.json(TestApp.rpc("auth.login", "{\"deviceId\":\"test\",\"username\":\"" + email
                + "\",\"password\":\"" + password + "\"}"));
        // A JSON null "error" member means the credentials were accepted; the member must be
        // present.
        return answer.get("error").isJsonNull();
    }
}
