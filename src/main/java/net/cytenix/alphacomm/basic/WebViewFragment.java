package net.cytenix.alphacomm.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.ScreenName;
import net.cytenix.alphacomm.utils.BundleContract;

/**
 * Shows a web page. When the page navigates to the successful (or failure) URL, the URL is sent to
 * the result receiver under "data" with RESULT_OK (or RESULT_CANCELED) and the fragment pops itself.
 */
public class WebViewFragment extends BaseFragment {

    /**
     * Loaded into the WebView in onViewCreated, so it must be set before the view is created.
     */
    protected String mUrl;
    protected WebView mWebView;

    @Nullable
    private String mTitle;
    @Nullable
    private String mSuccessfulUrl;
    @Nullable
    private String mFailureUrl;
    @Nullable
    private ResultReceiver mResultReceiver;
    private boolean mNoHistory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString(BundleContract.URL);
            mTitle = args.getString(BundleContract.TITLE);
            mSuccessfulUrl = args.getString(BundleContract.SUCCESSFUL_URL);
            mFailureUrl = args.getString(BundleContract.FAILURE_URL);
            mResultReceiver = args.getParcelable(BundleContract.RESULT_RECEIVER);
            // getBoolean gives false when the key is absent, so back steps through the WebView's
            // history unless noHistory() was called on the Builder.
            mNoHistory = args.getBoolean(BundleContract.NO_HISTORY);
        }
    }

    /**
     * The WebView and its result-URL client are set up here, so a subclass can configure (or
     * replace the client of) mWebView in onViewCreated before calling super, which loads mUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mWebView = view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with stopLoading in onPageFinished, so every page start, redirects
                // included, ends the loading state again.
                startLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading a result URL. Any other URL is
                // left to the default handling.
                return handleResultUrl(url) || super.shouldOverrideUrlLoading(view, url);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so a subclass's onViewCreated changes are in place before the first
        // load.
        mWebView.loadUrl(mUrl);
    }

    /**
     * @return true if the URL starts with the successful or failure URL and was reported.
     */
    protected boolean handleResultUrl(String url) {
        // Once the fragment is no longer added, a URL is not reported and loads as usual.
        if (!isAdded() || url == null) {
            return false;
        }
        // Without the emptiness check, startsWith("") would be true for every URL and the first
        // page would count as a result. Success is tested first, so a URL that matches both
        // prefixes is reported as RESULT_OK.
        if (!TextUtils.isEmpty(mSuccessfulUrl) && url.startsWith(mSuccessfulUrl)) {
            sendResult(Activity.RESULT_OK, url);
            return true;
        }
        if (!TextUtils.isEmpty(mFailureUrl) && url.startsWith(mFailureUrl)) {
            sendResult(Activity.RESULT_CANCELED, url);
            return true;
        }
        return false;
    }

    private void sendResult(int resultCode, String url) {
        // Popped first, so a screen the receiver opens is not the one popped.
        popBackStackIfPossible();
        if (mResultReceiver != null) {
            Bundle data = new Bundle();
            data.putString(BundleContract.DATA, url);
            mResultReceiver.send(resultCode, data);
        }
    }

    /**
     * Back steps through the pages opened inside the WebView first, unless built with noHistory().
     */
    @Override
    public boolean onBackPressed() {
        // mWebView is null until onCreateView has run, so back then falls through to the default.
        if (!mNoHistory && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean isNoHistory() {
        return mNoHistory;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_web_view;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return mTitle;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return ScreenName.SCREEN_WEBVIEWS;
    }

    public static class Builder {
        /**
         * build() gives each fragment its own copy of these arguments, so reusing the Builder does
         * not change fragments already built.
         */
        private final Bundle mArgs = new Bundle();

        public Builder(String url) {
            mArgs.putString(BundleContract.URL, url);
        }

        public Builder title(String title) {
            mArgs.putString(BundleContract.TITLE, title);
            return this;
        }

        public Builder successfulUrl(@NonNull String successfulUrl) {
            mArgs.putString(BundleContract.SUCCESSFUL_URL, successfulUrl);
            return this;
        }

        public Builder failureUrl(@Nullable String failureUrl) {
            mArgs.putString(BundleContract.FAILURE_URL, failureUrl);
            return this;
        }

        /**
         * Kept in the arguments as a Parcelable, so the receiver is restored together with the
         * fragment's arguments.
         */
        public Builder resultReceiver(ResultReceiver resultReceiver) {
            mArgs.putParcelable(BundleContract.RESULT_RECEIVER, resultReceiver);
            return this;
        }

        /**
         * Back leaves the screen at once instead of stepping back through the pages seen.
         */
        public Builder noHistory() {
            mArgs.putBoolean(BundleContract.NO_HISTORY, true);
            return this;
        }

        public WebViewFragment build() {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(new Bundle(mArgs));
            return fragment;
        }
    }
}
