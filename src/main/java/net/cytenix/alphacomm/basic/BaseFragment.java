/*
 * Base fragment with shared screen behaviour. It inflates the layout from getLayoutId, or a
 * placeholder text view. It sets the toolbar title and logo on resume and puts them back on pause.
 * It forwards navigation, loading and analytics calls. Navigation goes to the IFragmentPresenter
 * found as the outermost ancestor when attached. Loading state is kept in a flag and passed to the
 * host activity when it is a LoadingIndicatorListener. Analytics and app navigation go to the host
 * activity. Both links are set in onAttach and dropped in onDetach, so outside that window
 * navigation returns false and loading only toggles the flag.
 */
package net.cytenix.alphacomm.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.AnalyticsEvent;
import net.cytenix.alphacomm.analytics.IAnalyticsTracker;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public abstract class BaseFragment extends Fragment implements LoadingIndicatorListener, IAppNavigation, IAnalyticsTracker {

    /**
     * Full class name of the concrete subclass, unlike getTagForFragment, which uses the simple
     * name.
     */
    protected final String tag = getClass().getName();
    /**
     * Set in onAttach from getTopLevelFragment. It is null when no ancestor presents fragments, or
     * after onDetach, and then every *IfPossible helper returns false.
     */
    private IFragmentPresenter mFragmentPresenter;
    /**
     * The host activity when it implements LoadingIndicatorListener; otherwise loading is tracked
     * only in mRequestsExecuting.
     */
    private LoadingIndicatorListener mLoadingIndicatorListener;

    /**
     * Toolbar title seen before onResume applied this fragment's title; onPause restores it only
     * when it is non-empty.
     */
    @Nullable CharSequence mPreviousPageTitle;
    /**
     * Whether the toolbar had any navigation icon before onResume replaced it; only its presence
     * is kept, not the icon itself.
     */
    boolean mPreviousWithLogo;

    /**
     * Returned by isLoading. It is reset on attach and detach so a stale value doesn't survive a
     * re-attach.
     */
    private boolean mRequestsExecuting;

    private static final int LOGO_RES = R.drawable.logo;

    /**
     * Filled on the first onResume, so getAnalyticsScreenName is asked once per instance; a null
     * result is asked again on the next resume.
     */
    @Nullable String mAnalyticsScreenName;

    /**
     * @param inflater           which is used to inflate child view.
     * @param container          the view group which is parent to child view.
     * @param savedInstanceState is not being used.
     * @return TextView or Child View.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view;
        // Subclasses that keep the default getLayoutId of -1 get a text view showing their class
        // name instead of a layout.
        if (getLayoutId() > 0) {
            view = inflater.inflate(getLayoutId(), container, false);
        } else {
            TextView mockView = new TextView(getActivity());
            mockView.setText(getClass().getSimpleName());
            view = mockView;
        }
        // Paints the theme's window background so this view covers what lies beneath it in the
        // container.
        view.setBackgroundColor(getWindowBackgroundColor());
        // Consume clicks so they don't reach the views underneath.
        view.setClickable(true);
        return view;
    }

    protected int getWindowBackgroundColor() {
        return UiUtils.getColorFromTheme(getActivity(), android.R.attr.windowBackground);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For C inside B inside tab root A this yields A, so nested fragments send navigation to
        // the stack they live in. A fragment with no parent gets null and so has no presenter.
        if (getTopLevelFragment() instanceof IFragmentPresenter) {
            mFragmentPresenter = (IFragmentPresenter) getTopLevelFragment();
        }
        if (context instanceof LoadingIndicatorListener) {
            mLoadingIndicatorListener = (LoadingIndicatorListener) context;
        }
        mRequestsExecuting = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAnalyticsScreenName == null) {
            mAnalyticsScreenName = getAnalyticsScreenName();
        }
        if (isScreenTrackingEnabled()) {
            trackScreen(mAnalyticsScreenName);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            String title = getActionBarTitle();
            ToolbarActivity toolbarActivity = (ToolbarActivity) activity;
            // An empty title, the default from getActionBarTitle, leaves the toolbar title alone
            // and records nothing new to restore.
            if (!TextUtils.isEmpty(title)) {
                mPreviousPageTitle = toolbarActivity.getToolbarTitle();
                toolbarActivity.setTitle(title);
            }
            Toolbar toolbar = toolbarActivity.getToolbar();
            if (toolbar != null) {
                mPreviousWithLogo = toolbar.getNavigationIcon() != null;
                Drawable logo = getDrawable(LOGO_RES);
                // The logo shows only when withAppLogo asks for it and the drawable loaded with a
                // positive minimum width; otherwise the navigation icon is cleared.
                toolbar.setNavigationIcon(withAppLogo() && logo != null && logo.getMinimumWidth() > 0 ? logo : null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            if (!TextUtils.isEmpty(mPreviousPageTitle)) {
                activity.setTitle(mPreviousPageTitle);
            }
            Toolbar toolbar = ((ToolbarActivity) activity).getToolbar();
            if (toolbar != null) {
                // Sets the app logo back, since only whether an icon existed was recorded.
                if (mPreviousWithLogo) {
                    toolbar.setNavigationIcon(R.drawable.logo);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        // Cancels a running load through the overridable onLoadingCanceled while the listener link
        // still exists, because it is dropped just below.
        if (isLoading()) {
            onLoadingCanceled();
        }
        mFragmentPresenter = null;
        mLoadingIndicatorListener = null;
        mRequestsExecuting = false;
        super.onDetach();
    }

    /**
     * Default cancel hides the indicator and clears the loading flag.
     */
    protected void onLoadingCanceled() {
        stopLoading();
    }

    @Nullable
    private IFragmentPresenter getFragmentPresenter() {
        return mFragmentPresenter;
    }

    /**
     * Each navigation helper forwards to the presenter and returns false when there is none, for
     * example before onAttach or after onDetach.
     */
    public boolean showFragmentIfPossible(Fragment fragment) {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().showFragment(fragment);
        } else {
            return false;
        }
    }

    public boolean showFragmentWithoutBackStack(Fragment fragment) {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().showFragmentWithoutBackStack(fragment);
        } else {
            return false;
        }
    }

    protected boolean removeFragmentIfPossible(Fragment fragment) {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().removeFragment(fragment);
        } else {
            return false;
        }
    }

    public boolean popBackStackIfPossible() {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().popFragment();
        } else {
            return false;
        }
    }

    protected boolean popBackStackIfPossible(String fragmentToReturnTo) {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().popBackStackTill(fragmentToReturnTo);
        } else {
            return false;
        }
    }

    protected boolean clearBackStackIfPossible() {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().clearBackStack();
        } else {
            return false;
        }
    }

    protected CharSequence formatMoney(Object value) {
        return ValuesFormatter.formatMoney(getActivity(), value);
    }

    /**
     * The flag is set after notifying the listener and cleared before it in stopLoading. Calls are
     * not counted, so one stopLoading ends any number of startLoading calls.
     */
    @Override
    public void startLoading() {
        if (mLoadingIndicatorListener != null) {
            mLoadingIndicatorListener.startLoading();
        }
        mRequestsExecuting = true;
    }

    @Override
    public void stopLoading() {
        mRequestsExecuting = false;
        if (mLoadingIndicatorListener != null) {
            mLoadingIndicatorListener.stopLoading();
        }
    }

    @Override
    public boolean isLoading() {
        return mRequestsExecuting;
    }

    /**
     * True when there is no activity, it is finishing, or its fragment manager is missing or
     * destroyed. Drawable loading and child transactions are skipped then.
     */
    public boolean isActivityFinishing() {
        return getActivity() == null || getActivity().isFinishing() || getActivity().getSupportFragmentManager() == null || getActivity
                ().getSupportFragmentManager().isDestroyed();
    }

    /**
     * Climbs parents until one has no parent. For C inside B inside A, it steps to B, sees that B
     * still has a parent, then steps to A and returns A. It returns null for a fragment with no
     * parent.
     */
    protected Fragment getTopLevelFragment() {
        // Searching for topmost parent fragment
        Fragment parent = this;
        do {
            parent = parent.getParentFragment();
        } while (parent != null && parent.getParentFragment() != null);
        return parent;
    }

    protected boolean isNetworkAvailable() {
        return getActivity() != null && Utils.isNetworkConnected(getActivity());
    }

    /**
     * Tags and back stack names are the simple class name, so two instances of one class share a
     * tag.
     */
    public static String getTagForFragment(Fragment fragment) {
        return getTagForFragment(fragment.getClass());
    }

    protected static String getTagForFragment(Class<? extends Fragment> clazz) {
        return clazz.getSimpleName();
    }

    public IRestApi executeRequest() {
        return executeRequest(true);
    }

    /**
     * @param showLoading true if the loading progressbar is to shown.
     * @return the api creator object.
     */
    public IRestApi executeRequest(boolean showLoading) {
        // Shows the loading indicator before handing out the shared REST API; the caller is left
        // to call stopLoading when its request ends.
        if (showLoading) {
            startLoading();
        }
        return Singletons.getRestApi();
    }

    /**
     * Default logout handling empties the presenter's back stack; RegisteredFragment then also
     * shows the login screen.
     */
    protected void onLogout() {
        clearBackStackIfPossible();
    }

    /**
     * Logs out first, even when not added. The activity is notified only while this fragment is
     * added to it.
     */
    public void notifyLogout() {
        Singletons.getAuthManager().logout();
        if (!isAdded()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).notifyLogout();
        }
    }

    /**
     * Returns true when the fragment consumed the back press; the default false leaves it to the
     * container.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the result to the child fragments
        FragmentManager fm = getChildFragmentManager();
        // Every non-null child receives the result first, then this fragment's own handler runs.
        if (fm.getFragments() != null && fm.getFragments().size() > 0) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Here this fragment's handler runs first and then each non-null child, the reverse of
        // onActivityResult.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Subclasses return true to have onResume show the app logo as the toolbar's navigation icon.
     */
    protected boolean withAppLogo() {
        return false;
    }

    @Override
    public void navigateToAutoTopUp() {
        // Does nothing when the host activity doesn't implement IAppNavigation; the payment
        // variant returns false instead.
        if (getActivity() instanceof IAppNavigation) {
            ((IAppNavigation) getActivity()).navigateToAutoTopUp();
        }
    }

    @Override
    public boolean navigateToPaymentMethods(@NonNull Order order) {
        if (getActivity() instanceof IAppNavigation) {
            return ((IAppNavigation) getActivity()).navigateToPaymentMethods(order);
        } else {
            return false;
        }
    }

    /**
     * The default -1 makes onCreateView use the placeholder text view.
     */
    @LayoutRes
    protected int getLayoutId() {
        return -1;
    }

    @Nullable
    protected Drawable getDrawable(@DrawableRes int resId) {
        // Null while the activity is absent or finishing, which onResume treats as no logo.
        if (isActivityFinishing()) {
            return null;
        } else {
            return ContextCompat.getDrawable(getActivity(), resId);
        }
    }

    /**
     * Each tracking method ignores the call when detached but throws when the host activity does
     * not implement IAnalyticsTracker.
     */
    @Override
    public void trackEvent(String eventName) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        } else if (!(activity instanceof IAnalyticsTracker)) {
            throw new IllegalStateException("Parent activity (" + activity + ") should implement IAnalyticsTracker interface");
        } else {
            ((IAnalyticsTracker) getActivity()).trackEvent(eventName);
        }
    }

    @Override
    public void trackEvent(String eventName, String param) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        } else if (!(activity instanceof IAnalyticsTracker)) {
            throw new IllegalStateException("Parent activity (" + activity + ") should implement IAnalyticsTracker interface");
        } else {
            ((IAnalyticsTracker) getActivity()).trackEvent(eventName, param);
        }
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        } else if (!(activity instanceof IAnalyticsTracker)) {
            throw new IllegalStateException("Parent activity (" + activity + ") should implement IAnalyticsTracker interface");
        } else {
            ((IAnalyticsTracker) getActivity()).trackEvent(event);
        }
    }

    @Override
    public void trackScreen(String screenName) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        } else if (!(activity instanceof IAnalyticsTracker)) {
            throw new IllegalStateException("Parent activity (" + activity + ") should implement IAnalyticsTracker interface");
        } else {
            ((IAnalyticsTracker) getActivity()).trackScreen(screenName);
        }
    }

    @Override
    public void trackMetric(@NonNull String metricName, @NonNull String metricLabel, @NonNull BigDecimal price) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        } else if (!(activity instanceof IAnalyticsTracker)) {
            throw new IllegalStateException("Parent activity (" + activity + ") should implement IAnalyticsTracker interface");
        } else {
            ((IAnalyticsTracker) getActivity()).trackMetric(metricName, metricLabel, price);
        }
    }

    /**
     * Null means no screen name of its own. onResume still passes it to trackScreen when tracking
     * is enabled.
     */
    @Nullable
    protected abstract String getAnalyticsScreenName();

    /**
     * Null or empty leaves the toolbar title unchanged.
     */
    @Nullable
    protected String getActionBarTitle() {
        return "";
    }

    public boolean isNoHistory() {
        return false;
    }

    /**
     * RegisteredFragment turns this off while an auth screen is on top of its stack.
     */
    protected boolean isScreenTrackingEnabled() {
        return true;
    }
}
