/*
 * Static view helpers: they switch the enabled state of several views, read a color from the
 * current theme, and hide the soft keyboard either for an activity's window or for a single
 * EditText's window.
 */
package net.cytenix.alphacomm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UiUtils {

    public static void setEnabled(boolean enabled, View... views) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    public static int getColorFromTheme(Context context, int styledAttributeResId) {
        try {
            // Any failure while resolving or reading the attribute yields -1; the finally block
            // recycles the TypedArray even when getColor throws.
            TypedArray array = obtainStyledAttributeResource(context, styledAttributeResId);
            try {
                return array.getColor(0, 0);
            } finally {
                array.recycle();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Resolves the theme attribute to the resource it points at, then reads that same attribute
     * from that resource as a style.
     */
    private static TypedArray obtainStyledAttributeResource(Context context, int resourceId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(resourceId, typedValue, true);
        int[] attribute = new int[]{resourceId};
        return context.obtainStyledAttributes(typedValue.resourceId, attribute);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The decor view's token stands for the whole window, so no focused view is needed.
        inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                0);
    }

    public static void hideKeyboard(@NonNull EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private UiUtils() {
    }

}
