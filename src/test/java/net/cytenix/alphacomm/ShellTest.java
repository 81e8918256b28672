/*
 * Checks the main activity's tab shell against the test backend. The shop tab opens on the product
 * chooser filled with the backend's products, the two other tabs show the login screen while
 * logged out, and tapping the current tab again returns it to its root.
 */
package net.cytenix.alphacomm;

import android.widget.Button;
import android.widget.LinearLayout;

import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.manualtopup.InputCodeFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: MainActivity with its three tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void startsOnTheShopWithTheStandInsProductsAndProtectedTabsAskForLogin() {
        MainActivity activity = TestApp.start();
        TestApp.waitForTop(activity, ProductChooserFragment.class);
        LinearLayout products = activity.findViewById(R.id.products);
        // With the default backend data the chooser shows four product buttons; the first shows
        // its price formatted for the test locale.
        assertEquals(4, products.getChildCount());
        assertEquals("€15.00", ((Button) products.getChildAt(0)).getText().toString());

        TestApp.tab(activity, 1);
        assertTrue(TestApp.top(activity) instanceof LoginFragment);
        TestApp.tab(activity, 2);
        assertTrue(TestApp.top(activity) instanceof LoginFragment);
    }

    @Test
    public void tappingTheCurrentTabAgainGoesBackToItsRoot() {
        MainActivity activity = TestApp.start();
        TestApp.waitForTop(activity, ProductChooserFragment.class);
        activity.findViewById(R.id.open_input_code).performClick();
        TestApp.waitForTop(activity, InputCodeFragment.class);

        // Tab 0 is already current, so this tap resets its stack to a reloaded product chooser.
        TestApp.tab(activity, 0);
        TestApp.waitForTop(activity, ProductChooserFragment.class);
        // one home: the old one is popped back before the reloaded one replaces it
        assertEquals(1, activity.getCurrentTabFragment().getChildFragmentManager().getFragments().size());

        // Logged out, a protected tab keeps its login screen.
        TestApp.tab(activity, 1);
        // A second tap on the current protected tab must keep the login screen rather than replace
        // it.
        TestApp.tab(activity, 1);
        assertTrue(TestApp.top(activity) instanceof LoginFragment);
    }
}
