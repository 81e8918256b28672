package net.cytenix.alphacomm.autopopup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.ScreenName;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.executor.ResultListenerStub;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.OnResultListener;

/**
 * The numbers with an auto top-up. Each row loads its own settings and balance; a loaded row
 * opens the details, the add button opens the create screen.
 */
public class AutoTopUpListFragment extends BaseFragment {

    private ListView mListView;
    @Nullable
    private AutoTopUpAdapter mAdapter;
    /**
     * Rows restored from the saved state, shown until the list is loaded again.
     */
    @Nullable
    private ArrayList<AutoTopUp> mRestoredItems;

    public static AutoTopUpListFragment newInstance() {
        return new AutoTopUpListFragment();
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.auto_topup);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return ScreenName.SCREEN_AUTO_TOPUP_LIST;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_auto_top_up_list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The unchecked cast holds because onSaveInstanceState stores the adapter's items
            // under this key.
            mRestoredItems = (ArrayList<AutoTopUp>) savedInstanceState.getSerializable(BundleContract.AUTO_POPUP_ITEMS);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AutoTopUp item = (AutoTopUp) parent.getItemAtPosition(position);
                // A row without its settings (still loading or failed) has nothing to show yet.
                if (item.isLoaded()) {
                    showFragmentIfPossible(AutoTopUpDetailsFragment.newInstance(item));
                }
            }
        });
        view.findViewById(R.id.add_auto_top_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentIfPossible(AutoTopUpFragment.newInstance(null));
            }
        });

        // The adapter outlives the view while the fragment sits on the back stack. The saved rows
        // are used only after the fragment itself was recreated.
        if (mAdapter == null && mRestoredItems != null) {
            mAdapter = new AutoTopUpAdapter(getActivity(), mRestoredItems, mBalanceLoader);
        }
        // Dropped so a later view creation uses the adapter, not old saved rows.
        mRestoredItems = null;
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        // Reloaded whenever the screen is shown again, since a number may have been added,
        // changed or deleted meanwhile.
        executeRequest().getAutoTopUpList(mListListener);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            // Saved so the rows show at once after recreation, before the reload answers.
            outState.putSerializable(BundleContract.AUTO_POPUP_ITEMS, mAdapter.getItems());
        }
    }

    private final ResultListener<Msisdns> mListListener = new FragmentResultListener<Msisdns>(this) {
        @Override
        public void onSuccess(@NonNull Msisdns result) {
            // A tab that is not shown keeps this fragment without its view; it reloads when shown.
            if (!isAdded() || getView() == null) return;

            // A missing list is shown as empty, with the empty view.
            String[] msisdns = result.getMsisdns() != null ? result.getMsisdns() : new String[0];
            // Every row is loaded anew, so changed settings and balances are shown.
            mAdapter = new AutoTopUpAdapter(getActivity(), msisdns, mBalanceLoader);
            mListView.setAdapter(mAdapter);
            // Set only now, so "no auto top-up yet" isn't shown while the list loads.
            mListView.setEmptyView(getView().findViewById(android.R.id.empty));
        }
    };

    /**
     * Loads one row's settings and balance without the screen-wide loading indicator; the row
     * shows its own progress.
     */
    private final AutoTopUpAdapter.IBalanceLoader mBalanceLoader = new AutoTopUpAdapter.IBalanceLoader() {
        @Override
        public void load(AutoTopUp item, final OnResultListener<AutoTopUpDto> listener) {
            executeRequest(false).getAutoTopUp(item.getMsisdn(), new ResultListenerStub<AutoTopUpDto>() {
                @Override
                public void onSuccess(@NonNull AutoTopUpDto result) {
                    // A late answer is dropped, so a row of a detached fragment is never updated.
                    if (!isAdded()) return;
                    listener.onResult(result);
                }

                @Override
                public void onFailure(@NonNull ErrorInfo info) {
                    if (!isAdded()) return;
                    listener.onFailure(info);
                }
            });
        }
    };
}
