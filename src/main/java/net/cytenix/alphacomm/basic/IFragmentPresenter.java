/*
 * Operations for managing a fragment's child stack. BaseFragment reaches them through its
 * outermost ancestor and TabRootFragment implements them, each method reporting success.
 */
package net.cytenix.alphacomm.basic;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public interface IFragmentPresenter {
    boolean showFragment(Fragment fragment);

    boolean removeFragment(Fragment fragment);

    boolean showFragmentWithoutBackStack(Fragment fragment);

    boolean popFragment();

    boolean executePendingTransactions();

    boolean clearBackStack();

    boolean popBackStackTill(String stackNameToPopTill);

    @Nullable
    Fragment getTopFragment();
}
