/*
 * Shows the payment methods for the order passed in the fragment arguments and records the user's
 * choice on that order. Once the view exists, loadScreenData requests the methods from the network
 * layer. The listener drops an entry named "paypal-agreement", stores the rest both in
 * mPaymentMethods and on the order, and fills the list. A tap on a row reads mPaymentMethods at
 * the same position, so the adapter and that array must hold the same entries in the same order. A
 * failed load goes to the no-internet view, whose retry button runs the same load again.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.SelectPaymentMethodEvent;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.view.NoInternetView;

public class PaymentMethodsFragment extends BaseFragment {

    private ListView mPaymentMethodsListView;
    private NoInternetView mNoInternetView;
    private Order mOrder;
    /**
     * Holds the filtered methods the adapter shows; the click listener indexes it by row position,
     * so it must change only together with a new adapter.
     */
    private PaymentMethodDto[] mPaymentMethods;

    private ResultListener<PaymentMethods> mPaymentMethodsListener = new FragmentResultListener<PaymentMethods>(this) {

        @Override
        public void onSuccess(@NonNull PaymentMethods result) {
            // isAdded() is false once the fragment is detached, and a late response is then
            // dropped instead of being applied to views that no longer exist.
            if (!isAdded()) {
                return;
            }

            mPaymentMethods = result.getMethods();
            // Remove paypal-agreement from the list of payment methods
            PaymentMethodDto[] paymentMethodDtos = result.getMethods();
            // The name check ignores case and stops at the first match, so only one such entry is
            // removed: four methods with one "PayPal-Agreement" leave three. With no match,
            // mPaymentMethods stays the array returned by result.getMethods().
            for (PaymentMethodDto paymentMethodDto : paymentMethodDtos) {
                if ("paypal-agreement".equalsIgnoreCase(paymentMethodDto.getName())) {
                    List<PaymentMethodDto> listPaymentMethodDtos = new ArrayList<>(Arrays.asList(mPaymentMethods));
                    listPaymentMethodDtos.remove(paymentMethodDto);
                    // The target array is sized one shorter than before, which fits the list
                    // exactly after the single removal.
                    mPaymentMethods = listPaymentMethodDtos.toArray(new PaymentMethodDto[mPaymentMethods.length - 1]);
                    break;
                }
            }

            // The order keeps the filtered list, so later steps see the same methods the user was
            // offered.
            mOrder.setAllPaymentMethod(mPaymentMethods);
            showPaymentMethodsAdapter(mPaymentMethods);
        }

        @Override
        public void onFailure(@NonNull ErrorInfo errorInfo) {
            if (!isAdded()) {
                return;
            }

            // The base listener's failure handling runs first, and then the no-internet view
            // switches to its error state.
            super.onFailure(errorInfo);
            mNoInternetView.onDataLoadingFailed(errorInfo);
        }
    };
    private AdapterView.OnItemClickListener mOnPaymentMethodClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // While isLoading() reports a request in progress, taps are ignored.
            if (isLoading()) {
                return;
            }

            PaymentMethodDto paymentMethod = mPaymentMethods[position];
            mOrder.setPaymentMethod(paymentMethod);
            // The chosen method is set on the order before this call, because the next step is
            // decided from the order it is given.
            PaymentMethodUtils.paymentMethodSelected(PaymentMethodsFragment.this, mOrder);
            trackEvent(new SelectPaymentMethodEvent(paymentMethod.getName()));
        }
    };

    public static PaymentMethodsFragment newInstance(Order order) {
        // The product must be present, and a phone number is also required when the product needs
        // an MSISDN; otherwise the fragment is never built.
        if (order.getProduct() == null
                || (order.getProduct().requiresMsisdn() && order.getPhoneNumber() == null)) {
            throw new IllegalArgumentException("PhoneNumber and product should be non null");
        }

        PaymentMethodsFragment fragment = new PaymentMethodsFragment();

        Bundle bundle = new Bundle();
        // The order is stored under "order" and read back in onCreate, so it comes back when the
        // fragment is recreated.
        bundle.putSerializable("order", order);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_methods);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_select_payment_method";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_methods;
    }

    protected void loadScreenData() {
        mNoInternetView.onDataLoadingStarted();
        executeRequest().getPaymentMethods(mPaymentMethodsListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has been checked in the newInstance
        Bundle arguments = getArguments();
        // This only works for fragments built through newInstance, which puts the order under this
        // key.
        mOrder = (Order) arguments.getSerializable("order");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPaymentMethodsListView = (ListView) view.findViewById(android.R.id.list);
        mNoInternetView = (NoInternetView) view.findViewById(R.id.no_internet_container);

        // initViews hides the list and sets the listeners before the first request starts.
        initViews();
        loadScreenData();
    }

    private void initViews() {
        // The list stays hidden until showPaymentMethodsAdapter has data to show.
        mPaymentMethodsListView.setVisibility(View.GONE);
        mPaymentMethodsListView.setOnItemClickListener(mOnPaymentMethodClickListener);
        mNoInternetView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });
    }

    /**
     * Each call makes a new adapter, so a retry replaces the previous list.
     */
    protected void showPaymentMethodsAdapter(PaymentMethodDto[] methods) {
        mPaymentMethodsListView.setVisibility(View.VISIBLE);
        mPaymentMethodsListView.setAdapter(new PaymentMethodsAdapter(getActivity(), methods));
    }
}
