package app.core;

import android.app.Activity;

/**
 * An activity that runs hints one after another through its event queue.
 */
public interface BaseSharingActivity {
    RequestQueue2 getEventQueue();

    Activity getActivity();
}
