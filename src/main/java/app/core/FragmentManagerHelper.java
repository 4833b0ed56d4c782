/*
 * Provides RequestManagers through one shared helper: an application-wide manager whose lifecycle
 * is started at creation, and a per-screen manager stored on a headless LifecycleFragment found by
 * tag. Because an added fragment is invisible to findFragmentByTag until its transaction runs, a
 * map bridges that gap, so repeated calls in the same main-thread turn reuse one fragment.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the RequestManagers: one for the whole application, and one per fragment manager,
 * kept in a LifecycleFragment added to it so that its loads follow that screen's lifecycle.
 */
final class FragmentManagerHelper {
    private static final String FRAGMENT_TAG = "app.core.LifecycleFragment";
    private static final FragmentManagerHelper INSTANCE = new FragmentManagerHelper();

    /**
     * Fragments added whose transaction has not run yet, so findFragmentByTag cannot see them.
     */
    private final Map<FragmentManager, LifecycleFragment> pendingFragments = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile RequestManager applicationManager;

    static FragmentManagerHelper get() {
        return INSTANCE;
    }

    /**
     * The application's manager: its loads are never paused by a screen.
     */
    RequestManager getRequestManager(Context context) {
        // Double-checked locking: the volatile field makes the fully built manager visible to
        // other threads, and the second check stops two threads that passed the first from
        // building two managers.
        if (applicationManager == null) {
            synchronized (this) {
                if (applicationManager == null) {
                    LifecycleHelper lifecycle = new LifecycleHelper();
                    lifecycle.onStart();
                    applicationManager = new RequestManager(context, lifecycle);
                }
            }
        }
        return applicationManager;
    }

    RequestManager getRequestManager(Context context, FragmentManager fragmentManager) {
        LifecycleFragment fragment = getLifecycleFragment(fragmentManager);
        // Created lazily and kept on the fragment, so every call for the same fragment manager,
        // even while the fragment is still pending, returns the same RequestManager.
        if (fragment.session == null) {
            fragment.session = new RequestManager(context, fragment.lifecycle);
        }
        return fragment.session;
    }

    LifecycleFragment getLifecycleFragment(final FragmentManager fragmentManager) {
        LifecycleFragment fragment = (LifecycleFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = pendingFragments.get(fragmentManager);
            if (fragment == null) {
                fragment = new LifecycleFragment();
                pendingFragments.put(fragmentManager, fragment);
                // commitAllowingStateLoss lets the add go through after the activity has saved its
                // state, where a plain commit would throw.
                fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
                // Posted after the commit, so it runs once the transaction has added the fragment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removal runs on the main looper and the map has no lock, so calls into
                        // this method come from the main thread as well.
                        pendingFragments.remove(fragmentManager);
                    }
                });
            }
        }
        return fragment;
    }

    /**
     * A destroyed activity's fragment manager takes no more transactions, so no load may start
     * for it.
     */
    static void assertNotInTransaction(FragmentActivity activity) {
        // isDestroyed exists only from API 17, so earlier versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
    }
}
