/*
 * Handles the PayPal agreement result for a fragment. The no-PayPal error code becomes a call to
 * onNoPayPalAccount, and every other failure goes to the base listener.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class PayPalResultListener extends FragmentResultListener<PayPalAgreementsDto> {
    public PayPalResultListener(BaseFragment fragment) {
        super(fragment);
    }

    protected abstract void onNoPayPalAccount();

    @Override
    public void onFailure(@NonNull ErrorInfo errorInfo) {
        BaseFragment fragment = getFragment();
        // Ignores the failure when the fragment is null or not added, so no callback touches a
        // detached screen.
        if (fragment == null || !fragment.isAdded()) return;

        if (errorInfo.getCode() == ErrorCodes.NO_PAY_PAL)
            onNoPayPalAccount();
        else super.onFailure(errorInfo);
    }
}
