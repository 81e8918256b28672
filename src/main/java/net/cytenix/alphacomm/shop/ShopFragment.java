/*
 * Root of the shop tab. It fetches the provider list and replaces its root panel with a product
 * chooser when exactly one provider comes back, or with a provider chooser when several do. The
 * fetch runs on view creation unless the arguments set should_load_products to false. It runs
 * again from the retry button and whenever the back stack is cleared, and the retry view shows the
 * loading and failure state of each fetch. Navigation to payment clears the stack, shows the
 * mobile number screen for direct orders, and then shows the payment methods screen.
 */
package net.cytenix.alphacomm.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.NoInternetView;

public class ShopFragment extends TabRootFragment {

  private ProviderDto[] mProviders;
  private NoInternetView mTryAgainView;
  private boolean mShouldLoadProducts;

  public static ShopFragment newInstance() {
    return new ShopFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loading defaults to on when no arguments are given; when arguments exist, a missing key
    // reads as false.
    mShouldLoadProducts = getArguments() == null || getArguments().getBoolean("should_load_products");
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mTryAgainView = view.findViewById(R.id.no_internet_container);
    initViews(view);

    if (mShouldLoadProducts) {
      loadScreenData();
    }
  }

  private void initViews(View view) {
    mTryAgainView.setOnTryAgainClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadScreenData();
      }
    });
  }

  protected void onProvidersLoaded() {
    if (!isAdded()) {
      return;
    }

    initProductPanel(mProviders);
  }

  protected void onProvidersLoadFailed(ErrorInfo errorInfo) {
    mTryAgainView.onDataLoadingFailed(errorInfo);
  }

  protected void loadScreenData() {
    mTryAgainView.onDataLoadingStarted();
    executeRequest().getProviders(new FragmentResultListener<ProviderDto[]>(this) {
      @Override
      public void onSuccess(@NonNull ProviderDto[] providers) {
        if (!ShopFragment.this.isAdded()) {
          return;
        }

        // The providers are stored in the field first, because onProvidersLoaded reads them from
        // there rather than from a parameter.
        mProviders = providers;
        onProvidersLoaded();
      }

      @Override
      public void onFailure(@NonNull ErrorInfo info) {
        if (!ShopFragment.this.isAdded()) {
          return;
        }

        // Base failure handling runs before the retry view switches to its failure state.
        super.onFailure(info);
        onProvidersLoadFailed(info);
      }
    });
  }

  private void initProductPanel(@NonNull ProviderDto[] providers) {
    // An empty list leaves the panel unchanged. With one provider, the chooser opens straight on
    // that provider's products.
    if (providers.length == 1) {
      showFragmentWithoutBackStack(ProductChooserFragment.newInstance(providers[0], true, true));
    } else if (providers.length > 0) {
      showFragmentWithoutBackStack(ProviderChooserFragment.newInstance(providers));
    }
  }

  @Override
  public boolean clearBackStack() {
    // Clearing the stack reloads providers so the root panel is rebuilt. The pop is queued first,
    // so that providers answered at once replace the root after it.
    mShouldLoadProducts = true;
    boolean cleared = super.clearBackStack();
    loadScreenData();
    return cleared;
  }

  @Override
  public boolean navigateToPaymentMethods(@NonNull Order order) {
    if (order.getProduct() == null) {
      return false;
    }

    clearBackStackIfPossible();
    if (order.getProduct() == null) {
      return false;
    }

    // For a direct order the number screen must be shown first; if it cannot be shown, the payment
    // screen is not shown either and false is returned.
    if (Utils.isDirectOrder(order) && !showFragmentIfPossible(InputMobileNumberFragment.getInstance(order))) {
      return false;
    }

    // Pending transactions run before the payment screen is shown, so the earlier clear and the
    // number screen are already applied.
    executePendingTransactions();
    return showFragmentIfPossible(PaymentMethodsFragment.newInstance(order));
  }

  @Nullable
  @Override
  protected String getActionBarTitle() {
    return "ERLEBEN, WAS VERBINDET";
  }

  @Nullable
  @Override
  protected String getAnalyticsScreenName() {
    return null;
  }

  @Override
  protected boolean withAppLogo() {
    return true;
  }

  @Override
  public int getLayoutId() {
    return R.layout.f_shop;
  }
}
