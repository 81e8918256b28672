/*
 * Lets the custom-tab helper fall back to the owning order screen, which then opens the link in an
 * external browser through a view intent.
 */
package net.cytenix.alphacomm.shop.payment;

import android.app.Activity;
import android.net.Uri;

import net.cytenix.alphacomm.utils.customtabs.CustomTabActivityHelper;

class BrowserTabFallback implements CustomTabActivityHelper.CustomTabFallback {

    final OrderDetailsFragment fragment;

    BrowserTabFallback(OrderDetailsFragment f) {
        fragment = f;
    }

    @Override
    public void openUri(Activity activity, Uri uri) {
        fragment.startBrowserIntent(uri);
    }
}
