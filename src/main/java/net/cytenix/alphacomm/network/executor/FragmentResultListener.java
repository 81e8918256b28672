/*
 * Base result listener tied to a fragment that it holds only weakly, so a pending request does not
 * keep the fragment alive. When a request ends, it stops the fragment's loading state. On failure
 * it shows an error dialog in the fragment's activity, and for an expired session it first asks
 * the fragment to log out. Subclasses still supply onSuccess.
 */
package net.cytenix.alphacomm.network.executor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class FragmentResultListener<E> implements ResultListener<E> {

    /**
     * Every callback reads this once and returns early when the fragment has already been
     * collected.
     */
    @NonNull
    private WeakReference<BaseFragment> mParentFragment;

    public FragmentResultListener(BaseFragment fragment) {
        mParentFragment = new WeakReference<BaseFragment>(fragment);
    }

    @Nullable
    public BaseFragment getFragment() {
        return mParentFragment.get();
    }

    @Override
    public void onExecutionFinished() {
        BaseFragment fragment = mParentFragment.get();
        if (fragment == null) {
        	return;
        }
        // Runs before onSuccess or onFailure, because the executor calls onExecutionFinished
        // first.
        fragment.stopLoading();
    }

    @Override
    public void onFailure(@NonNull ErrorInfo info) {
        BaseFragment fragment = mParentFragment.get();
        if (fragment == null) {
            return;
        }
        // A detached fragment or a finishing activity gets no dialog, only the loading stop above.
        if (!fragment.isAdded() || fragment.isActivityFinishing()) {
        	return;
        }
        // 600: session expired. The activity is taken first: the logout may remove the fragment.
        if (info.getCode() == ErrorCodes.SESSION_EXPIRED) {
            FragmentActivity activity = fragment.getActivity();
            fragment.notifyLogout();
            Dialogs.showError(activity, R.string.err_600_session_expired);
        } else {
            // Any other code, including 0 for a missing HTTP response, goes to the generic error
            // dialog built from the ErrorInfo.
            Dialogs.showError(fragment.getActivity(), info);
        }
    }

}
