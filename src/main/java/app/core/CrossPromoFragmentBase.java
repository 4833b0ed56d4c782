/*
 * Builds the promotion list each time the view is created. PromoAppList decides which apps appear,
 * and one row per app is inflated and filled from the app's icon and title resources. A click
 * turns the app's package key and pro flag into a store link, which is opened with ACTION_VIEW.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import java.util.ArrayList;

/**
 * The cross-promotion page: the sibling apps that are not installed, each opening its store page
 * through the redirect service's link.
 */
public class CrossPromoFragmentBase extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cross_promo, container, false);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.fragment_cross_promo_list);
        // An empty list leaves the layout's list with no rows; no placeholder row is added here.
        ArrayList<PromoAppList.PromoApp> apps = PromoAppList.collectApps(getActivity());
        for (final PromoAppList.PromoApp app : apps) {
            // Inflated with the list as parent but not attached, so the row takes the list's
            // layout params and is added only once it is filled.
            View row = inflater.inflate(R.layout.list_item_cross_promo, list, false);
            ((ImageView) row.findViewById(R.id.list_item_cross_promo_icon)).setImageResource(app.iconRes);
            ((TextView) row.findViewById(R.id.list_item_cross_promo_title)).setText(app.titleRes);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built at click time, so getActivity() is the activity attached then; isPro
                    // chooses the last argument, pro or lite.
                    String url = AppLinkUtil.generateProAppStoreLink(getActivity(), "cross_promo", null, app.packageKey,
                            app.isPro ? "pro" : "lite");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
            list.addView(row);
        }
        return view;
    }
}
