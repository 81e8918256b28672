/*
 * Shows the signed-in user's order history as a paged list. loadScreenData requests the first page
 * of orders and the provider list in parallel, and onSuccessDataLoaded waits until both fields are
 * set before building a fresh HistoryAdapter. Further pages come from the load-more footer: the
 * page number is derived from the current row count, orders already shown are dropped, and the
 * footer is removed once a page comes back short. Data is reloaded when the view is created, after
 * login and when the back stack is cleared, while logout empties and drops the adapter.
 */
package net.cytenix.alphacomm.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.ShowHistoryEvent;
import net.cytenix.alphacomm.basic.RegisteredFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.LoadMoreView;
import net.cytenix.alphacomm.view.NoDataView;
import net.cytenix.alphacomm.view.NoInternetView;

public class HistoryFragment extends RegisteredFragment {
    /**
     * Page numbers sent to getOrders start at 1.
     */
    private static final int INITIAL_PAGE_INDEX = 1;

    /**
     * Together with mProviders this acts as a join: null means that response has not arrived yet.
     */
    private OrderDto[] mOrdersDto;
    private HistoryAdapter mHistoryAdapter;

    private ListView mHistoryListView;
    private LoadMoreView mLoadMoreFooter;
    private NoInternetView mNoInternetView;
    private NoDataView mNoDataText;

