/*
 * A five-image rating bar that records a score when one of its images is tapped. init inflates the
 * layout into this view, finds the five images and gives them one shared click listener. On a
 * click, every child image is reset to its unselected drawable. Then the clicked image and all
 * before it get the selected drawable, and the rating becomes the clicked position plus one. The
 * rating starts at 0, meaning nothing tapped yet, and is read with getRating.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.cytenix.alphacomm.R;

public class SmileyBar extends LinearLayout {

    private ImageView oneStar;
    private ImageView twoStar;
    private ImageView threeStar;
    private ImageView fourStar;
    private ImageView fiveStar;

    /**
     * 0 until a tap sets it to the tapped child's position plus one.
     */
    private int mRating;
    private Context mContext;


    public SmileyBar(Context context) {
        super(context);
        init(context);
    }

    public SmileyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mRating = 0;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the images inside this bar.
        View v = inflater.inflate(R.layout.v_smiley_bar, this, true);
        oneStar = ((ImageView) v.findViewById(R.id.one_star));
        twoStar = ((ImageView) v.findViewById(R.id.two_star));
        threeStar = ((ImageView) v.findViewById(R.id.three_star));
        fourStar = ((ImageView) v.findViewById(R.id.four_star));
        fiveStar = ((ImageView) v.findViewById(R.id.five_star));

        setupViews();
    }

    private void setupViews() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting first lets a lower rating clear the images past the new choice; going
                // from 4 to 2 turns images 3 and 4 back to unselected.
                unselectAll();
                selectSmiley(v);
            }
        };

        oneStar.setOnClickListener(listener);
        twoStar.setOnClickListener(listener);
        threeStar.setOnClickListener(listener);
        fourStar.setOnClickListener(listener);
        fiveStar.setOnClickListener(listener);
    }

    private void unselectAll() {
        // Walks the bar's direct children by position, so each must be an ImageView and there can
        // be at most five, since getSmileyByIndex throws past index 4.
        for (int i = 0; i < getChildCount(); i++) {
            ImageView smiley = ((ImageView) getChildAt(i));
            smiley.setImageDrawable(getSmileyByIndex(i, false));
        }
    }

    /**
     * For a tap on the third image, i is 2, the rating becomes 3, and children 0 to 2 all get the
     * selected drawable for index 2 rather than their own.
     */
    private void selectSmiley(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            if (view == getChildAt(i)) {
                mRating = i + 1;
                for (int x = 0; x <= i; x++) {
                    ((ImageView) getChildAt(x)).setImageDrawable(getSmileyByIndex(i, true));
                }
            }
        }
    }

    /**
     * Maps a child position 0 to 4 to its selected or disabled drawable; any other position throws
     * IllegalStateException.
     */
    private Drawable getSmileyByIndex(int i, boolean isSelected) {
        switch (i) {
            case 0:
                return isSelected ? ContextCompat.getDrawable(mContext, R.drawable.ic_one_star) : ContextCompat.getDrawable(mContext, R.drawable.ic_one_star_disabled);
            case 1:
                return isSelected ? ContextCompat.getDrawable(mContext, R.drawable.ic_two_star) : ContextCompat.getDrawable(mContext, R.drawable.ic_two_star_disabled);
            case 2:
                return isSelected ? ContextCompat.getDrawable(mContext, R.drawable.ic_three_star) : ContextCompat.getDrawable(mContext, R.drawable.ic_three_star_disabled);
            case 3:
                return isSelected ? ContextCompat.getDrawable(mContext, R.drawable.ic_four_star) : ContextCompat.getDrawable(mContext, R.drawable.ic_four_star_disabled);
            case 4:
                return isSelected ? ContextCompat.getDrawable(mContext, R.drawable.ic_five_star) : ContextCompat.getDrawable(mContext, R.drawable.ic_five_star_disabled);
            default:
                throw new IllegalStateException("There is only 5 smileys");
        }
    }

    public int getRating() {
        return mRating;
    }
}
