/*
 * Static helpers used across the app: money and digit-string conversions, SHA-1 hashing to
 * lowercase hex, device and locale identifiers, readers for Bundle and URL parameters, and sharing
 * of text or a Base64 image through the system chooser. The methods share no state apart from the
 * HUNDRED constant, which amountToPrice and getCurrencySymbolPosition both use.
 */
package net.cytenix.alphacomm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.view.AdditionalTextSpan;

public class Utils {

    private static final String TAG = "Utils";

    private final static BigDecimal HUNDRED = new BigDecimal("100");

    private Utils() {
    }

    @NonNull
    public static BigDecimal amountToPrice(@NonNull BigDecimal amount) {
        // Amounts are in hundredths, so 1999 gives 19.99. DECIMAL32 keeps seven significant
        // digits, so 123456789 gives 1234568.
        return amount.divide(HUNDRED, MathContext.DECIMAL32);
    }

    public static String replaceAllNonDigit(@NonNull CharSequence text) {
        return text.toString().replaceAll("[^\\d]", "");
    }

    public static String replaceAllNonDigitExceptPlus(@NonNull CharSequence text) {
        // A plus is kept only when it leads a text of two or more characters: "+49 170" gives
        // "+49170", and a lone "+" gives an empty string.
        boolean beginsWithPlus = text.length() > 1 && text.charAt(0) == '+';
        String unformattedString = text.toString().replaceAll("[^\\d]", "");
        return beginsWithPlus ? "+" + unformattedString : unformattedString;
    }

