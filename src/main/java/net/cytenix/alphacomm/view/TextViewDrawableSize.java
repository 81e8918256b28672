/*
 * Fits a TextView's compound drawables into a box read from styled attributes. init works out the
 * box in pixels, then sets again the drawables applied while the super constructor ran, this time
 * through the overridden setters. Those setters pass every drawable through fitBounds, which
 * scales it uniformly to fit the box, before handing it to TextView. When a start or end drawable
 * exists the relative setter is used, otherwise the absolute one.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import net.cytenix.alphacomm.R;

/**
 * TextView whose compound drawables are fitted into a fixed box (attributes compoundDrawableWidth
 * and compoundDrawableHeight, 32dp by default), keeping their aspect ratio. Callers load images at
 * getDrawableWidth() x getDrawableHeight().
 */
public class TextViewDrawableSize extends AppCompatTextView {

    /**
     * Side of the default box in dp; init converts it with the screen density.
     */
    private static final int DEFAULT_DRAWABLE_SIZE_DP = 32;

    /**
     * 0 while the super constructor runs; drawables set then are resized once the size is known.
     */
    private int mDrawableWidth;
    /**
     * Box height in pixels, worked out by the same rules as the width.
     */
    private int mDrawableHeight;

    public TextViewDrawableSize(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Density 2.0 gives round(32 * 2.0) = 64 px; density 1.5 gives 48 px.
        int defaultSize = Math.round(DEFAULT_DRAWABLE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewDrawableSize, defStyleAttr, 0);
        try {
            // A default of 0 marks an attribute that is absent; 0 or less counts as not given.
            int width = a.getDimensionPixelSize(R.styleable.TextViewDrawableSize_compoundDrawableWidth, 0);
            int height = a.getDimensionPixelSize(R.styleable.TextViewDrawableSize_compoundDrawableHeight, 0);
            // One given side makes a square box.
            if (width <= 0) {
                // Height 20 px alone gives 20 x 20; width 40 px alone gives 40 x 40; neither gives
                // the default square.
                width = height > 0 ? height : defaultSize;
            }
            if (height <= 0) {
                height = width;
            }
            mDrawableWidth = width;
            mDrawableHeight = height;
        } finally {
            a.recycle();
        }

        // XML drawables were set while the box was still 0, so fitBounds skipped them; setting
        // them again gives them the box size.
        Drawable[] relative = getCompoundDrawablesRelative();
        // Start or end drawables go through the relative setter again so they keep their start and
        // end meaning.
        if (relative[0] != null || relative[2] != null) {
            setCompoundDrawablesRelative(relative[0], relative[1], relative[2], relative[3]);
        } else {
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * Pixel width of the box, for callers that load images at the box size.
     */
    public int getDrawableWidth() {
        return mDrawableWidth;
    }

    public int getDrawableHeight() {
        return mDrawableHeight;
    }

    /**
     * The intrinsic-bounds setters end here too, so every drawable gets the box size.
     */
    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top,
                                     @Nullable Drawable right, @Nullable Drawable bottom) {
        fitBounds(left);
        fitBounds(top);
        fitBounds(right);
        fitBounds(bottom);
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top,
                                             @Nullable Drawable end, @Nullable Drawable bottom) {
        fitBounds(start);
        fitBounds(top);
        fitBounds(end);
        fitBounds(bottom);
        super.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    /**
     * Scales the drawable uniformly so it fits inside the box, then sets its bounds.
     */
    private void fitBounds(@Nullable Drawable drawable) {
        // A box of 0 means the call came from the super constructor before init; the bounds are
        // left as they were given.
        if (drawable == null || mDrawableWidth <= 0 || mDrawableHeight <= 0) {
            return;
        }
        int width = mDrawableWidth;
        int height = mDrawableHeight;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size (e.g. colours) fill the whole box.
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            // Box 64 x 64 with intrinsic 128 x 64 gives scale min(0.5, 1.0) = 0.5, so the bounds
            // become 64 x 32.
            float scale = Math.min((float) width / intrinsicWidth, (float) height / intrinsicHeight);
            // At least 1 px on each side: intrinsic 1000 x 1 in a 32 x 32 box gives scale 0.032,
            // width 32 and round(0.032) = 0, so the height becomes 1.
            width = Math.max(1, Math.round(intrinsicWidth * scale));
            height = Math.max(1, Math.round(intrinsicHeight * scale));
        }
        // The origin stays at 0,0; TextView places the drawable beside the text itself.
        drawable.setBounds(0, 0, width, height);
    }
}
