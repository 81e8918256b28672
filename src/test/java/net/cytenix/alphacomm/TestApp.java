package net.cytenix.alphacomm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.settings.SettingsItemEnum;
import net.cytenix.alphacomm.shop.input.InputEmailFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.utils.Singletons;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the backend stand-in once per JVM on loopback, points the app at it
 * through the BASE_URL setting, and drives MainActivity under Robolectric.
 */
public final class TestApp {

    private static final String BASE_URL_PROPERTY = "alphacomm.baseUrl";

    /** The mobile number the Shop tab's steps type (+4915112345678). */
    public static final String NUMBER = "015112345678";

    /** The controller of the activity the last start made, to pause, stop and resume it. */
    public static ActivityController<MainActivity> controller;

    static {
        if (System.getProperty(BASE_URL_PROPERTY) == null) {
            // Port 0 lets the system pick a free port.
            BackendStub backend = BackendStub.start(0);
            // The trailing slash is needed because call() appends paths that have no leading
            // slash, such as "v2/".
            System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:" + backend.getPort() + "/");
        }
    }

    private TestApp() {
    }

    public static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY);
    }

    public static String uniqueEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    public static MainActivity start() {
        return start(null);
    }

    /** Starts MainActivity with the given intent (null: as the launcher does). */
    public static MainActivity start(Intent intent) {
        // Robolectric does not create the manifest's providers; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class, "net.cytenix.alphacomm.com.squareup.picasso");
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper until nothing is due, including what background requests posted. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, firing delayed posts (polling, auto-scrolling). */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds, while background requests run. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The 15 s limit is wall-clock time, not looper time. An exception thrown by the condition
        // becomes an AssertionError labelled with what.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // Sleeping gives background request threads real time to finish and post their
                // results.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    /** The fragment on top of the current tab's child stack. */
    public static Fragment top(MainActivity activity) {
        idle();
        // The current tab's fragment must be a TabRootFragment, or the cast fails.
        TabRootFragment root = (TabRootFragment) activity.getCurrentTabFragment();
        // Pending transactions are executed so that a fragment committed just now is found.
        root.getChildFragmentManager().executePendingTransactions();
        return root.getChildFragmentManager().findFragmentById(R.id.child_container);
    }

    public static <T extends Fragment> T waitForTop(final MainActivity activity, final Class<T> type) {
        waitFor(type.getSimpleName() + " on top", () -> type.isInstance(top(activity)));
        // top() is called again after the wait; by then the condition has held.
        return type.cast(top(activity));
    }

    /** Selects a tab as a tap on it does (a tap on the current tab clears its stack): 0 Shop, 1 History, 2 Settings. */
    public static void tab(MainActivity activity, int index) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle();
    }

    /** Creates an account at the backend stand-in (a test's own call). */
    public static void register(String email, String password) {
        rpc("auth.register", "{\"deviceId\":\"test\",\"username\":\"" + email + "\",\"password\":\""
                + password + "\",\"locale\":\"DE\",\"details\":[],\"settings\":[]}");
    }

    /** Logs in through the Settings tab's login screen, with "remain logged in" as given. */
    public static void logIn(MainActivity activity, String email, String password, boolean remain) {
        // The tab is selected only when it is not current, because selecting the current tab
        // clears its stack.
        if (((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab() != 2) {
            tab(activity, 2);
        }
        Fragment login = waitForTop(activity, LoginFragment.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        ((CheckBox) view(login, R.id.remain_logged_in)).setChecked(remain);
        click(login, R.id.submit);
        // Both conditions are required: the auth manager must be authorized and the login screen
        // must be gone.
        waitFor("logged in", () -> Singletons.getAuthManager().isAuthorized() && !(top(activity) instanceof LoginFragment));
    }

    /** A new account, logged in through the app. */
    public static String logInNewAccount(MainActivity activity) {
        String email = uniqueEmail();
        register(email, "secret123");
        logIn(activity, email, "secret123", true);
        return email;
    }

    /** Taps a row of the Settings menu (the Settings tab must be shown). */
    public static void settingsRow(MainActivity activity, SettingsItemEnum item) {
        ListView list = activity.getCurrentTabFragment().getView().findViewById(android.R.id.list);
        // This builds a fresh row for the item's position and clicks it. It relies on the menu
        // listing rows in the enum's order.
        list.getAdapter().getView(item.ordinal(), null, list).performClick();
        idle();
    }

    /** Shop tab: taps the first product button; returns the number screen. */
    public static Fragment openNumberScreen(MainActivity activity) {
        waitForTop(activity, ProductChooserFragment.class);
        ((LinearLayout) activity.findViewById(R.id.products)).getChildAt(0).performClick();
        return waitForTop(activity, InputMobileNumberFragment.class);
    }

    /** Shop tab: the first product button, then {@link #NUMBER} typed twice and "next". */
    public static void enterNumber(MainActivity activity) {
        Fragment number = openNumberScreen(activity);
        type(number, R.id.phone_number, NUMBER);
        type(number, R.id.phone_number_confirm, NUMBER);
        click(number, R.id.next);
    }

    /**
     * Shop tab: {@link #enterNumber}, then the e-mail as a guest (null: logged in, no e-mail
     * screen); returns the payment methods list once loaded.
     */
    public static ListView toPaymentMethods(MainActivity activity, String guestEmail) {
        enterNumber(activity);
        if (guestEmail != null) {
            Fragment email = waitForTop(activity, InputEmailFragment.class);
            type(email, R.id.email, guestEmail);
            click(email, R.id.next);
        }
        return paymentMethods(activity);
    }

    /** The payment methods list on top, once loaded (taps are ignored while it loads). */
    public static ListView paymentMethods(MainActivity activity) {
        PaymentMethodsFragment methods = waitForTop(activity, PaymentMethodsFragment.class);
        ListView list = (ListView) view(methods, android.R.id.list);
        waitFor("payment methods listed", () -> list.getAdapter() != null && !methods.isLoading());
        return list;
    }

    /** The position of a payment method, by its name, in an adapter of PaymentMethodDto. */
    public static int paymentMethodPosition(Adapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Names are compared exactly and case-sensitively, and the first match wins.
            if (((PaymentMethodDto) adapter.getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no payment method " + name);
    }

    /** Taps a payment method, by its name, in the payment methods list. */
    public static void choosePaymentMethod(ListView list, String name) {
        int position = paymentMethodPosition(list.getAdapter(), name);
        // This calls the list's item click listener directly with a freshly built row view, as a
        // tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The order a screen was opened with; its arguments hold the very object the screen works on. */
    public static Order order(Fragment fragment) {
        // The arguments must hold the order under the key "order".
        return (Order) fragment.getArguments().getSerializable("order");
    }

    public static View view(Fragment fragment, int id) {
        View v = fragment.getView().findViewById(id);
        if (v == null) {
            // fail() throws, so null is never returned.
            fail("no view " + fragment.getResources().getResourceEntryName(id) + " in " + fragment);
        }
        return v;
    }

    public static void type(Fragment fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
        idle();
    }

    public static void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
        idle();
    }

    public static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    public static Dialog waitForDialog() {
        // Only the latest dialog counts, and it must be showing.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogMessage(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // This is null when the dialog has no standard message view.
        return message == null ? null : message.getText().toString();
    }

    /**
     * Plays the browser's part for a WebView, which loads nothing under Robolectric: fetches the
     * page it last loaded from the stand-in and hands the page's redirect to its WebViewClient.
     * Returns the redirect's URL.
     */
    public static String followRedirect(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Without this, the connection would follow the 3xx itself and the Location header
            // would be lost. Reading the header sends the GET.
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            if (location == null) {
                fail("no redirect from " + url + " (HTTP " + connection.getResponseCode() + ")");
            }
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // false means the client did not take the URL, so the WebView loads it as a browser
            // would.
            if (!client.shouldOverrideUrlLoading(webView, location)) {
                webView.loadUrl(location);
            }
            idle();
            return location;
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** A test's own JSON-RPC call to the backend stand-in; returns the raw answer. */
    public static String rpc(String method, String params) {
        // params is inserted verbatim and must be valid JSON. Strings built into it, such as
        // register's e-mail and password, are not escaped. The request id is always 1.
        return call("POST", "v2/", "{\"method\":\"" + method + "\",\"params\":" + params + ",\"id\":1}");
    }

    /** A test's own call to the backend stand-in's control API (e.g. marking an order paid). */
    public static String control(String method, String pathAndQuery) {
        return call(method, pathAndQuery, "");
    }

    /** A JSON answer (of rpc or control) as an object. */
    public static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** What GET /stub/state says of the account of an e-mail. */
    public static JsonObject account(String email) {
        for (JsonElement a : json(control("GET", "stub/state")).getAsJsonArray("accounts")) {
            // User names are matched case-insensitively.
            if (a.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(email)) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("no account " + email);
    }

    /** The newest order of an e-mail's account in GET /stub/state. */
    public static JsonObject lastOrder(String email) {
        JsonObject found = null;
        for (JsonElement o : json(control("GET", "stub/state")).getAsJsonArray("orders")) {
            if (o.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(email)) {
                found = o.getAsJsonObject();
            }
        }
        if (found == null) {
            throw new AssertionError("no order of " + email);
        }
        return found;
    }

    private static String call(String method, String pathAndQuery, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + pathAndQuery).openConnection();
            connection.setRequestMethod(method);
            // Only POST writes a body, so control's empty body is sent only for POST.
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // For 400 and above the error stream is read, so an error's body is returned instead
            // of an IOException. A null stream yields an empty string.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read() returns -1 at the end of the stream, which ends the loop.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure becomes an AssertionError labelled with the path.
            throw new AssertionError(pathAndQuery, e);
        }
    }
}
