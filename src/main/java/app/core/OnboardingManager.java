/*
 * Process-wide singleton that picks which onboarding pages to show and owns the single
 * OnboardingView overlay while it is attached. Seen flags live in the "onboarding_seen" shared
 * preferences, keyed by page position as a string; markSeen writes them and show reads them. When
 * the view detaches, onDetach resets the view reference and clears the pending pages, listeners
 * and seen set, so the next show call starts fresh.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.dradatro.android.onboarding.view.OnboardingView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

public class OnboardingManager implements OnboardingView.DetachCallback {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static OnboardingManager instance;
    private HashMap<Integer, PageDescriptor> pageDescriptors;
    /**
     * Public switch; show returns false without doing anything while it is false.
     */
    public boolean enabled;
    private ArrayList<OnboardingView.Gate> listeners;
    public OnboardingView onboardingView;
    /**
     * A TreeMap keyed by position, so values() yields pages in ascending position order; a page
     * with a duplicate position replaces the earlier one.
     */
    private TreeMap<Integer, OnboardingPageItem> pageItems;
    private HashSet<Integer> seenPages;

    public static OnboardingManager getInstance() {
        if (instance == null) {
            synchronized (OnboardingManager.class) {
                if (instance == null) {
                    instance = new OnboardingManager();
                }
            }
        }
        return instance;
    }

    private OnboardingManager() {
        this.pageDescriptors = new HashMap();
        this.enabled = true;
        this.pageItems = new TreeMap();
        this.seenPages = new HashSet();
        this.listeners = new ArrayList();
    }

    /**
     * For example, position 3 is stored as key "3" with value true. commit writes synchronously
     * and its result is ignored; a null context is silently skipped.
     */
    public static void markSeen(Context context, int i) {
        if (context != null) {
            context.getSharedPreferences("onboarding_seen", Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(i), true).commit();
        }
    }

    /**
     * Lays the overlay over the activity's window with those of the pages whose seen flag is not
     * set, in the order of their positions. Nothing is shown while onboarding is off, while an
     * overlay is showing, or when every page has been seen; returns whether it was shown.
     */
    public final boolean show(FragmentActivity activity, Collection<OnboardingPageItem> pages, boolean isLightTheme) {
        // A non-null view means an overlay is already showing, so only one is shown at a time.
        if (!this.enabled || this.onboardingView != null) {
            return false;
        }
        SharedPreferences seen = activity.getSharedPreferences("onboarding_seen", Context.MODE_PRIVATE);
        for (OnboardingPageItem page : pages) {
            // Example: pages at positions 1, 2 and 3 with "2" already marked seen leave pageItems
            // holding pages 1 and 3.
            if (!seen.getBoolean(String.valueOf(page.position), false)) {
                this.pageItems.put(page.position, page);
            }
        }
        if (this.pageItems.isEmpty()) {
            return false;
        }
        this.onboardingView = new OnboardingView(activity);
        // The callback is set before the view is added, so its detach always reaches onDetach and
        // resets this manager.
        this.onboardingView.setDetachCallback(this);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this.onboardingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Receives the map's values, which are in position order and include only unseen pages.
        this.onboardingView.setup(activity.getSupportFragmentManager(), this.pageItems.values(), isLightTheme);
        return true;
    }

    @Override
    public final void onDetach() {
        // Clearing the reference lets the next show call pass the guard in show.
        this.onboardingView = null;
        this.pageItems.clear();
        this.listeners.clear();
        this.seenPages.clear();
    }
}
