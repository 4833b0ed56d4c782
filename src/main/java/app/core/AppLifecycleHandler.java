/*
 * A single setup hook that receives the Application to configure.
 */
package app.core;

import android.app.Application;

/**
 * What DradatroBaseApplication runs once in onCreate to set the app up.
 */
public interface AppLifecycleHandler {
    void configure(Application application);
}
