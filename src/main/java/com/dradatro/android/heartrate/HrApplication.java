/*
 * Only supplies the lifecycle handler; all start-up work lives in the base class and
 * ApplicationStarter.
 */
package com.dradatro.android.heartrate;

import com.dradatro.android.common.util.DradatroBaseApplication;

import app.core.AppLifecycleHandler;
import app.core.ApplicationStarter;

/**
 * The heart-rate app's Application (the manifest's): DradatroBaseApplication runs the shared
 * start-up sequence once in onCreate.
 */
public class HrApplication extends DradatroBaseApplication {

    @Override
    public AppLifecycleHandler createProjectConfigurator() {
        // The empty anonymous subclass keeps every ApplicationStarter behaviour unchanged.
        return new ApplicationStarter() {
        };
    }
}
