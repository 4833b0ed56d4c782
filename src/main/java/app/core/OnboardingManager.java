package app.core;

import android.content.Context;

import com.dradatro.android.onboarding.view.OnboardingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

/**
 * Process-wide singleton holding onboarding state; the state is cleared when the view detaches.
 */
public class OnboardingManager implements OnboardingView.DetachCallback {
    private static OnboardingManager instance;
    private HashMap<Integer, PageDescriptor> pageDescriptors;
    public boolean enabled;
    private ArrayList<OnboardingView.Gate> listeners;
    public OnboardingView onboardingView;
    private TreeMap<Integer, OnboardingPageItem> pageItems;
    private HashSet<Integer> seenPages;

    /**
     * Double-checked lazy creation; the field is not volatile.
     */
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

    public static void markSeen(Context context, int i) {
        if (context != null) {
            // Each page id is stored as its own boolean key. commit() writes synchronously on the
            // calling thread.
            context.getSharedPreferences("onboarding_seen", 0).edit().putBoolean(String.valueOf(i), true).commit();
        }
    }

    /**
     * Drops the view reference and all per-session state so nothing outlives the view.
     */
    @Override
    public final void onDetach() {
        this.onboardingView = null;
        this.pageItems.clear();
        this.listeners.clear();
        this.seenPages.clear();
    }
}
