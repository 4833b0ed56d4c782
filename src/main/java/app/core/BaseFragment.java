/*
 * Fragment base that adds two shared behaviours: forwarding permission results and adding a banner
 * ad when needed.
 */
package app.core;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's screens' fragments: a permission result the fragment asked for goes on to
 * PermissionHelper, which answers the pending request. Free users see a banner ad on them.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code goes on; PermissionHelper gets neither the permissions nor the
        // grant results.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode);
    }

    /**
     * Adds the ad network's banner for the ad unit at the end of the root view; pro users get none.
     */
    protected void setupAdBanner(View rootView, String adUnitId) {
        if (AppEnvironment.getInstance().configuration.isPro()) {
            return;
        }
        // The registry's result is cast to BannerAdBase, so the DFP banner provider must be of
        // that class. A null result leaves the view without a banner.
        BannerAdBase banner = (BannerAdBase) AdProviderRegistry.createProvider(AdNetwork.DFP.toString(), AdType.BANNER);
        if (banner != null) {
            // The root view must be a ViewGroup, or this cast throws.
            banner.show((ViewGroup) rootView, adUnitId);
        }
    }
}
