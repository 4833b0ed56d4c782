/*
 * Hosts the gold benefit screens in one content container: for view type 0 it first shows a
 * BenefitListFragment and acts as its listener, otherwise it shows one benefit's purchase detail
 * directly. A benefit is found by baseKey in the catalog held by BenefitCatalogProvider; when the
 * catalog is not there yet, the key is kept and retried when a sticky catalog event arrives.
 * Choosing a benefit from the list swaps in a BenefitInfoFragment and records the overview as the
 * previous screen.
 */
package app.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.heartrate.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BenefitDetailFragment extends BaseGoldFragment
        implements BenefitListFragment.BenefitListListener {
    /**
     * Key awaiting a catalog that contains it; hasPendingBenefit tells a pending null key apart
     * from nothing pending.
     */
    private String pendingBenefit;
    private boolean hasPendingBenefit;

    private boolean showMore;
    private boolean showIcon;
    private boolean useSmallInline;
    private int viewType;

    /**
     * A null bundle becomes an empty one so getArguments() is never null in onCreate and
     * onViewCreated.
     */
    public static BenefitDetailFragment newInstance(Bundle args) {
        Bundle arguments;
        if (args == null) {
            arguments = new Bundle();
        } else {
            arguments = args;
        }
        BenefitDetailFragment f = new BenefitDetailFragment();
        f.setArguments(arguments);
        return f;
    }

    /**
     * Arguments for the list view (type 0) with the purchase-dialog and yearly flags; no benefit
     * key is set, so nothing is highlighted.
     */
    public static Bundle purchaseArgs(
            boolean showPurchaseIntent,
            boolean isYear) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showPurchaseDialog", showPurchaseIntent);
        bundle.putBoolean("isYearPurchase", isYear);
        bundle.putInt("viewType", 0);
        bundle.putBoolean("showMore", false);
        bundle.putBoolean("showIcon", true);
        bundle.putBoolean("useSmallInline", false);
        return bundle;
    }

    public static Bundle benefitArgs() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showPurchaseDialog", false);
        bundle.putInt("viewType", 0);
        bundle.putString("benefit", null);
        bundle.putBoolean("showMore", false);
        bundle.putBoolean("showIcon", true);
        bundle.putBoolean("useSmallInline", false);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewType = getArguments().getInt("viewType", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gold_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before the restore check so the options are set again after recreation too.
        showMore = getArguments().getBoolean("showMore");
        showIcon = getArguments().getBoolean("showIcon");
        useSmallInline = getArguments().getBoolean("useSmallInline");

        // On recreation the content fragment comes back through the fragment manager, so it is not
        // replaced again.
        if (savedInstanceState != null) {
            return;
        }

        String benefitKey = getArguments().getString("benefit");
        // view type 0 shows the benefit list first
        if (viewType == 0) {
            Bundle args = new Bundle();
            args.putString("extraBenefitKeyHighlight", benefitKey);
            BenefitListFragment f = BenefitListFragment.newInstance(args);
            f.listener = this;
            getFragmentManager().beginTransaction().replace(R.id.fragment_gold_content, f).commit();
        } else {
            selectBenefit(benefitKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recreated list fragment has lost its listener field, so the link is restored on each
        // resume.
        Fragment f = getFragmentManager().findFragmentById(R.id.fragment_gold_content);
        if (f instanceof BenefitListFragment) {
            ((BenefitListFragment) f).listener = this;
        }
    }

    /**
     * Being sticky, this also receives the last catalog posted before subscription, so a key
     * stored by selectBenefit is retried as soon as a catalog is known.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BenefitCatalog catalog) {
        // retry a pending selection once the catalog arrives
        if (hasPendingBenefit) {
            selectBenefit(pendingBenefit);
        }
    }

    private void showBenefitDetail(Benefit benefit) {
        Fragment f = BenefitPurchaseFragment.newInstance(
                benefit.imageRes,
                benefit.iconRes,
                benefit.title,
                benefit.description,
                showMore,
                source,
                trigger,
                showIcon,
                useSmallInline);
        getFragmentManager().beginTransaction().replace(R.id.fragment_gold_content, f).commit();
    }

    /**
     * A null key or one not in the catalog is kept pending; a found benefit clears the pending
     * state and replaces the content with its purchase detail.
     */
    private void selectBenefit(String benefitKey) {
        BenefitCatalogProvider provider = BenefitCatalogProvider.from(getActivity());
        Benefit benefit = null;
        if (provider.catalog != null) {
            benefit = provider.catalog.findBenefit(benefitKey);
        }

        if (benefit == null) {
            // no catalog or unknown benefit yet: remember the key and retry when the catalog arrives
            hasPendingBenefit = true;
            pendingBenefit = benefitKey;
        } else {
            hasPendingBenefit = false;
            pendingBenefit = null;
            showBenefitDetail(benefit);
        }
    }

    /**
     * View type 2 is the yearly view; 0 is the list view.
     */
    @Override
    public boolean isYearlyView() {
        return viewType == 2;
    }

    /**
     * Passes the benefit's baseKey and the display options on to a BenefitInfoFragment.
     */
    @Override
    public void onBenefitSelected(Benefit benefit) {
        String baseKey = benefit.baseKey;
        Bundle args = new Bundle();
        args.putString("benefit", baseKey);
        args.putBoolean("showMore", showMore);
        args.putBoolean("showIcon", showIcon);
        args.putBoolean("useSmallInline", useSmallInline);
        Fragment f = BenefitInfoFragment.newInstance(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Only the list view adds a back-stack entry, so Back returns to the list.
        if (viewType == 0) {
            transaction.addToBackStack("benefits");
        }
        transaction.replace(R.id.fragment_gold_content, f).commit();
        // GoldUserState and its tracking store are created lazily on first use.
        if (GoldUserState.instance == null) {
            GoldUserState.instance = new GoldUserState();
        }
        GoldUserState goldUserState = GoldUserState.instance;
        if (goldUserState.pageCountStore == null) {
            goldUserState.pageCountStore = new GoldTracking();
        }
        goldUserState.pageCountStore.previousScreen.set("gold_overview");
        Logger.forTag("Gold")
                .debug("Previous screen = gold_overview (from overview)");
    }
}
