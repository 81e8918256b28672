/*
 * Builds its text once at construction: the localised "powered by" string, a space, and the
 * upper-cased brand name. The brand name is drawn bold, in the brand colour and 20% larger than
 * the base text.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import java.util.Locale;

import net.cytenix.alphacomm.R;

public class PoweredByAlphacomTextView extends AppCompatTextView {
    private static final float ALPHACOMM_SIZE_INCREASE = 1.2f;

    public PoweredByAlphacomTextView(Context context) {
        super(context);
        init();
    }

    public PoweredByAlphacomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PoweredByAlphacomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        int alphacomColor = ContextCompat.getColor(getContext(), R.color.alphacom_color);
        String firstPart = getContext().getString(R.string.powered_by);
        // Upper-casing with Locale.US keeps the result independent of the device language's case
        // rules.
        SpannableStringBuilder style = new SpannableStringBuilder(firstPart + " " + getContext().getString(R.string.alphacomm).toUpperCase(Locale.US));
        // The spans start at firstPart.length(), which is the index of the space, and run to the
        // end, so they cover the space and the name.
        int alphacommStartIndex = firstPart.length();
        int alphacommEndIndex = style.length();
        style.setSpan(new ForegroundColorSpan(alphacomColor), alphacommStartIndex, alphacommEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new StyleSpan(Typeface.BOLD), alphacommStartIndex, alphacommEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size is in absolute pixels, taken from the text size at construction, so a 40 px
        // base becomes 48 px. Later text size changes do not rescale it.
        style.setSpan(new AbsoluteSizeSpan((int) (getTextSize() * ALPHACOMM_SIZE_INCREASE)), alphacommStartIndex, alphacommEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This replaces any text given through XML attributes.
        setText(style);
    }
}
