/*
 * Product screen that shows only the provider's first category in a CategoryView, with a banner
 * carousel, an auto top-up entry and a code-entry entry. As in the default chooser, init runs
 * once, either from onViewCreated or from showProvider, whichever comes second, and mIsInitialised
 * blocks repeats. Banners are fetched over the network the first time and cached in mBannersDto,
 * so a recreated view reuses them without a new request. Whether banners exist decides which
 * explanation texts are visible. Auto-scrolling of the carousel follows the fragment's pause and
 * resume.
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.manualtopup.InputCodeFragment;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.BannerAdapter;
import net.cytenix.alphacomm.shop.product.CategoryView;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.DeprecationUtils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.view.MeasuredAutoScrolledViewPager;

public class TelekomProductChooserFragment extends AProviderFragment {
    private static final String TAG = "TelekomProductChooserFragment";

    /**
     * Stays null until the first successful request and is kept across view recreation within the
     * same fragment instance.
     */
    private BannerInfoDto[] mBannersDto;

    private MeasuredAutoScrolledViewPager mBannerViewPager;

    private TextView mBannerExplanation1Text;
    private TextView mBannerExplanation2Text;
    private TextView mBannerExplanation3Text;

    private CategoryView mCategoryView;

    /**
     * Set on the first init call and never reset, so a recreated view does not get the category
     * data again.
     */
    private boolean mIsInitialised;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCategoryView = (CategoryView) view.findViewById(R.id.product_panel);
        mBannerViewPager = (MeasuredAutoScrolledViewPager) view.findViewById(R.id.view_pager_banner);

        mBannerExplanation1Text = (TextView) view.findViewById(R.id.banner_explanation1_text);
        mBannerExplanation2Text = (TextView) view.findViewById(R.id.banner_explanation2_text);
        mBannerExplanation3Text = (TextView) view.findViewById(R.id.banner_explanation3_text);

        // These run on every view creation, unlike init; initBanner may start a request or reuse
        // the cached banners.
        initView(view);
        initBanner();

        // The provider may not have arrived yet; showProvider then calls init.
        if (!mIsInitialised && mProvider != null) {
            init();
        }
    }

    @Override
    public void showProvider(ProviderDto provider, boolean withHeader, boolean isSingleBrandApp) {
        super.showProvider(provider, withHeader, isSingleBrandApp);
        // Only the category view needs to exist here; the banners do not depend on the provider.
        if (!mIsInitialised && mCategoryView != null) {
            init();
        }
    }

    private void init() {
        mIsInitialised = true;
        // A null or empty category array only logs an error, leaving the category view empty and
        // without a listener.
        if (mProvider.getCategories() != null && mProvider.getCategories().length > 0) {
            // Only index 0 is shown; any further categories of the provider are ignored on this
            // screen.
            mCategoryView.setData(mProvider.getCategories()[0], mProvider, false);
            mCategoryView.setOnProductSelectedListener(mOnProductSelectedListener);
        } else {
            CLogger.e(TAG, "Invalid provider data!");
        }
    }

    private void initView(View rootView) {
        // Inserts the formatted auto-charge amount from Constants into the localized template.
        String autoTopUpText = getString(R.string.frm_top_up_when_your_balance_drops_below,
                ValuesFormatter.formatMoneyInt(getActivity(), Constants.AUTO_POPUP_AUTO_CHARGE_AMOUNT));
        ((TextView) rootView.findViewById(R.id.once_the_credit_less_than)).setText(autoTopUpText);

        rootView.findViewById(R.id.auto_topup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToAutoTopUp();
            }
        });

        rootView.findViewById(R.id.open_input_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentIfPossible(InputCodeFragment.newInstance());
            }
        });

        final TextView autoTopUpTitle = (TextView) rootView.findViewById(R.id.auto_topup_title);

        // Once laid out, break a multi-line title before its dash
        autoTopUpTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = autoTopUpTitle.getLayout();
                if (layout == null) {
                    return;
                }

                // Removed only after a layout exists, so an early pass with a null layout keeps
                // the listener for the next pass; after that it runs at most once.
                DeprecationUtils.removeOnGlobalLayoutListener16(autoTopUpTitle, this);

                int lines = layout.getLineCount();
                // A title that fits on one line is left as it is.
                if (lines <= 1) {
                    return;
                }

                String headerText = autoTopUpTitle.getText().toString();
                int dashIndex = headerText.indexOf("-");
                // Only a dash after the first character triggers the split, e.g. "Abc - Def"
                // becomes "Abc " and "- Def" on two lines; no dash, or a dash at index 0, leaves
                // the text unchanged.
                if (dashIndex > 0) {
                    String strHeaderFmt = headerText.substring(0, dashIndex) +
                            System.getProperty("line.separator") +
                            headerText.substring(dashIndex);
                    autoTopUpTitle.setText(strHeaderFmt);
                }
            }
        });

        ((TextView)rootView.findViewById(R.id.initial_page_header)).setText("Prepaid Aufladung");

    }

    /**
     * Scrolling stops in onPause and starts again in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The pager is not null here because onViewCreated assigned it before the fragment could
        // pause.
        mBannerViewPager.stopAutoScrolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, also before any banners have been set on the pager.
        mBannerViewPager.startAutoScrolling();
    }

    private void initBanner() {
        // With no cached banners, a request is made; otherwise the cached array is displayed again
        // for the new view.
        if (mBannersDto == null) {
            executeRequest().getBannersInfo(new FragmentResultListener<BannerInfoDto[]>(this) {
                @Override
                public void onSuccess(@NonNull BannerInfoDto[] result) {
                    // The result can arrive after the fragment has been detached, and then it is
                    // neither stored nor shown.
                    if (!isAdded()) {
                        return;
                    }
                    mBannersDto = result;
                    onBannersLoaded();
                }

                // On failure nothing is cached, so the next view creation requests the banners
                // again, and the explanation texts keep their layout defaults.
                @Override
                public void onFailure(@NonNull ErrorInfo errorInfo) {

                }
            });
        } else {
            onBannersLoaded();
        }
    }

    protected void onBannersLoaded() {
        // Both null and an empty array count as having no banners.
        boolean banners = mBannersDto != null && mBannersDto.length > 0;

        if (banners) {
            displayBanners(getView(), mBannersDto);
        }
        displayBannerExplanationTexts(banners);
    }

    private void displayBanners(View view, BannerInfoDto[] infos) {
        CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.banner_indicator);
        mBannerViewPager.setAdapter(new BannerAdapter(getActivity(), infos));
        // Starts in the middle, e.g. 5 items gives (5-1)/2 = 2 and 4 items gives 1.
        mBannerViewPager.setCurrentItem((mBannerViewPager.getAdapter().getCount() - 1) / 2);
        pageIndicator.setViewPager(mBannerViewPager);

        // With a single banner the page dots are hidden.
        if (infos.length == 1) {
            pageIndicator.setVisibility(View.GONE);
        }
    }

    private void displayBannerExplanationTexts(boolean banners) {
        // With banners, the first two explanations are shown and the third is hidden; without
        // banners it is the other way round.
        mBannerExplanation1Text.setVisibility(banners ? View.VISIBLE : View.GONE);
        mBannerExplanation2Text.setVisibility(banners ? View.VISIBLE : View.GONE);
        mBannerExplanation3Text.setVisibility(banners ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_custom_product_chooser;
    }

    @Override
    protected boolean withAppLogo() {
        return true;
    }
}
