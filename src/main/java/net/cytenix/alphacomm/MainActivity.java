package net.cytenix.alphacomm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;
import net.cytenix.alphacomm.analytics.EventName;
import net.cytenix.alphacomm.analytics.IAnalyticsTracker;
import net.cytenix.alphacomm.basic.BaseActivity;
import net.cytenix.alphacomm.basic.IAppNavigation;
import net.cytenix.alphacomm.basic.LoadingIndicatorListener;
import net.cytenix.alphacomm.basic.RegisteredFragment;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.history.HistoryFragment;
import net.cytenix.alphacomm.settings.SettingsFragment;
import net.cytenix.alphacomm.shop.ShopFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.ReClickableFragmentTabHost;

/**
 * The only activity: a toolbar over the Shop, History and Settings tabs, a loading overlay, the
 * analytics tracker, and the checkout deep link that brings the user back from iDEAL.
 */
public class MainActivity extends BaseActivity implements LoadingIndicatorListener, IAnalyticsTracker, IAppNavigation {

    private static final String TAB_SHOP = "shop";
    private static final String TAB_HISTORY = "history";
    private static final String TAB_SETTINGS = "settings";
    /**
     * getTabFragments looks the tabs up by these tags, so a tab whose tag is left out here gets no
     * logout call.
     */
    private static final String[] TABS = {TAB_SHOP, TAB_HISTORY, TAB_SETTINGS};