    private ProviderDto[] mProviders;

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_history);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent(new ShowHistoryEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHistoryListView = (ListView) view.findViewById(R.id.history);
        mNoInternetView = (NoInternetView) view.findViewById(R.id.no_internet_container);
        mNoDataText = (NoDataView) view.findViewById(R.id.no_data_view);

        // The footer is kept outside the layout and attached to the list only when the first page
        // comes back full.
        mLoadMoreFooter = (LoadMoreView) LayoutInflater.from(getActivity())
                .inflate(R.layout.v_load_more_button, null);

        initViews();
        updateViews();
    }

    @Override
    public boolean clearBackStack() {
        // Views are bound only in onViewCreated, so a reload is skipped if this is called before
        // they exist.
        if (isViewCreated()) {
            updateViews();
        }

        return super.clearBackStack();
    }

    protected void updateViews() {
        if (isAuthorized()) {
            loadScreenData();
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();

        if (isViewCreated()) {
            updateViews();
        }
    }

    @Override
    protected void onLogout() {
        super.onLogout();

        // Dropping the adapter also makes getPageToLoad count zero rows until the next full load.
        if (mHistoryAdapter != null) {
            mHistoryAdapter.clear();
            mHistoryAdapter.notifyDataSetChanged();
            mHistoryAdapter = null;
        }
    }

    @Override
    protected String getLoginScreenMessage() {
        return getString(R.string.login_header_history);
    }

    private void initViews() {
        mNoDataText.setText(R.string.no_payment_history_yet);

        mNoInternetView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });

        mLoadMoreFooter.setOnLoadMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreData();
            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderDto orderDto = mHistoryAdapter.getItem(position);

                // Orders without a core product cannot be shown in detail, so a toast is shown
                // instead of opening the details screen.
                if (orderDto.getCoreProduct() == null) {
                    Dialogs.showToast(getActivity(), R.string.no_products_found);
                    return;
                }

                trackEvent("history_item_details", "orderId_" + orderDto.getOrderId());

                HistoryItemFragment fragment = HistoryItemFragment.newInstance(orderDto);
                showFragmentIfPossible(fragment);
            }
        });
    }

    protected void loadMoreData() {
        Singletons.getRestApi().getOrders(Constants.HISTORY_PAGE_SIZE, getPageToLoad(), new FragmentResultListener<OrdersDto>(this) {
            @Override
            public void onSuccess(@NonNull OrdersDto result) {
                // Responses arriving after the fragment is detached are ignored, so views are not
                // touched.
                if (!isAdded()) return;

                onSuccessDataUpdated(result);
            }

            @Override
            public void onFailure(@NonNull ErrorInfo error) {
                if (!isAdded()) return;

                super.onFailure(error);
                onDataUpdateFailure(error);
            }
        });
    }

    private int getPageToLoad() {
        // Integer division rounds down, so a partially filled last page is requested again; with a
        // page size of 20 and 45 rows, 45 / 20 + 1 gives page 3. Repeated orders are filtered out
        // in onSuccessDataUpdated.
        int count = mHistoryAdapter == null ? 0 : mHistoryAdapter.getCount();
        return count / Constants.HISTORY_PAGE_SIZE + INITIAL_PAGE_INDEX;
    }

    private void onDataUpdateFailure(ErrorInfo error) {
        mLoadMoreFooter.stopLoading(error);
    }

    private void onSuccessDataUpdated(OrdersDto ordersDto) {
        mLoadMoreFooter.stopLoading();

        List<OrderDto> currentOrders = mHistoryAdapter.getAll();
        List<OrderDto> diff = new ArrayList<>();

        for (OrderDto orderDto : ordersDto.getOrders()) {
            // Relies on OrderDto equality to skip orders that are already in the list.
            if (!currentOrders.contains(orderDto)) {
                diff.add(orderDto);
            }
        }

        mHistoryAdapter.addItems(diff);

        // A page shorter than the page size is taken as the last one, so the load-more footer goes
        // away.
        if (ordersDto.getOrders().length < Constants.HISTORY_PAGE_SIZE) {
            mHistoryListView.removeFooterView(mLoadMoreFooter);
        }
    }


    private boolean isViewCreated() {
        // The list view is assigned in onViewCreated, so a non-null value means the views are
        // ready.
        return mHistoryListView != null;
    }

    protected void loadScreenData() {
        mNoInternetView.onDataLoadingStarted();
        // Results of an earlier load (maybe of another account) must not be shown with this one's.
        mOrdersDto = null;
        mProviders = null;

        // The orders and providers requests run side by side, and each success calls
        // onSuccessDataLoaded, which proceeds only once both have arrived.
        executeRequest().getOrders(Constants.HISTORY_PAGE_SIZE, INITIAL_PAGE_INDEX, new FragmentResultListener<OrdersDto>(this) {
            @Override
            public void onSuccess(@NonNull OrdersDto result) {
                if (!isAdded()) return;

                mOrdersDto = result.getOrders();
                onSuccessDataLoaded();
            }

            @Override
            public void onFailure(@NonNull ErrorInfo error) {
                if (!isAdded()) return;

                super.onFailure(error);
                onDataLoadedFailure(error);
            }
        });

        executeRequest(false).getProviders(new FragmentResultListener<ProviderDto[]>(this) {
            @Override
            public void onSuccess(@NonNull ProviderDto[] result) {
                if (!isAdded()) return;

                mProviders = result;
                onSuccessDataLoaded();
            }

            @Override
            public void onFailure(@NonNull ErrorInfo error) {
                if (!isAdded()) return;

                super.onFailure(error);
                onDataLoadedFailure(error);
            }

            @Override
            public void onExecutionFinished() { /* do nothing */ }
        });
    }

    protected void onDataLoadedFailure(@NonNull ErrorInfo error) {
        mNoInternetView.onDataLoadingFailed(error);
    }

    protected void onSuccessDataLoaded() {
        if (mOrdersDto == null || mProviders == null) {
            return;
        }

        // A full first page may have more after it, so the footer is added once; otherwise any
        // footer left from an earlier load is removed.
        if (mOrdersDto.length >= Constants.HISTORY_PAGE_SIZE) {
            if (mHistoryListView.getFooterViewsCount() == 0) {
                mHistoryListView.addFooterView(mLoadMoreFooter);
            }
        } else if (mHistoryListView.getFooterViewsCount() > 0) {
            mHistoryListView.removeFooterView(mLoadMoreFooter);
        }

        // The orders are copied into an ArrayList because the adapter adds to its list, which a
        // fixed-size Arrays.asList would reject.
        mHistoryListView.setAdapter(mHistoryAdapter = new HistoryAdapter(getActivity(),
                new ArrayList<>(Arrays.asList(mOrdersDto)),
                mProviders));

        // Shows the empty-history message only when the first page has no orders.
        mNoDataText.setVisibility(mOrdersDto.length > 0 ? View.GONE : View.VISIBLE);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_transaction_history";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_history;
    }

    @Override
    protected String getLoginEventName() {
        return "user_login_transactions";
    }

    @Override
    protected String getLoginAnalyticsScreenName() {
        return "screen_login_transaction_history";
    }
}
