package app.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The login screen's pager adapter as the screen uses it: where its login and email pages are, and
 * the fragments it shows.
 */
public abstract class PagerAdapterHolder extends FragmentPagerAdapter {
    /**
     * Set in instantiateItem; until a page has been instantiated it is 0, and getFragmentAt finds
     * nothing.
     */
    private int containerId;

    public PagerAdapterHolder(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * The page with the login choices, after the intro pages.
     */
    public abstract int getLastPageIndex();

    public abstract int getEmailPageIndex();

    public abstract EmailAdapterFactory getEmailFragment();

    public abstract FacebookHandler getFacebookHandler();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Remembers the pager's id so that getFragmentAt can rebuild the tag FragmentPagerAdapter
        // gives each page.
        containerId = container.getId();
        return super.instantiateItem(container, position);
    }

    /**
     * The fragment shown at a position, null when the position has none (yet).
     */
    public final Fragment getFragmentAt(FragmentManager fragmentManager, int position) {
        // Positions outside 0 to getCount()-1 give null: with 4 pages, position 4 returns null.
        // The tag joins the container id and getItemId, so it only matches when both equal the
        // values the adapter used.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        // FragmentPagerAdapter's tag for the fragment of an item.
        return fragmentManager.findFragmentByTag("android:switcher:" + containerId + ":" + getItemId(position));
    }
}
