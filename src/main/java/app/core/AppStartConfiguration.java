/*
 * Holds the classes and pages that the start and login flows need. The fields are final, but the
 * constructor stores the given lists themselves without copying. Later changes the caller makes to
 * those lists show through the getters, and the getters hand out the same lists for anyone to
 * change.
 */
package app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens the shared start and login code opens: the app's start activity, its main screen,
 * its login screen with its intro pages, and the registration steps still to be done after a login.
 */
public final class AppStartConfiguration {
    private final Class<? extends Activity> startActivityClass;
    private final Class<? extends Activity> mainActivityClass;
    private final Class<? extends Activity> loginClass;
    /**
     * Every argument, null included, is stored as given; nothing here checks them.
     */
    private final List<Class<? extends Activity>> pendingRegistrationSteps;
    /**
     * Typed as ArrayList rather than List, so the caller must supply an ArrayList.
     */
    private final ArrayList<LoginPage> loginPages;

    public AppStartConfiguration(Class<? extends Activity> startActivityClass, Class<? extends Activity> mainActivityClass,
                                 Class<? extends Activity> loginClass, List<Class<? extends Activity>> pendingRegistrationSteps,
                                 ArrayList<LoginPage> loginPages) {
        this.startActivityClass = startActivityClass;
        this.mainActivityClass = mainActivityClass;
        this.loginClass = loginClass;
        this.pendingRegistrationSteps = pendingRegistrationSteps;
        this.loginPages = loginPages;
    }

    public Class<? extends Activity> getStartActivityClass() {
        return startActivityClass;
    }

    public Class<? extends Activity> getMainActivityClass() {
        return mainActivityClass;
    }

    public Class<? extends Activity> getLoginClass() {
        return loginClass;
    }

    public List<Class<? extends Activity>> getPendingRegistrationSteps() {
        return pendingRegistrationSteps;
    }

    public ArrayList<LoginPage> getLoginPages() {
        return loginPages;
    }
}
