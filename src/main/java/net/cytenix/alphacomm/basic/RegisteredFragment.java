/*
 * Tab root that keeps a login flow on its child stack while the user is logged out. On each
 * resume, checkIsAuthorized runs before the base resume. It pushes a LoginFragment built with this
 * tab's message, event and screen name when no auth screen is on top, or removes auth screens once
 * logged in. The login screen reports back through a ResultReceiver, whose RESULT_OK resends the
 * screen event and calls onLoginSuccess. Logout clears the stack and pushes the login screen.
 */
package net.cytenix.alphacomm.basic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;

import net.cytenix.alphacomm.login.ForgotPasswordFragment;
import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.utils.Singletons;

public abstract class RegisteredFragment extends TabRootFragment {

    /**
     * The Handler binds to the constructing thread's looper, so results arrive there; result codes
     * other than RESULT_OK are ignored.
     */
    private final ResultReceiver mLoginResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == Activity.RESULT_OK) {
                // trying to resend screen event which didn't succeed due to auth requirements.
                trackScreen(getAnalyticsScreenName());
                onLoginSuccess();
            }
        }
    };

    @Override
    public void onResume() {
        // Runs before super.onResume so a freshly pushed login screen is already on top when
        // isScreenTrackingEnabled is checked, and no screen event is sent.
        checkIsAuthorized();
        super.onResume();
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        showLoginFragment();
    }

    @Override
    protected boolean isScreenTrackingEnabled() {
        return !isAuthFragmentDisplayed();
    }

    protected void checkIsAuthorized() {
        if (!isAuthorized()) {
            if (!isAuthFragmentDisplayed()) {
                showLoginFragment();
            }
        } else {
            if (isAuthFragmentDisplayed()) {
                popLoginFragment();
            }
        }
    }

    /**
     * One pop removes a LoginFragment on top. Under a registration or forgot-password screen, the
     * whole stack is cleared instead.
     */
    private void popLoginFragment() {
        if (getTopFragment() instanceof LoginFragment) {
            popBackStackIfPossible();
        } else {
            clearBackStackIfPossible();
        }
        executePendingTransactions();
    }

    private void showLoginFragment() {
        showFragmentIfPossible(new LoginFragment.Builder().resultReceiver(mLoginResultReceiver).loginMessage(getLoginScreenMessage())
                .loginAnalyticsEvent(getLoginEventName()).analyticsScreenName(getLoginAnalyticsScreenName()).build());
        // Runs the push at once so getTopFragment sees the login screen on the next check.
        executePendingTransactions();
    }

    private boolean isAuthFragmentDisplayed() {
        return isLoginFragmentDisplayed() || isRegistrationFragmentDisplayed() || isForgotPasswordFragmentDisplayed();
    }

    private boolean isLoginFragmentDisplayed() {
        Fragment fragment = getTopFragment();
        return fragment != null && fragment instanceof LoginFragment;
    }

    private boolean isRegistrationFragmentDisplayed() {
        Fragment fragment = getTopFragment();
        return fragment != null && fragment instanceof RegistrationFragment;
    }

    private boolean isForgotPasswordFragmentDisplayed() {
        Fragment fragment = getTopFragment();
        return fragment != null && fragment instanceof ForgotPasswordFragment;
    }

    protected boolean isAuthorized() {
        return Singletons.getAuthManager().isAuthorized();
    }

    @Override
    public boolean onBackPressed() {
        // A logged-out user can't back out of the login screen; false leaves the press unconsumed
        // instead of popping it.
        if (!isAuthorized() && isLoginFragmentDisplayed()) {
            return false;
        }
        return super.onBackPressed();
    }

    @CallSuper
    public void onLoginSuccess() {
        // The login screen queues its own pop first; it runs now so that only this one screen goes.
        executePendingTransactions();
        checkIsAuthorized();
    }

    protected abstract String getLoginAnalyticsScreenName();

    protected abstract String getLoginEventName();

    protected abstract String getLoginScreenMessage();
}
