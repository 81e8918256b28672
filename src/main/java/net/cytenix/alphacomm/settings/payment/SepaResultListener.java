/*
 * Listener for SEPA account requests that turns the NO_SEPA failure into a call to the subclass's
 * onNoSepaAccount hook and leaves other failures to the base listener.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class SepaResultListener extends FragmentResultListener<SepasDto> {

  public SepaResultListener(BaseFragment fragment) {
    super(fragment);
  }

  @Override
  public void onFailure(@NonNull ErrorInfo info) {
    BaseFragment fragment = getFragment();
    // Failures that arrive after the fragment is detached are dropped entirely, so neither the
    // hook nor the base handling runs.
    if (fragment != null && fragment.isAdded()) {
      // 910: the user has no SEPA account
      if (info.getCode() == ErrorCodes.NO_SEPA) {
        onNoSepaAccount();
      } else {
        super.onFailure(info);
      }
    }
  }

  protected abstract void onNoSepaAccount();
}