    private ReClickableFragmentTabHost mTabHost;
    private View mLoadingOverlay;
    private boolean mLoading;
    @Nullable
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * A checkout link waits here until the tab host is attached and the Shop tab exists.
     */
    @Nullable
    private String mPendingDeepLink;
    /**
     * Set while the Shop tab waits, without its home, for the start link's payment screen.
     */
    private boolean mShopWaitsForDeepLink;
    /**
     * Set when auto top-up is asked for before the Settings tab was ever made.
     */
    private boolean mAutoTopUpPending;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);
        mLoadingOverlay = findViewById(R.id.loading_overlay);

        // Only on a fresh start: after recreation the link is not read again, so its payment
        // screen is not shown a second time, and no second start is tracked.
        if (savedInstanceState == null) {
            mPendingDeepLink = getDeepLink(getIntent());
            // Must be set before the shop arguments below are built, since they read it.
            mShopWaitsForDeepLink = mPendingDeepLink != null;
            trackEvent(mPendingDeepLink != null ? EventName.APP_STARTED_FROM_DEEPLINK : EventName.APP_STARTED);
        }

        mTabHost = findViewById(android.R.id.tabhost);
        // The host must be set up before any tab is added.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Opened from a checkout link, the shop does not load its providers: the payment screen
        // goes on top at once, and the providers come when the shop stack is cleared (at once for a
        // link that shows no payment screen).
        Bundle shopArgs = new Bundle();
        shopArgs.putBoolean(BundleContract.SHOULD_LOAD_PRODUCTS, !mShopWaitsForDeepLink);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SHOP).setIndicator(getString(R.string.tab_shop)), ShopFragment.class, shopArgs);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_HISTORY).setIndicator(getString(R.string.tab_history)), HistoryFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SETTINGS).setIndicator(getString(R.string.tab_settings)), SettingsFragment.class, null);

        // Tapping the current tab again takes it back to its root.
        mTabHost.setOnReClickListener(new ReClickableFragmentTabHost.OnReClickListener() {
            @Override
            public void onReClick(int index) {
                TabRootFragment tabFragment = getCurrentTabFragment();
                // Logged out, a protected tab keeps its login screen (and what was opened from
                // it): as with back, a tap does not uncover what it protects.
                if (tabFragment instanceof RegisteredFragment && !Singletons.getAuthManager().isAuthorized()) {
                    return;
                }
                if (tabFragment != null) {
                    tabFragment.clearBackStack();
                }
            }
        });
        // The tab host makes the current tab's fragment when it is attached to the window.
        mTabHost.setOnAttachListener(new ReClickableFragmentTabHost.OnAttachListener() {
            @Override
            public void onAttach() {
                handlePendingDeepLink();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later calls to getIntent see this link, not the one the activity started with.
        setIntent(intent);
        mPendingDeepLink = getDeepLink(intent);
        // Not yet attached, the link waits in mPendingDeepLink until the attach listener handles
        // it.
        if (mTabHost.isAttached()) {
            handlePendingDeepLink();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request executor shows the 511 identity dialog on this context.
        Singletons.getRequestExecutor().setUiContext(this);
    }

    @Override
    public void onBackPressed() {
        TabRootFragment tabFragment = getCurrentTabFragment();
        if (tabFragment != null && tabFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Cleared first, so only the first Settings fragment made after the request opens the auto
        // top-up list.
        if (mAutoTopUpPending && fragment instanceof SettingsFragment) {
            mAutoTopUpPending = false;
            ((SettingsFragment) fragment).navigateToAutoTopUp();
        }
    }

    @Nullable
    @Override
    public TabRootFragment getCurrentTabFragment() {
        if (mTabHost == null) {
            return null;
        }
        // The tab host tags each tab's fragment with that tab's tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        return fragment instanceof TabRootFragment ? (TabRootFragment) fragment : null;
    }

    @Override
    protected List<TabRootFragment> getTabFragments() {
        List<TabRootFragment> result = new ArrayList<>();
        for (String tab : TABS) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tab);
            if (fragment instanceof TabRootFragment) {
                result.add((TabRootFragment) fragment);
            }
        }
        return result;
    }

    /**
     * Shows the tab (without clearing it when it is already shown) and returns its root fragment,
     * made and attached.
     */
    @Nullable
    private Fragment selectTab(String tab) {
        if (!tab.equals(mTabHost.getCurrentTabTag())) {
            mTabHost.setCurrentTabByTag(tab);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Runs the tab switch now, so a tab that was never shown has its fragment made and
        // attached before it is looked up.
        fragmentManager.executePendingTransactions();
        return fragmentManager.findFragmentByTag(tab);
    }

    // ---------------------------------------------------------------- navigation

    @Override
    public void navigateToAutoTopUp() {
        // SettingsFragment opens the auto top-up list when its view is made next.
        Fragment settings = getSupportFragmentManager().findFragmentByTag(TAB_SETTINGS);
        if (settings instanceof SettingsFragment) {
            ((SettingsFragment) settings).navigateToAutoTopUp();
        } else {
            // Must be set before selectTab: the switch attaches the new SettingsFragment at once,
            // and onAttachFragment reads this flag then.
            mAutoTopUpPending = true;
        }
        selectTab(TAB_SETTINGS);
    }

    @Override
    public boolean navigateToPaymentMethods(@NonNull Order order) {
        Fragment shop = selectTab(TAB_SHOP);
        // False when the Shop fragment is missing or refuses the order.
        return shop instanceof ShopFragment && ((ShopFragment) shop).navigateToPaymentMethods(order);
    }

    // ---------------------------------------------------------------- checkout deep link

    /**
     * @return the URL-decoded link if the intent carries one, otherwise null.
     */
    @Nullable
    private static String getDeepLink(@Nullable Intent intent) {
        // Only ACTION_VIEW intents carry a link; a launcher start gives null.
        Uri data = intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
        // Percent escapes are undone, so "%2F" becomes "/" before the prefix checks in
        // showCheckout.
        return data != null ? Uri.decode(data.toString()) : null;
    }

    private void handlePendingDeepLink() {
        String deepLink = mPendingDeepLink;
        // Cleared before handling, so a later attach or the same call again does not show the link
        // twice.
        mPendingDeepLink = null;
        // Only the start link kept the shop from loading providers. When it shows no payment
        // screen, clearing the stack makes the shop load them.
        if (deepLink != null && !showCheckout(deepLink) && mShopWaitsForDeepLink) {
            Fragment shop = getSupportFragmentManager().findFragmentByTag(TAB_SHOP);
            if (shop instanceof ShopFragment) {
                ((ShopFragment) shop).clearBackStack();
            }
        }
        // After the first link is handled, later links never change how the shop loads.
        mShopWaitsForDeepLink = false;
    }

    /**
     * @return true if the link's payment screen was put on the Shop tab.
     */
    private boolean showCheckout(@NonNull String deepLink) {
        // Any other link is only tracked, with the link as its label.
        if (!deepLink.startsWith(Constants.SUCCESS_DEEPLINK_URL) && !deepLink.startsWith(Constants.FAILURE_DEEPLINK_URL)) {
            trackEvent(EventName.IN_APP_ERROR_UNKNOWN_DEEPLINK, deepLink);
            return false;
        }
        // The link is <checkout/success|error>/<encrypted auth info><order id>_<id length>.
        String authPart = Order.removeOrderInfoFromDeeplink(deepLink);
        // The session is restored before the order, even when the order then can't be restored.
        if (authPart != null) {
            Singletons.getAuthManager().restoreSessionFromDeepLink(authPart);
        }
        Order order = Order.restoreFromDeeplink(this, this, deepLink);
        if (order == null) {
            return false;
        }
        // The result was already seen, so an opened-again link does not show the payment screen
        // once more.
        if (order.isDeliveryScreenShown()) {
            trackEvent(EventName.IN_APP_ERROR_ORDER_DELIVERY_WAS_SHOWN, deepLink);
            return false;
        }
        // PaymentFragment sees the checkout link as its URL and polls the order status.
        Fragment shop = selectTab(TAB_SHOP);
        return shop instanceof ShopFragment && ((ShopFragment) shop).showFragment(PaymentFragment.newInstance(deepLink, order));
    }

    // ---------------------------------------------------------------- loading

    /**
     * A flag, not a counter: starts and stops are not paired by the callers.
     */
    @Override
    public void startLoading() {
        // A single stopLoading hides the overlay, however many starts came before it.
        mLoading = true;
        mLoadingOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopLoading() {
        mLoading = false;
        mLoadingOverlay.setVisibility(View.GONE);
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    // ---------------------------------------------------------------- analytics

    private FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            // Made on first use with the application context, so the instance does not hold this
            // activity.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }
        return mFirebaseAnalytics;
    }

    /**
     * Fragments without a screen name pass null; nothing is sent for them.
     */
    @Override
    public void trackScreen(@Nullable String screenName) {
        if (TextUtils.isEmpty(screenName)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        getFirebaseAnalytics().logEvent("screen_view", bundle);
    }

    @Override
    public void trackEvent(String eventName, String param) {
        Bundle bundle = new Bundle();
        bundle.putString("label", param);
        getFirebaseAnalytics().logEvent(eventName, bundle);
    }

    @Override
    public void trackEvent(String eventName) {
        getFirebaseAnalytics().logEvent(eventName, null);
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {
        event.trackEvent(getFirebaseAnalytics());
    }

    @Override
    public void trackMetric(@NonNull String metricName, @NonNull String metricLabel, @NonNull BigDecimal price) {
        Bundle bundle = new Bundle();
        bundle.putString("label", metricLabel);
        // Analytics takes a double, so a price like 9.99 is sent as the nearest double.
        bundle.putDouble("value", price.doubleValue());
        getFirebaseAnalytics().logEvent(metricName, bundle);
    }
}
