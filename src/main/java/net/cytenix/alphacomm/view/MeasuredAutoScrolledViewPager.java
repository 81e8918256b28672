package net.cytenix.alphacomm.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import net.cytenix.alphacomm.utils.Constants;

/**
 * ViewPager that, while auto scrolling, moves to the next page every
 * Constants.BANNER_AUTO_SWITCH_TIME ms (after the last page comes the first). With a wrap_content
 * height it takes the height of its tallest page.
 */
public class MeasuredAutoScrolledViewPager extends ViewPager {

    /**
     * Main looper, so page switches run on the UI thread where setCurrentItem has to be called.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoScrolling;

    private final Runnable mSwitchPageRunnable = new Runnable() {
        @Override
        public void run() {
            showNextPage();
            // Rescheduled even when no page changed, so auto scrolling resumes once an adapter
            // with two pages is set.
            scheduleNextPage();
        }
    };

    public MeasuredAutoScrolledViewPager(Context context) {
        super(context);
        init();
    }

    public MeasuredAutoScrolledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Added rather than set: CirclePageIndicator takes the single setOnPageChangeListener slot.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    // No switch while the user swipes; the full interval starts again afterwards.
                    mHandler.removeCallbacks(mSwitchPageRunnable);
                } else if (state == SCROLL_STATE_IDLE && mAutoScrolling) {
                    // IDLE also follows an automatic switch, so the next interval counts from the
                    // end of the animation.
                    scheduleNextPage();
                }
            }
        });
    }

    /**
     * Calling it again only restarts the interval; pages without an adapter are skipped until one
     * is set.
     */
    public void startAutoScrolling() {
        mAutoScrolling = true;
        scheduleNextPage();
    }

    public void stopAutoScrolling() {
        mAutoScrolling = false;
        mHandler.removeCallbacks(mSwitchPageRunnable);
    }

    private void scheduleNextPage() {
        // Removed first so at most one switch is ever pending.
        mHandler.removeCallbacks(mSwitchPageRunnable);
        if (mAutoScrolling) {
            mHandler.postDelayed(mSwitchPageRunnable, Constants.BANNER_AUTO_SWITCH_TIME);
        }
    }

    private void showNextPage() {
        PagerAdapter adapter = getAdapter();
        // With fewer than two pages there is nothing to switch to.
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        // Wraps to the first page: with 3 pages, page 2 goes to (2 + 1) % 3 = 0.
        setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only removes any pending switch when auto scrolling is off.
        scheduleNextPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is kept, so scrolling resumes if the pager is attached again.
        mHandler.removeCallbacks(mSwitchPageRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int height = 0;
            // Only the pages the pager holds as children count, not every page of the adapter.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight(), child.getLayoutParams().width);
                // UNSPECIFIED lets each page report its full height.
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // E.g. pages of 120 and 200 px with 8 px padding top and bottom give 216.
            height += getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                // AT_MOST clamps to the parent's limit; UNSPECIFIED keeps the full height.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
