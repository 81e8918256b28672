package net.cytenix.alphacomm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import net.cytenix.alphacomm.manualtopup.InputCodeFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Manual top-up with a voucher code, from the Shop's "enter code" link. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    /** The one seed voucher this suite may use; the stand-in credits it once. */
    private static final String CODE = "1500150015001";

    @Test
    public void aVoucherTopsUpOnceAndGoesBackThenIsRefusedAsUsed() {
        MainActivity activity = TestApp.start();
        Fragment screen = openInputCode(activity);
        TestApp.type(screen, R.id.input_code, CODE);
        typeNumber(screen, "015198765432");
        assertTrue(TestApp.view(screen, R.id.perform_topup_button).isEnabled());
        TestApp.click(screen, R.id.perform_topup_button);
        Dialog dialog = TestApp.waitForDialog();
        assertEquals(activity.getString(R.string.code_input_voucher_topup_success), TestApp.dialogMessage(dialog));
        assertTrue(TestApp.control("GET", "stub/state").contains("\"4915198765432\":1500"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog takes the Shop tab back to the product chooser.
        TestApp.waitForTop(activity, ProductChooserFragment.class);

        screen = openInputCode(activity);
        TestApp.type(screen, R.id.input_code, CODE);
        typeNumber(screen, "015198765432");
        TestApp.click(screen, R.id.perform_topup_button);
        dialog = TestApp.waitForDialog();
        assertEquals(activity.getString(R.string.code_input_voucher_topup_failure), TestApp.dialogMessage(dialog));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a refusal the code screen stays open instead of going back.
        assertTrue(TestApp.top(activity) instanceof InputCodeFragment);
    }

    @Test
    public void aBadNumberKeepsTheTopUpButtonDisabled() {
        MainActivity activity = TestApp.start();
        Fragment screen = openInputCode(activity);
        TestApp.type(screen, R.id.input_code, "9999999999999");
        // Seven digits are too short, so the button stays disabled even with a code filled in.
        typeNumber(screen, "0151123");
        assertFalse(TestApp.view(screen, R.id.perform_topup_button).isEnabled());
        typeNumber(screen, "015112345678");
        assertTrue(TestApp.view(screen, R.id.perform_topup_button).isEnabled());
    }

    private static Fragment openInputCode(MainActivity activity) {
        TestApp.waitForTop(activity, ProductChooserFragment.class);
        activity.findViewById(R.id.open_input_code).performClick();
        return TestApp.waitForTop(activity, InputCodeFragment.class);
    }

    /** Types into the embedded number field, which asks for no confirmation here. */
    private static void typeNumber(Fragment screen, String number) {
        // The number field belongs to a nested fragment in the screen's child manager, so typing
        // goes through that fragment.
        Fragment inner = screen.getChildFragmentManager().findFragmentById(R.id.input_number);
        TestApp.type(inner, R.id.phone_number, number);
    }
}