    @NonNull
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte byteData : data) {
            // Int promotion sign-extends a negative byte, so the mask keeps only the high nibble.
            // Byte 0xA3 yields 0xA here and 0x3 on the loop's second pass, appending "a3".
            int halfByte = (byteData >>> 4) & 0x0F;
            int twoHalves = 0;
            // The loop runs exactly twice per byte, high nibble first and low nibble second, so
            // each byte becomes two lowercase hex characters.
            do {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) :
                        (char) ('a' + (halfByte - 10)));
                halfByte = byteData & 0x0F;
            } while (twoHalves++ < 1);
        }
        return buf.toString();
    }

    @NonNull
    public static String SHA1(final String text) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 gives one byte per character; characters outside that charset are replaced
        // (a surrogate pair by one byte).
        md.update(text.getBytes("iso-8859-1"));
        // A SHA-1 digest is 20 bytes, so the result is always 40 hex characters.
        return convertToHex(md.digest());
    }

    @NonNull
    public static String getUserAgent() {
        return "Android-" + Build.VERSION.RELEASE;
    }

    /**
     * Prefers the installation id and falls back to the platform's android_id; in both cases the
     * result is cut to at most 16 characters.
     */
    public static String getUid(final Context context) {
        String sID;
        final String uid = Installation.id(context);
        if (uid != null) {
            sID = uid;
            if (sID.length() > 16) {
                sID = sID.substring(0, 16);
            }
        } else {
            sID = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (sID.length() > 16) {
                sID = sID.substring(0, 16);
            }
        }
        return sID;
    }

    public static String getPhoneLocaleCapitals() {
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    public static String getDeviceLocale() {
        return Locale.getDefault().toString();
    }

    public static boolean isInteger(String s) {
        return isInteger(s, 10);
    }

    public static boolean isInteger(String s, int radix) {
        // Only the characters are checked, not the range, so a 30-digit string passes. A minus is
        // allowed only at index 0: a lone "-" fails, and so does a leading "+".
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (i == 0 && s.charAt(i) == '-') {
                if (s.length() == 1) return false;
                else continue;
            }
            if (Character.digit(s.charAt(i), radix) < 0) return false;
        }
        return true;
    }

    public static boolean isSubclass(@NonNull Class<?> subclass, @NonNull Class<?> superclass) {
        try {
            // asSubclass throws ClassCastException when subclass is not assignable to superclass;
            // a class counts as its own subclass.
            subclass.asSubclass(superclass);
            return true;
        } catch (ClassCastException e) {
            CLogger.v(TAG, subclass + " is not a subcalss of " + superclass);
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case reads
        // as not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static <T> T[] readParcelableArray(@NonNull Bundle bundle, @NonNull String key,
                                              Class<T[]> clazz) {
        Parcelable[] p = bundle.getParcelableArray(key);
        if (p != null) {
            // Copies the elements into an array of the requested type; an element that is not of
            // that component type makes copyOf throw ArrayStoreException. A missing key returns
            // null.
            return Arrays.copyOf(p, p.length, clazz);
        }
        return null;
    }

    public static <T extends Serializable> T getSerializable(@NonNull Bundle args,
                                                             @NonNull String key) {
        // Unchecked cast: a stored value of another Serializable type fails only where the caller
        // uses it as T.
        return (T) args.getSerializable(key);
    }

    public static AdditionalTextSpan.Position getCurrencySymbolPosition(@NonNull Context context) {
        // Formats 100 with no decimals and checks whether the text starts with the configured
        // currency symbol, which shows where the locale places the symbol.
        if (ValuesFormatter.formatMoneyInt(context, HUNDRED).toString().startsWith(
                BuildConfig.CURRENCY_SYMBOL)) {
            return AdditionalTextSpan.Position.LEFT;
        }
        return AdditionalTextSpan.Position.RIGHT;
    }

    @Nullable
    public static String getUrlParameterString(@NonNull String url, @NonNull String key) {
        try {
            // Uri.getQueryParameter throws for non-hierarchical URIs such as "mailto:" ones; that
            // case is logged and returns null, the same as a missing key.
            return Uri.parse(url).getQueryParameter(key);
        } catch (UnsupportedOperationException e) {
            CLogger.logStackTrace(e);
            return null;
        }
    }

    @Nullable
    public static Long getUrlParameterLong(@NonNull String url, @NonNull String key) {
        String value = getUrlParameterString(url, key);
        Long result = null;
        if (value != null) {
            try {
                // A value that is not a whole number within long range is logged and gives null.
                result = Long.parseLong(value);
            } catch (NumberFormatException e) {
                CLogger.logStackTrace(e);
            }
        }
        return result;
    }

    public static boolean isDirectOrder(@NonNull Order order) {
        // Matches any delivery text that contains "direct" as a case-sensitive substring.
        return !TextUtils.isEmpty(order.getDelivery()) && order.getDelivery().contains("direct");
    }

    public static String getTopupNumber(String orderCode) {
        // The order code is inserted only after '*' and '#' have been run through Uri.encode, so
        // the code's own characters are left as given.
        return BuildConfig.TOP_UP_CODE.replace("*", Uri.encode("*"))
                .replace("#", Uri.encode("#"))
                .replace("CODE", orderCode);
    }

    public static Bitmap decodeBase64ToBitmap(String base64Content) {
        byte[] decodedString = Base64.decode(base64Content, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public static void shareMessage(@NonNull Activity activity,
                                    @NonNull String title,
                                    @Nullable String email,
                                    @NonNull String text) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        builder.setType("text/plain");
        builder.setChooserTitle(title);
        if (!TextUtils.isEmpty(email)) {
            builder.addEmailTo(email);
        }
        builder.setSubject(activity.getString(R.string.app_name));
        builder.setText(text);
        builder.startChooser();
    }

    public static void shareImage(@NonNull Activity activity,
                                  @NonNull String title,
                                  @Nullable String email,
                                  @NonNull String base64Content) {
        final Bitmap bitmap = Utils.decodeBase64ToBitmap(base64Content);

        // The file name in the app's files directory is always the same, so each share overwrites
        // the previous image.
        File file = new File(activity.getFilesDir(), "gift.jpeg");
        saveBitmapToFile(bitmap, file, 100);
        // The bitmap is recycled once written, because from here on only the file is shared.
        bitmap.recycle();


        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(activity,
                "net.cytenix.alphacomm.telekom.fileprovider", file);
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        builder.setStream(contentUri);
        if (!TextUtils.isEmpty(email)) {
            builder.addEmailTo(email);
        }
        Intent intent = builder.getIntent();
        intent.setData(contentUri);
        // Grants the chosen app temporary read access to the content URI; without this flag the
        // receiver cannot open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Errors while opening or writing the file are only printed, so shareImage goes on and shares
     * whatever the file then holds.
     */
    private static void saveBitmapToFile(@NonNull Bitmap bitmap, @NonNull File file, int quality) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
