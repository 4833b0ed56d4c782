/*
 * FragmentStatePagerAdapter that builds one OnboardingPageFragment per page item, in list order,
 * from the item's image id, position and text id. Each fragment it creates is also kept in the
 * public fragments list at its adapter index. getPageHeight reads that list to report a page's
 * measured height, or 0 when the page has no fragment or view yet.
 */
package app.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> fragments;
    private List<OnboardingPageItem> pageItems;

    @Override
    public final int getCount() {
        return this.pageItems.size();
    }

    @Override
    public final Fragment getItem(int i) {
        OnboardingPageItem pageItem = this.pageItems.get(i);
        // A new fragment is built on every call, from the item's image id, position and text id.
        OnboardingPageFragment onboardingFragment = OnboardingPageFragment.newInstance(pageItem.imageResId, pageItem.position, pageItem.textResId);
        // Each fragment is stored at its page position, so a page that is re-created replaces the
        // earlier one.
        while (this.fragments.size() <= i) {
            // Pads with nulls up to the index. For example, a first call with index 2 on an empty
            // list adds three nulls, and then slot 2 is set.
            this.fragments.add(null);
        }
        this.fragments.set(i, onboardingFragment);
        return onboardingFragment;
    }

    public OnboardingPagerAdapter(FragmentManager fragmentManager, List<OnboardingPageItem> list) {
        super(fragmentManager);
        this.pageItems = list;
        this.fragments = new ArrayList();
    }

    public final int getPageHeight(int i) {
        // An index beyond the list, a missing fragment or a fragment without a view all report 0.
        if (this.fragments == null || i >= this.fragments.size()) {
            return 0;
        }
        Fragment fragment = this.fragments.get(i);
        if (fragment == null || fragment.getView() == null) {
            return 0;
        }
        return fragment.getView().getMeasuredHeight();
    }
}
