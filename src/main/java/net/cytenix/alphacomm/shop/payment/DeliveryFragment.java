/*
 * Base for the end-of-payment screens. Pressing back closes the whole payment flow by clearing the
 * back stack, and the screen is titled as delivery.
 */
package net.cytenix.alphacomm.shop.payment;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;

public abstract class DeliveryFragment extends BaseFragment {

	protected Order mOrder;


	protected void finishPaymentFlow() {
		// Does nothing once the fragment is detached, because clearing the back stack needs a
		// host.
		if (!isAdded()) {
			return;
		}

		clearBackStackIfPossible();
	}

	@Override
	public boolean onBackPressed() {
		finishPaymentFlow();
		return true;
	}

	@Nullable @Override protected String getActionBarTitle() {
		return getString(R.string.delivery);
	}
}
