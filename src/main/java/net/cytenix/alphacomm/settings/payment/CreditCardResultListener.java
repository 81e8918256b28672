/*
 * Handles the card-list result for a fragment. The no-credit-card error code becomes a call to
 * onNoCreditCard, and every other failure goes to the base listener.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class CreditCardResultListener extends FragmentResultListener<CreditCardsDto> {
    public CreditCardResultListener(BaseFragment fragment) {
        super(fragment);
    }

    protected abstract void onNoCreditCard();

    @Override
    public void onFailure(@NonNull ErrorInfo errorInfo) {
        BaseFragment fragment = getFragment();
        // Drops the failure when the fragment is null or not added, so neither branch runs against
        // a detached screen.
        if (fragment == null || !fragment.isAdded()) return;

        if (errorInfo.getCode() == ErrorCodes.NO_CREDIT_CARD)
            onNoCreditCard();
        else super.onFailure(errorInfo);
    }
}
