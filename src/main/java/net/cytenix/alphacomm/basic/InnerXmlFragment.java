/*
 * Base for nested fragments that report no screen name. When their view is destroyed, they remove
 * themselves from the parent fragment's child manager, or from the activity's manager when there
 * is no parent, allowing state loss.
 */
package net.cytenix.alphacomm.basic;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class InnerXmlFragment extends BaseFragment {

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        // Inner xml fragments have no screen name of their own.
        return null;
    }

    @Override
    public void onDestroyView() {
        final Fragment parent = getParentFragment();
        final FragmentManager fragmentManager = parent != null ? parent.getChildFragmentManager()
                : getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        super.onDestroyView();
    }
}
