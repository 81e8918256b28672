/*
 * Shows the user's credit card, PayPal and SEPA payment methods as groups of an expandable list
 * and lets the user add or delete them. onViewCreated binds the views, initViews creates the
 * adapter and the retry hook, and only then does loadScreenData fetch the payment list, so every
 * callback can rely on mAdapter existing. For each of the three types, the fetched entries become
 * groups that expand or collapse on click. When a type has none, a placeholder is added instead,
 * and its click starts the matching add flow in PaymentSettingsUtils. Deleting goes through a
 * confirmation dialog to deletePaymentAccountInfo, which on success turns the entry into a
 * placeholder with its type's add listener.
 */
package net.cytenix.alphacomm.settings.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.view.NoInternetView;

public class PaymentSettingsFragment extends BaseFragment {

    /**
     * Holds the payment groups and the click listener attached to each one; it is created in
     * initViews and shared by the load, delete and add paths.
     */
    private PaymentSettingsAdapter mAdapter;
    private ExpandableListView mPaymentSettings;
    /**
     * Shows the loading and failure states and offers a retry button that calls loadScreenData
     * again.
     */
    private NoInternetView mTryAgainView;

    public static PaymentSettingsFragment newInstance() {
        return new PaymentSettingsFragment();
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_settings);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_settings;
    }

    @Override
    @Nullable
    protected String getAnalyticsScreenName() {
        return "screen_payment_settings";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPaymentSettings = (ExpandableListView) view.findViewById(android.R.id.list);
        mTryAgainView = (NoInternetView) view.findViewById(R.id.no_internet_container);

        // initViews must run before loadScreenData, because the load callbacks add to mAdapter,
        // which initViews creates.
        initViews();
        loadScreenData();
    }

    protected void loadScreenData() {
        // Puts the retry view into its loading state before the request is sent; on failure it
        // switches to the error state with the returned ErrorInfo.
        mTryAgainView.onDataLoadingStarted();

        executeRequest().getPaymentList(new FragmentResultListener<PaymentListDto>(this) {
            @Override
            public void onSuccess(@NonNull PaymentListDto result) {
                // The response can arrive after the fragment has been detached; returning early
                // keeps it from changing the adapter of a screen that is no longer shown.
                if (!isAdded()) {
                    return;
                }
                // Groups are added in a fixed order: credit cards, then PayPal, then SEPA. A null
                // or empty array for a type yields a placeholder with that type's add listener
                // instead of real entries.
                if (result.getCreditcard() != null && result.getCreditcard().length > 0) {
                    // The expand listener takes the group count before this type's fields are
                    // added. With two groups already present it targets position 2, which is where
                    // the first new group lands if the adapter appends.
                    addItem(PaymentSettingsField.newCreditCards(result.getCreditcard()),
                            new OnExpandCollapseListener(mAdapter.getGroupCount()));
                } else {
                    addItem(PaymentSettingsField.newCreditCards(), mAddCreditCardListener);
                }

                if (result.getPaypal() != null && result.getPaypal().length > 0) {
                    addItem(PaymentSettingsField.newPayPals(result.getPaypal()),
                            new OnExpandCollapseListener(mAdapter.getGroupCount()));
                } else {
                    addItem(PaymentSettingsField.newPayPal(), mAddPayPalListener);
                }

                if (result.getSepaDirectDebit() != null && result.getSepaDirectDebit().length > 0) {
                    addItem(PaymentSettingsField.newSepa(result.getSepaDirectDebit()),
                            new OnExpandCollapseListener(mAdapter.getGroupCount()));
                } else {
                    addItem(PaymentSettingsField.newSepa(), mAddSepaListener);
                }
            }

            @Override
            public void onFailure(@NonNull ErrorInfo errorInfo) {
                if (!isAdded()) {
                    return;
                }
                // The base error handling runs first, then the retry view shows the failure so the
                // user can reload.
                super.onFailure(errorInfo);

                mTryAgainView.onDataLoadingFailed(errorInfo);
            }
        });
    }

    /**
     * Every field in the array gets the same click listener, and the list is refreshed once after
     * the loop rather than once per field.
     */
    protected void addItem(PaymentSettingsField[] fields, @NonNull View.OnClickListener listener) {
        for (PaymentSettingsField field : fields) {
            mAdapter.add(field, listener);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the retry button to reload, and builds the adapter with a delete callback that asks
     * for confirmation before any request is sent.
     */
    private void initViews() {
        mTryAgainView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });
        mAdapter = new PaymentSettingsAdapter(getActivity(), new ArrayList<PaymentSettingsField>(), new PaymentSettingsAdapter.OnDeleteClickListener() {
            @Override
            public void onClick(final PaymentSettingsField field) {
                // The dialog's title and message are both formatted with the field's display name,
                // which is read from its string resource.
                final String fieldName = getString(field.getTextResId());
                final String title = getString(R.string.delete_payment_info, fieldName);
                final String message = getString(R.string.delete_payment_message, fieldName);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deletePaymentAccountInfo(field);
                    }
                };

                Dialogs.showOkCancelDialog(getActivity(), title, message, listener);
            }
        });

        mPaymentSettings.setAdapter(mAdapter);
    }

    /**
     * Marks the field busy and redraws the list, then sends the delete request for the field's
     * type. The listener below clears the busy flag when execution finishes and, on success, gives
     * the field its type's add listener.
     */
    protected void deletePaymentAccountInfo(final PaymentSettingsField field) {
        field.setIsExecuting(true);
        mAdapter.notifyDataSetChanged();

        FragmentResultListener<WrappedResultDto<Boolean>> listener =
                new FragmentResultListener<WrappedResultDto<Boolean>>(this) {
                    @Override
                    public void onExecutionFinished() {
                        if (!isAdded()) {
                            return;
                        }
                        super.onExecutionFinished();
                        // Undoes the busy flag set at the start of deletePaymentAccountInfo, then
                        // redraws the list.
                        field.setIsExecuting(false);

                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(@NonNull WrappedResultDto<Boolean> result) {
                        if (!isAdded()) {
                            return;
                        }
                        // The field is not removed from the adapter; it is marked as no longer
                        // existing and receives the add listener of its type below.
                        field.setIsExist(false);

                        View.OnClickListener clickListener = null;
                        String event = null;
                        switch (field.getType()) {
                            case PAY_PAL:
                                clickListener = mAddPayPalListener;
                                event = "payment_remove_paypal";
                                break;
                            case CREDIT_CARD:
                                clickListener = mAddCreditCardListener;
                                event = "payment_remove_cc";
                                break;
                            case SEPA:
                                clickListener = mAddSepaListener;
                                event = "payment_remove_sepa";
                                break;
                        }
                        // A type outside the three cases leaves event null, so nothing is tracked
                        // and the field is given a null click listener.
                        if (!TextUtils.isEmpty(event)) {
                            trackEvent(event);
                        }

                        mAdapter.putClickListener(field, clickListener);
                        mAdapter.notifyDataSetChanged();
                    }
                };

        // The delete endpoint is chosen by type and called with the field's id; one listener
        // serves all three endpoints.
        switch (field.getType()) {
            case PAY_PAL:
                executeRequest().deletePaypal(field.getId(), listener);
                break;
            case CREDIT_CARD:
                executeRequest().deleteCreditCard(field.getId(), listener);
                break;
            case SEPA:
                executeRequest().deleteSepa(field.getId(), listener);
                break;
        }
    }

    /**
     * Starts the credit card add flow; it is also attached to the credit card placeholder and to a
     * credit card field whose account was deleted.
     */
    View.OnClickListener mAddCreditCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentSettingsUtils.addCreditCardPaymentMethod(PaymentSettingsFragment.this,
                    createOnSuccessListener(R.string.payment_method_creditcard,
                            "payment_add_cc"));
        }
    };

    /**
     * Starts the PayPal add flow; it is used for the PayPal placeholder and for a deleted PayPal
     * field.
     */
    View.OnClickListener mAddPayPalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentSettingsUtils.addPayPalPaymentMethod(PaymentSettingsFragment.this,
                    createOnSuccessListener(R.string.payment_method_paypal,
                            "payment_add_paypal"));
        }
    };

    /**
     * Starts the SEPA add flow; it is used for the SEPA placeholder and for a deleted SEPA field.
     */
    View.OnClickListener mAddSepaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentSettingsUtils.addSepaPaymentMethod(PaymentSettingsFragment.this,
                    createOnSuccessListener(R.string.payment_method_sepa,
                            "payment_add_sepa"));
        }
    };

    /**
     * Builds the callback for an add flow. On a result it tracks eventName and shows an
     * account-added dialog titled with the payment method's name; on failure it shows an error
     * dialog. The result URL itself is not read here.
     */
    OnResultListener<String> createOnSuccessListener(@StringRes final int paymentAccountNameId, final String eventName) {
        return new OnResultListener<String>() {
            @Override
            public void onResult(@NonNull String url) {
                // The web view still covers this fragment when the result arrives, so it is not
                // added yet; only a finishing activity skips the dialog.
                if (isActivityFinishing()) {
                    return;
                }
                trackEvent(eventName);

                String title = getString(R.string.frm_account_added,
                        getString(paymentAccountNameId));
                String message = getString(R.string.account_added_message);
                Dialogs.showOkDialog(getActivity(), title, message);
            }

            @Override
            public void onFailure(@NonNull ErrorInfo errorInfo) {
                // As in onResult, the web view still covers this fragment; only a finishing
                // activity, on which a dialog can fail, skips the error dialog.
                if (isActivityFinishing()) {
                    return;
                }
                Dialogs.showError(getActivity(), errorInfo);
            }
        };
    }

    /**
     * Toggles one fixed group of mPaymentSettings: a click on an expanded group collapses it, and
     * a click on any other group expands it.
     */
    class OnExpandCollapseListener implements View.OnClickListener {

        private final int mPosition;

        OnExpandCollapseListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (mPaymentSettings.isGroupExpanded(mPosition)) {
                mPaymentSettings.collapseGroup(mPosition);
            } else {
                mPaymentSettings.expandGroup(mPosition);
            }
        }
    }
}
