/*
 * Lists auto top-ups, one row per phone number, and fetches a row's balance whenever its item is
 * not yet loaded. getView binds a recycled ViewHolder, and loadBalance puts the row into a loading
 * state and asks the injected IBalanceLoader. showBalanceLoaded draws the result together with a
 * refresh button that starts loadBalance again. Because a row view can be rebound to another item
 * while a load is running, each callback first checks that the row still shows that item's number.
 */
package net.cytenix.alphacomm.autopopup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class AutoTopUpAdapter extends ArrayAdapter<AutoTopUp> {
    private static final String TAG = "AutoTopUpAdapter";

    private static final int LAYOUT_ID = R.layout.i_auto_top_up;

    private final IBalanceLoader mIBalanceLoader;
    private final LayoutInflater mInflater;

    public AutoTopUpAdapter(Context context, @NonNull String[] msisdnArray,
                            @NonNull IBalanceLoader iBalanceLoader) {
        this(context, createAutoTopUpItems(msisdnArray), iBalanceLoader);
    }

    public AutoTopUpAdapter(Context context, @NonNull List<AutoTopUp> autoTopUps,
                            @NonNull IBalanceLoader iBalanceLoader) {
        super(context, LAYOUT_ID, autoTopUps);
        mIBalanceLoader = iBalanceLoader;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored in the view's tag when Android passes a recycled row, and
        // inflates a new one otherwise.
        final ViewHolder holder = ViewHolder.obtain(mInflater, convertView, parent);

        final AutoTopUp item = getItem(position);

        holder.phoneNumber.setText(item.getMsisdn());

        // An unloaded item starts a request every time getView binds it, so scrolling back to a
        // row whose load is still running starts another one.
        if (!item.isLoaded()) {
            loadBalance(holder, item);
        } else if (item.getBalance() != null) {
            showBalanceLoaded(holder, item, item.getBalance());
        } else {
            // should not be in any case
            CLogger.wtf(TAG, "How it is possible - data is Loaded and balance is null!");
        }
        return holder.root;
    }

    @NonNull
    public ArrayList<AutoTopUp> getItems() {
        // Copies the adapter's current items, in order, into a new list presized to the count.
        ArrayList<AutoTopUp> result = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) {
            result.add(getItem(i));
        }
        return result;
    }

    static class ViewHolder {
        TextView phoneNumber;

        ImageView icon;

        TextView balance;

        View update;

        View progressBar;

        ViewGroup root;

        static ViewHolder obtain(LayoutInflater inflater, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                ViewGroup viewGroup = (ViewGroup) inflater.inflate(LAYOUT_ID, parent, false);
                holder = new ViewHolder();
                holder.root = viewGroup;
                holder.phoneNumber = (TextView) viewGroup.findViewById(R.id.phone_number);
                holder.icon = (ImageView) viewGroup.findViewById(R.id.icon);
                holder.balance = (TextView) viewGroup.findViewById(R.id.balance);
                holder.update = viewGroup.findViewById(R.id.update);
                holder.progressBar = viewGroup.findViewById(R.id.progress_bar);
                // Attached once per inflated view, so a recycled row keeps a single watcher;
                // getPhoneNumber strips non-digits, so any formatting the watcher adds does not
                // affect comparisons.
                holder.phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(holder.phoneNumber));
                viewGroup.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            return holder;
        }


        String getPhoneNumber() {
            return Utils.replaceAllNonDigit(phoneNumber.getText().toString());
        }
    }

    private void loadBalance(@NonNull final ViewHolder holder, @NonNull final AutoTopUp item) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.update.setVisibility(View.GONE);
        holder.balance.setText(R.string.loading);

        mIBalanceLoader.load(item, new OnResultListener<AutoTopUpDto>() {
            @Override
            public void onResult(@NonNull AutoTopUpDto result) {
                // If the row was rebound to another number in the meantime, the result is dropped
                // and the item is not filled.
                if (isResponseBelongsToThisItem()) {
                    item.fill(result);
                    showBalanceLoaded(holder, item, result.getBalance());
                }
            }

            @Override
            public void onFailure(@NonNull ErrorInfo errorInfo) {
                if (isResponseBelongsToThisItem()) {
                    // Reuses the loaded-state handling for the progress bar, refresh button and
                    // icon, then replaces the zero-balance text with the failure message.
                    showBalanceLoaded(holder, item, BigDecimal.ZERO);
                    holder.balance.setText(R.string.failed_to_load_balance);
                    item.clear();
                }
            }

            private boolean isResponseBelongsToThisItem() {
                // Both sides are reduced to digits, so a displayed "012 345" matches an msisdn of
                // "012345".
                return holder.getPhoneNumber().equals(Utils.replaceAllNonDigit(item.getMsisdn()));
            }
        });
    }

    protected void showBalanceLoaded(final ViewHolder holder,
                                     final AutoTopUp item,
                                     @NonNull BigDecimal balance) {
        CharSequence moneyString = ValuesFormatter.formatMoney(getContext(), balance);
        String balanceText = getContext().getString(R.string.frm_your_balance, moneyString);
        holder.balance.setText(balanceText);
        holder.progressBar.setVisibility(View.GONE);
        holder.update.setVisibility(View.VISIBLE);
        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBalance(holder, item);
            }
        });
        // The icon is always either set or cleared here, because a recycled row would otherwise
        // keep the previous item's icon; a drawable id of 0 or less counts as no icon.
        String payment = item.getPayment();
        if (payment != null) {
            int drawableId = PaymentMethodUtils.drawableIdByPaymentMethod(item.getPayment());
            if (drawableId > 0) { // valid drawable
                holder.icon.setImageResource(drawableId);
            } else {
                holder.icon.setImageDrawable(null);
            }
        } else {
            holder.icon.setImageDrawable(null);
        }
    }


    /**
     * Adds only msisdns not already in the adapter, by exact string comparison against a snapshot
     * taken before adding. Duplicates inside msisdnArray are not checked against each other, so
     * with existing "1" and "2" and input "2", "3", "3", two "3" rows are appended.
     */
    public void addNew(String[] msisdnArray) {
        List<AutoTopUp> newPopups = createAutoTopUpItems(msisdnArray);
        List<AutoTopUp> oldPopups = getItems();
        for (AutoTopUp newPopup : newPopups) {
            boolean isNew = true;
            for (AutoTopUp oldPopup : oldPopups) {
                if (oldPopup.getMsisdn().equals(newPopup.getMsisdn())) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                add(newPopup);
            }
        }
    }

    public static List<AutoTopUp> createAutoTopUpItems(@NonNull String[] msisdnArray) {
        List<AutoTopUp> result = new ArrayList<>();
        // Keeps the array order; an empty array gives an empty list, and each item is built from
        // its msisdn alone.
        for (String msisdn : msisdnArray) {
            result.add(new AutoTopUp(msisdn));
        }
        return result;
    }


    /**
     * Supplied by the adapter's owner; its callbacks may arrive after the row was rebound, which
     * loadBalance guards against.
     */
    public interface IBalanceLoader {
        void load(AutoTopUp item, OnResultListener<AutoTopUpDto> listener);
    }
}
