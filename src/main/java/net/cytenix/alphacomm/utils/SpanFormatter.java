/*
 * Works like String.format on a SpannableStringBuilder, so styling spans in the format string
 * survive in the result, and so do the spans of Spanned arguments given for %s. Each pass finds
 * the next format specifier and picks its argument. It formats only that specifier with
 * String.format and splices the text back in place.
 */
package net.cytenix.alphacomm.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanFormatter {
    /**
     * Group 1 is an explicit index such as "2$", a "<", or empty; group 2 holds the flags, width
     * and precision; group 3 is the conversion, either one letter or %, or t/T followed by a
     * letter.
     */
    public static final Pattern FORMAT_SEQUENCE = Pattern.compile("%([0-9]+\\$|<?)([^a-zA-z%]*)([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])");

    private SpanFormatter() {

    }

    public static SpannedString format(CharSequence format, Object... args) {
        return format(Locale.getDefault(), format, args);
    }

    public static SpannedString format(Locale locale, CharSequence format, Object... args) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(format);
        int cursor = 0;
        int i = 0;

        while (i < ssb.length()) {
            // A new matcher is built on each pass because the last replacement changed the
            // builder's text.
            Matcher m = FORMAT_SEQUENCE.matcher(ssb);
            if (!m.find(i)) {
                break;
            }

            i = m.start();
            int exprEnd = m.end();

            String argStr = m.group(1);
            String flags = m.group(2);
            String token = m.group(3);
            CharSequence replacement;
            switch (token) {
                case "%":
                    replacement = "%";
                    break;
                default: {
                    int argIndex;
                    switch (argStr) {
                        case "":
                            // Only unindexed specifiers move the cursor, so in "%2$s %s" the
                            // second specifier takes argument 0.
                            argIndex = cursor++;
                            break;
                        case "<":
                            argIndex = cursor - 1;
                            break;
                        default:
                            argIndex = Integer.parseInt(argStr.substring(0, argStr.length() - 1)) -
                                    1;
                            break;
                    }
                    Object argument = args[argIndex];

                    if (token.equals("s") && argument instanceof Spanned) {
                        replacement = (Spanned) argument;
                    } else {
                        String ifmt = "%" + flags + token;
                        replacement = String.format(locale, ifmt, argument);
                    }
                }
            }

            ssb.replace(i, exprEnd, replacement);
            // Skipping past the inserted text keeps a % inside an argument from being read as a
            // new specifier.
            i += replacement.length();
        }

        return new SpannedString(ssb);
    }
}
