/*
 * Shows the SettingsAdapter list and reacts to taps on its items. Taps open the change-password,
 * payment-settings or auto top-up screens; logout and account deletion first go through a dialog.
 * navigateToAutoTopUp clears the back stack and sets a pending flag, and onViewCreated consumes
 * that flag to open the auto top-up screen once the view exists. After a successful login the
 * adapter is refreshed so that the e-mail row shows the current user name.
 */
package net.cytenix.alphacomm.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.autopopup.AutoTopUpListFragment;
import net.cytenix.alphacomm.basic.RegisteredFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsFragment;

public class SettingsFragment extends RegisteredFragment {

    private ListView mSettingsListView;
    private SettingsAdapter mSettingsAdapter;
    /**
     * Set by navigateToAutoTopUp and cleared by showAutoTopUpFragment, so a request made before
     * the view exists is kept until onViewCreated.
     */
    private boolean mAutoTopUpPending = false;
    /**
     * Created once per fragment and handed to the adapter. The switch has no default case, so
     * E_MAIL taps do nothing.
     */
    private final SettingsAdapter.OnSettingsItemClickListener mOnSettingsItemClickListener = new SettingsAdapter.OnSettingsItemClickListener() {
        @Override
        public void onItemClick(SettingsItemEnum settingsItemEnum) {
            switch (settingsItemEnum) {
                case CHANGE_PASSWORD: {
                    showFragmentIfPossible(ChangePasswordFragment.newInstance());
                    break;
                }
                case PAYMENT_SETTINGS: {
                    trackEvent("account_payment_settings");
                    showFragmentIfPossible(PaymentSettingsFragment.newInstance());
                    break;
                }
                case LOGOUT: {
                    String title = getString(R.string.logout);
                    String message = getString(R.string.are_you_sure_want_to_logout);
                    Dialogs.showOkCancelDialog(getActivity(), title, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            trackEvent("account_log_off");
                            notifyLogout();
                        }
                    });
                    break;
                }
                case DELETE_ACCOUNT:
                    Dialogs.showDeleteAccountDialog(getActivity(), new Dialogs.OnOkCancelListener() {
                        @Override
                        public void onOk() {
                            // The dialog can answer after the fragment is detached; this return
                            // avoids a null getActivity() for the toast.
                            if (!isAdded()) {
                                return;
                            }
                            trackEvent("account_delete");
                            Dialogs.showToast(getActivity(), R.string.account_successfully_removed);
                            notifyLogout();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                case AUTO_TOP_UP:
                    showAutoTopUpFragment();
                    break;
            }
        }
    };

    @Override
    @Nullable
    protected String getActionBarTitle() {
        return getString(R.string.settings);
    }

    @Override
    public void navigateToAutoTopUp() {
        // The flag is only read in onViewCreated, so the auto top-up screen opens the next time
        // this fragment's view is created, not immediately.
        clearBackStackIfPossible();
        mAutoTopUpPending = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSettingsListView = (ListView) view.findViewById(android.R.id.list);
        initViews();
        if (mAutoTopUpPending) {
            showAutoTopUpFragment();
        }
    }

    private void initViews() {
        // Installs the adapter only when the list has none; mSettingsAdapter keeps the reference
        // that onLoginSuccess uses.
        if (mSettingsListView.getAdapter() == null) {
            mSettingsListView.setAdapter(mSettingsAdapter = new SettingsAdapter(getActivity(), mOnSettingsItemClickListener));
        }
    }

    protected void showAutoTopUpFragment() {
        showFragmentIfPossible(AutoTopUpListFragment.newInstance());
        // Clearing the flag after showing the screen stops a later view creation from opening it
        // again.
        mAutoTopUpPending = false;
    }

    @Override
    protected String getLoginEventName() {
        return "user_login_history";
    }

    @Override
    protected String getLoginScreenMessage() {
        return getString(R.string.login_header_settings);
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // mSettingsAdapter is null until the first view creation. Notifying rebinds the rows so
        // the E_MAIL row reads the new user name.
        if (mSettingsAdapter != null) {
            mSettingsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @Nullable
    protected String getAnalyticsScreenName() {
        return "screen_settings";
    }

    @Override
    protected String getLoginAnalyticsScreenName() {
        return "screen_login_settings";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_settings;
    }
}
