/*
 * Shows, hides and reports a loading indicator for BaseFragment.
 */
package net.cytenix.alphacomm.basic;

public interface LoadingIndicatorListener {
    void startLoading();
    void stopLoading();

    boolean isLoading();
}
