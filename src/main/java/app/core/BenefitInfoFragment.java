/*
 * Detail page for one benefit. It looks the benefit up in the catalog by the "benefit" argument
 * and puts a BenefitPurchaseFragment into the content container. That fragment gets the benefit's
 * image, icon, title and description, the display flags, and the source and trigger read in
 * onCreate.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.dradatro.android.heartrate.R;

/**
 * One benefit's detail, opened from the benefits list: the benefit named by its base key in the
 * "benefit" argument, shown as its purchase card.
 */
public class BenefitInfoFragment extends BaseGoldFragment {

    public static BenefitInfoFragment newInstance(Bundle args) {
        BenefitInfoFragment f = new BenefitInfoFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gold_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a recreation, the child fragment manager restores the purchase fragment itself, so
        // it is not built again.
        if (savedInstanceState != null) {
            return;
        }
        Benefit benefit = BenefitCatalogProvider.from(getActivity()).catalog.findBenefit(getArguments().getString("benefit"));
        // An unknown key leaves the container empty.
        if (benefit == null) {
            return;
        }
        // Missing boolean arguments read as false.
        BenefitPurchaseFragment f = BenefitPurchaseFragment.newInstance(benefit.imageRes, benefit.iconRes, benefit.title,
                benefit.description, getArguments().getBoolean("showMore"), source, trigger,
                getArguments().getBoolean("showIcon"), getArguments().getBoolean("useSmallInline"));
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_gold_info_content, f).commit();
    }
}
