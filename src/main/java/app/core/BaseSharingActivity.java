/*
 * What sharing work needs from its host: the event queue, the activity and whether it is active.
 */
package app.core;

import android.app.Activity;

/**
 * An activity that runs sharing work through its event queue while it is active.
 */
public interface BaseSharingActivity {
    HintQueue getEventQueue();

    Activity getActivity();

    boolean isActive();
}
