package net.cytenix.alphacomm.basic;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * An activity that hosts one TabRootFragment per tab.
 */
public abstract class BaseActivity extends ToolbarActivity {

    /**
     * @return the root fragment of the tab shown now, or null before the tabs are built.
     */
    @Nullable
    public abstract TabRootFragment getCurrentTabFragment();

    /**
     * @return the root fragments of all tabs made so far, shown or not.
     */
    protected abstract List<TabRootFragment> getTabFragments();

    /**
     * Called after the auth manager has logged out; every tab drops what belongs to the user.
     */
    public void notifyLogout() {
        // Only tabs made so far get onLogout; a tab made later gets no call.
        for (TabRootFragment tabFragment : getTabFragments()) {
            tabFragment.onLogout();
        }
    }
}
