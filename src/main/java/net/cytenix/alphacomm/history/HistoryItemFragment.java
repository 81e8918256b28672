/*
 * Shows one order from the history, with an optional receipt request and a send-again action. The
 * OrderDto is serialized into the fragment arguments by newInstance and read back in onCreate.
 * initViews wraps it in an Order and sets up OrderDetailsView, whose controls are disabled while a
 * request is loading.
 */
package net.cytenix.alphacomm.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.math.RoundingMode;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.RepeatOrderEvent;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.view.OrderDetailsView;

public class HistoryItemFragment extends BaseFragment {
    private OrderDto mOrder;
    private OrderDetailsView mOrderDetailsView;

    public static HistoryItemFragment newInstance(@NonNull OrderDto order) {
        // Fails early because initViews reads the payment method id, and the details view is given
        // the order's products.
        if (order.getPaymentMethod() == null || order.getProducts() == null) {
            throw new IllegalArgumentException("Payment method and products should be non null");
        }

        HistoryItemFragment fragment = new HistoryItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.order_details);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the order from the arguments means it is restored when the fragment is
        // recreated.
        mOrder = (OrderDto) getArguments().getSerializable("order");
    }

    @Override
    public void startLoading() {
        super.startLoading();
        // Disables the details view's buttons while a request such as the receipt call runs;
        // stopLoading turns them back on.
        mOrderDetailsView.setUiControlsEnabled(false);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        mOrderDetailsView.setUiControlsEnabled(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mOrderDetailsView = (OrderDetailsView) view.findViewById(R.id.order_details);

        initViews();
    }

    private void initViews() {
        String title = getString(R.string.order_details_subtitle);
        final Order order = new Order(getActivity().getApplicationContext(), mOrder);

        // A receipt can be requested only for paid orders not paid by SEPA direct debit; otherwise
        // a null listener is passed to the view.
        boolean showReceiptBtn = mOrder.getStatus() == OrderStatus.PAID &&
                !"sepa-direct-debit".equals(mOrder.getPaymentMethod().getId());

        View.OnClickListener orderReceiptBtnListener = !showReceiptBtn ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful response only logs the event and shows a confirmation toast.
                executeRequest().getReceipt(mOrder.getOrderId(), new FragmentResultListener<WrappedResultDto<String>>(HistoryItemFragment.this) {
                    @Override
                    public void onSuccess(@NonNull WrappedResultDto<String> result) {
                        if (!isAdded()) return;

                        trackEvent("request_invoice", "orderId_" + mOrder.getOrderId());
                        Dialogs.showToast(getActivity(), R.string.receipt_was_successfully_sent);
                    }
                });
            }
        };

        mOrderDetailsView.setOrderFromHistory(getActivity().getApplicationContext(), mOrder, orderReceiptBtnListener);
        mOrderDetailsView.setTitle(title);

        // Auto top-up orders get no send-again button; all other orders can be repeated through
        // the payment-methods flow.
        if (!order.isAutoTopUp()) {
            mOrderDetailsView.setSubmit(R.string.send_again, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent("send_again");
                    trackEvent(new RepeatOrderEvent(
                            order.getProduct().getName(),
                            order.getProduct().getTitle(),
                            order.getProduct().getPrice().setScale(2, RoundingMode.CEILING).floatValue()));
                    navigateToPaymentMethods(order);
                }
            });
        } else {
            mOrderDetailsView.hideSubmit();
        }
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_order_overview_history";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_order_details;
    }
}
