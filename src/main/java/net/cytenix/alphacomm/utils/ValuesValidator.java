/*
 * Checks user input: phone numbers through libphonenumber, emails through a regex or the
 * platform's email pattern, and passwords and reset codes only for being non-empty. A valid phone
 * number comes back normalized as "+", then the country code, then the national number, and null
 * means the number was rejected. The public phone check parses with a German default region and
 * then requires the calling code of the country in BuildConfig.APP_LOCALE.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;
import java.util.regex.Pattern;

import net.cytenix.alphacomm.BuildConfig;

public class ValuesValidator {

    private static final String TAG = "ValuesValidator";
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    private ValuesValidator() {

    }

    @Nullable
    public static String validateMobilePhone(String rawPhone) {
        return validateMobilePhone(rawPhone, "DE", BuildConfig.APP_LOCALE);
    }

    @Nullable
    private static String validateMobilePhone(@NonNull String rawPhone,
                                              String localeCode,
                                              Locale desiredLocale) {
        // Numbers with fewer than 9 digits are rejected without parsing
        final int digitCount = Utils.replaceAllNonDigit(rawPhone).length();
        if (digitCount < 9) return null;

        String ret = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // This is the region's calling code, for example 49 for "DE". getCountryCodeForRegion
            // gives 0 for an unknown region, and no parsed number has that code, so every number
            // is then rejected.
            int countryCode = phoneUtil.getCountryCodeForRegion(desiredLocale.getCountry());
            // The "DE" default applies only to numbers without an international prefix: "0170..."
            // is read as German, while "+43..." keeps its own code and then fails the country
            // check unless the app locale is that country.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(rawPhone, localeCode);
            if (phoneNumber != null &&
                    phoneUtil.isValidNumber(phoneNumber) &&
                    countryCode == phoneNumber.getCountryCode()) {
                // The trunk prefix is not part of the national number, so a valid "0170 1234567"
                // read as German gives "+491701234567".
                ret = "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
            }
        } catch (NumberParseException e) {
            CLogger.d(TAG, "Invalid phone number: " + rawPhone + ", localeCode:" + localeCode +
                    ", desiredLocale:" + desiredLocale + ". ERROR:" + e.getMessage());
        }
        return ret;
    }

    @Nullable
    private static String validateInternationalMobilePhone(@NonNull String rawPhone) {
        // Numbers with fewer than 9 digits are rejected without parsing
        final int digitCount = Utils.replaceAllNonDigit(rawPhone).length();
        if (digitCount < 9) return null;

        // Only numbers with a "+" or "00" prefix are parsed
        if (!rawPhone.startsWith("+") && !rawPhone.startsWith("00")) return null;

        String ret = null;
        // The device's country serves as the default region and decides how the number's prefix is
        // read.
        String localeCode = Locale.getDefault().getCountry();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(rawPhone, localeCode);
            if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber))
                ret = "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
        } catch (NumberParseException e) {
            CLogger.d(TAG, "Invalid international phone number: " + rawPhone);
        }
        return ret;
    }

    public static boolean isEmailValid_old(@NonNull String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isEmailValid(@NonNull String email) {
        String trimEmail = email.trim();
        return Patterns.EMAIL_ADDRESS.matcher(trimEmail).matches();
    }

    public static boolean isPasswordValid(@NonNull CharSequence password) {
        return !TextUtils.isEmpty(password);
    }

    public static boolean isForgotPasswordCodeValid(@NonNull CharSequence code) {
        return !TextUtils.isEmpty(code);
    }

    public static boolean isAllDigits(String phone) {
        // Character.isDigit also accepts digits from other scripts, and an empty string returns
        // true.
        for (int i = 0; i < phone.length(); i++) {
            if (!Character.isDigit(phone.charAt(i))) return false;
        }
        return true;
    }

}
