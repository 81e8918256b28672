/*
 * Tab root fragment that hosts its own stack of child fragments and presents it to itself and its
 * descendants. Its view wraps the base content in f_tab_container. Children are replaced into
 * getChildFragmentContainerId, with their simple class name as tag and back stack name. Back
 * presses go first to the top child, then pop one entry. Activity results go to the activity's
 * current tab, or else to the child in the container.
 */
package net.cytenix.alphacomm.basic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.UiUtils;

public abstract class TabRootFragment extends BaseFragment implements IFragmentPresenter {

    /**
     * Set when the stack was to be cleared while the tab was detached (not shown) or stopped (its
     * state saved): its child stack can't be popped then, so it is cleared when the tab's view is
     * made again or the tab starts again.
     */
    private boolean mClearWhenShown;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the content is inflated, so a deferred clear is done before the children's
        // views come back.
        clearIfMarked();
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Index 0 puts the base content below the container's other views.
        ViewGroup tabContainer = (ViewGroup) inflater.inflate(R.layout.f_tab_container, container, false);
        if (result != null) {
            tabContainer.addView(result, 0);
        }
        return tabContainer;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also checked on start, covering a tab whose view survived while its state was saved.
        clearIfMarked();
    }

    private void clearIfMarked() {
        if (mClearWhenShown) {
            mClearWhenShown = false;
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry immediately.
            getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean showFragment(Fragment fragment) {
        return showFragment(fragment, true);
    }

    @Override
    public boolean showFragmentWithoutBackStack(Fragment fragment) {
        return showFragment(fragment, false);
    }

    private boolean showFragment(Fragment fragment, boolean addToStack) {
        if (isActivityFinishing()) {
            return false;
        }
        hideKeyboard();
        // replace first removes whatever fragment is in the child container.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(getChildFragmentContainerId(), fragment, getTagForFragment(fragment));
        if (addToStack) {
            transaction.addToBackStack(getTagForFragment(fragment));
        }
        // commitAllowingStateLoss may lose the change if state was already saved. A non-negative id
        // (the first entry's is 0) means the change joined the back stack, so calls without back
        // stack return false.
        return transaction.commitAllowingStateLoss() >= 0;
    }

    @Override
    public boolean removeFragment(Fragment fragment) {
        if (isActivityFinishing()) {
            return false;
        }
        hideKeyboard();
        // A removal joins no back stack, so its commit id is always negative.
        getChildFragmentManager().beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
        return true;
    }

    protected TabRootFragment() {
    }

    @Override
    public boolean popFragment() {
        // popBackStack only queues the pop, so true means queued, not done.
        if (!isAdded()) {
            return false;
        }
        hideKeyboard();
        try {
            getChildFragmentManager().popBackStack();
            return true;
        } catch (IllegalStateException ex) {
            CLogger.logStackTrace(ex);
            return false;
        }
    }

    @Override
    public boolean clearBackStack() {
        if (!isAdded()) {
            // Only a detached tab is marked for a later clear; one that is merely not added just
            // returns false.
            mClearWhenShown = isDetached();
            return false;
        }
        hideKeyboard();
        try {
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        } catch (IllegalArgumentException | IllegalStateException ex) {
            // IllegalStateException: the activity's state is saved (it is stopped).
            CLogger.logStackTrace(ex);
            mClearWhenShown = ex instanceof IllegalStateException;
            return false;
        }
    }

    @Override
    public boolean popBackStackTill(String stackNameToPopTill) {
        if (!isAdded()) {
            return false;
        }
        hideKeyboard();
        // Walks entries from the top and pops each one until an entry named stackNameToPopTill.
        // With [Home, List, Detail] and "List", it pops Detail and stops, leaving List on top. An
        // absent name pops everything and still returns true.
        int numBackStackEntries = getChildFragmentManager().getBackStackEntryCount();
        int i = numBackStackEntries - 1;
        while (i >= 0) {
            FragmentManager.BackStackEntry backStackEntry = getChildFragmentManager().getBackStackEntryAt(i);
            if (stackNameToPopTill.equals(backStackEntry.getName())) {
                break;
            }
            try {
                getChildFragmentManager().popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                i--;
            } catch (IllegalArgumentException ex) {
                CLogger.logStackTrace(ex);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // The top child may consume the press; otherwise one entry is popped. With an empty stack
        // the base default, false, applies.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            Fragment topFragment = getTopFragment();
            if (topFragment instanceof BaseFragment && ((BaseFragment) topFragment).onBackPressed()) {
                return true;
            }
            getChildFragmentManager().popBackStack();
            return true;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public Fragment getTopFragment() {
        // Null when the back stack is empty, even if a child sits in the container; otherwise the
        // last non-null fragment in the manager's list.
        if (!isAdded()) {
            return null;
        }
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            // From the last to the first in stack
            for (int i = getChildFragmentManager().getFragments().size() - 1; i >= 0; i--) {
                final Fragment fragment = getChildFragmentManager().getFragments().get(i);
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    @Override
    public boolean executePendingTransactions() {
        if (!isAdded()) {
            return false;
        }
        return getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the activity's current tab handles results; any other tab hands them over and
        // stops.
        if (getActivity() instanceof BaseActivity) {
            TabRootFragment currentTabFragment = ((BaseActivity) getActivity()).getCurrentTabFragment();
            if (currentTabFragment != null && !this.equals(currentTabFragment)) {
                // hand the result over to the current tab
                currentTabFragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        // Forward the result to the fragment in the child container
        Fragment fragment = getChildFragmentManager().findFragmentById(getChildFragmentContainerId());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void hideKeyboard() {
        if (isAdded() && !isActivityFinishing()) {
            UiUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    protected Fragment getTopLevelFragment() {
        // This fragment presents its own child fragments
        return this;
    }

    @IdRes
    public int getChildFragmentContainerId() {
        // A view with this id must exist in the hierarchy built by onCreateView, since
        // showFragment replaces into it.
        return R.id.child_container;
    }
}
