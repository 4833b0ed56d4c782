/*
 * Feeds a ViewPager with one BenefitPurchaseFragment per Benefit in tabs. Each fragment is built
 * from the entry's image, icon, title and description plus the adapter's three display flags.
 */
package app.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * The list is public and read on every call, so getCount and getItem reflect changes made to
     * it.
     */
    public List<Benefit> tabs;
    private boolean showIcons;
    private boolean showDividers;
    private boolean showCounts;

    public TabPagerAdapter(FragmentManager fm, ArrayList<Benefit> tabs, boolean showIcons, boolean showDividers, boolean showCounts) {
        super(fm);
        this.tabs = tabs;
        this.showIcons = showIcons;
        this.showDividers = showDividers;
        this.showCounts = showCounts;
    }

    @Override
    public final Fragment getItem(int i) {
        Benefit item = tabs.get(i);
        // FragmentPagerAdapter calls this only when no fragment with this position's item ID
        // already exists in the FragmentManager.
        return BenefitPurchaseFragment.newInstance(item.imageRes, item.iconRes, item.title, item.description, this.showIcons, null, null, this.showDividers, this.showCounts);
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }

    @Override
    public final long getItemId(int i) {
        // The fragment identity comes from the hash of baseKey, so two entries whose keys hash
        // equally would share one fragment.
        return tabs.get(i).baseKey.hashCode();
    }
}
