/*
 * Formats money, dates and phone numbers for display in the app's native locale from BuildConfig.
 * Money goes through one shared DecimalFormat whose currency symbol and fraction digits are reset
 * on every formatMoney call, so the settings of the last call stay on the shared object. Dates and
 * times use the locale's medium-length formats, and formatDateTime joins them with the time part
 * colored. The two formatPhoneNumberCustom variants apply the same spacing rule: one edits an
 * Editable in place and the other returns a new String.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;

import org.jetbrains.annotations.Contract;

public class ValuesFormatter {

    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM,
            BuildConfig.NATIVE_APP_LOCALE);

    private static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.MEDIUM,
            BuildConfig.NATIVE_APP_LOCALE);

    /**
     * The cast relies on getCurrencyInstance returning a DecimalFormat for this locale; otherwise
     * the class fails to initialize.
     */
    private static final DecimalFormat MONEY_FORMAT =
            (DecimalFormat) NumberFormat.getCurrencyInstance(BuildConfig.NATIVE_APP_LOCALE);

    private ValuesFormatter() {
    }

    @Contract("_,null -> null")
    public static CharSequence formatMoney(@NonNull Context context, Object value) {
        return formatMoney(context, value, 2);
    }

    @Contract("_,null -> null")
    public static CharSequence formatMoneyInt(@NonNull Context context, Object value) {
        return formatMoney(context, value, 0);
    }

    @Contract("_,null,_ -> null")
    public static CharSequence formatMoney(@NonNull Context context, Object value, int decimals) {
        if (value == null) return null;
        // getDecimalFormatSymbols returns a copy, so the changed symbols must be set back before
        // the new currency symbol takes effect.
        DecimalFormatSymbols symbols = MONEY_FORMAT.getDecimalFormatSymbols();
        symbols.setCurrencySymbol(BuildConfig.CURRENCY_SYMBOL);
        MONEY_FORMAT.setDecimalFormatSymbols(symbols);
        MONEY_FORMAT.setMaximumFractionDigits(decimals);
        // Setting the maximum and minimum to the same value pins the decimals. With 2, the value 5
        // prints as 5.00 plus the symbol; with 0, 12.5 rounds half-even to 12.
        MONEY_FORMAT.setMinimumFractionDigits(decimals);

        return MONEY_FORMAT.format(value);
    }

    public static CharSequence formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static CharSequence formatDateTime(@NonNull Context context, Date date) {
        String timeString = TIME_FORMAT.format(date);
        String dateString = DATE_FORMAT.format(date);
        int colorAlphacom = ContextCompat.getColor(context, R.color.alphacom_color);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(timeString + " "
                + dateString);
        // Only the time part, from index 0 to its length, takes the brand color; the space and the
        // date keep the default color.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(colorAlphacom), 0, timeString
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public static void formatPhoneNumberCustom(@NonNull Editable inputPhone) {
        // Only numbers starting with '+' get spaces. A space goes in at index 3 and then at index
        // 7, unless one is already there, so "+491701234" becomes "+49 170 1234" and "+49" becomes
        // "+49 ".
        if (inputPhone.length() > 0 && inputPhone.charAt(0) == '+') {
            String space = Character.toString(' ');
            if (inputPhone.length() == 3 || ((inputPhone.length() > 3) && (inputPhone.charAt(3)
                    != ' '))) {
                inputPhone.replace(3, 3, space);
            }
            if (inputPhone.length() == 7 || ((inputPhone.length() > 7) && (inputPhone.charAt(7)
                    != ' '))) {
                inputPhone.replace(7, 7, space);
            }
        }
    }

    public static String formatPhoneNumberCustom(@NonNull String inputPhone) {
        String formatted = inputPhone;
        if (formatted.length() > 0 && formatted.charAt(0) == '+') {
            String space = Character.toString(' ');
            if (formatted.length() == 3 || ((formatted.length() > 3) && (formatted.charAt(3)
                    != ' '))) {
                formatted = formatted.substring(0, 3) + space + formatted.substring(3);
            }
            if (formatted.length() == 7 || ((formatted.length() > 7) && (formatted.charAt(7)
                    != ' '))) {
                formatted = formatted.substring(0, 7) + space + formatted.substring(7);
            }
        }
        return formatted;
    }

}
