package app.core;

import android.app.Activity;

/**
 * An activity that runs sharing work through its event queue while it is active.
 */
public interface BaseSharingActivity {
    RequestQueue2 getEventQueue();

    Activity getActivity();

    boolean isActive();
}
