/*
 * Shows the gold catalog in a ListView headed by GoldHeaderView. The catalog arrives both from the
 * provider in onViewCreated and as the sticky bus event when onStart registers. showCatalog builds
 * an adapter once per catalog instance and ignores the repeat. A gold status change refreshes the
 * header and the rows.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradatro.android.gold.ui.GoldHeaderView;

import com.dradatro.android.heartrate.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The gold benefits list under the gold header: each section with its benefits; a benefit row
 * opens its detail through the listener. The benefit named by extraBenefitKeyHighlight is
 * scrolled to and highlighted.
 */
public class BenefitListFragment extends BaseGoldFragment {

    public interface BenefitListListener {
        void onBenefitSelected(Benefit benefit);

        boolean isYearlyView();
    }

    /**
     * Set by the host; while it is null, clicks do nothing.
     */
    public BenefitListListener listener;
    ListView listView;
    BenefitCatalog catalog;
    BenefitListAdapter adapter;
    private GoldHeaderView header;

    public static BenefitListFragment newInstance(Bundle args) {
        BenefitListFragment f = new BenefitListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.fragment_gold_benefit_list, container, false);
        header = (GoldHeaderView) inflater.inflate(R.layout.list_header_gold, listView, false);
        // Added before any adapter is set, as not selectable and with null data.
        listView.addHeaderView(header, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header, and getItemAtPosition maps them back, so only
                // Benefit rows reach the listener; the header and other rows are ignored.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Benefit && listener != null) {
                    listener.onBenefitSelected((Benefit) item);
                }
            }
        });
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCatalog(BenefitCatalogProvider.from(getActivity()).catalog);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BenefitCatalog catalog) {
        showCatalog(catalog);
    }

    private void showCatalog(BenefitCatalog catalog) {
        // Does nothing before the view exists. It also skips the same catalog when an adapter is
        // already set, so the onViewCreated call and the sticky delivery in onStart don't build
        // the adapter twice.
        if (catalog == null || listView == null || (catalog == this.catalog && listView.getAdapter() != null)) {
            return;
        }
        this.catalog = catalog;
        adapter = new BenefitListAdapter(getActivity(), catalog);
        listView.setAdapter(adapter);
        String benefitKey = getArguments().getString("extraBenefitKeyHighlight");
        if (benefitKey != null) {
            // The highlight is handed to a global layout listener, so it runs once the list lays
            // out the new adapter's rows.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new BenefitScrollListener(this, benefitKey));
        }
    }

    @Override
    protected void onGoldStatusChanged() {
        // header exists from onCreateView on, and this event only arrives while the fragment is
        // started, after the view is built.
        header.updateGoldStatus();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
