/*
 * Reports a "cross_promo" screen view to the tracking reporter each time the fragment becomes
 * visible to the user; the configuration must be an HrConfiguration or the cast throws.
 */
package app.core;

import com.dradatro.android.heartrate.HrConfiguration;

public final class CrossPromoFragment extends CrossPromoFragmentBase
{

    public CrossPromoFragment() {
    }

    public void setUserVisibleHint(boolean flag) {
        super.setUserVisibleHint(flag);
        if (flag)
        {
            AppEnvironment appenvironment = AppEnvironment.getInstance();
            ((HrConfiguration)appenvironment.configuration).getTrackingReporter().trackScreen(getActivity(), "cross_promo");
        }
    }
}
