/*
 * Holds the app's single React Native content host: one ReactInstanceManager shared by all content
 * screens, built on the bundle file that BundleStorage names. init must run first, because the
 * other methods read the application and developerSupport it sets. It starts the bundle update
 * service. The instance is built lazily on first use and registers this object as a package, so
 * the content gets ContentModule and either the real or the mocked ad module.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.devsupport.DevOptionHandler;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.dradatro.android.content.react.modules.AdModule;
import com.dradatro.android.content.react.modules.ContentModule;
import com.dradatro.android.content.react.modules.MockedAdModule;
import com.dradatro.android.content.rna.ChooseRnaActivity;
import com.dradatro.android.content.rna.RnaUpdateService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's React Native content: one React instance for all content screens, run on the bundle
 * that RnaUpdateService keeps up to date, with the native modules the content calls (this is their
 * package). The app calls init once at start; the content screens tell it their activity.
 */
public final class ContentHost implements ActivityProvider, ReactPackage {

    /** The name the content bundle registers its root component under. */
    public static final String MODULE_NAME = "content";

    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static ContentHost instance;

    /** The app's answers to what the content asks of it; set by the screen that shows content. */
    public CallbacksReference callbacks;
    /** The activity the content is shown in, null while none is. */
    public Activity activity;
    /**
     * Null until getReactInstanceManager builds it.
     */
    public ReactInstanceManager reactInstanceManager;
    /**
     * Null until init runs; getReactInstanceManager and createNativeModules both read it.
     */
    public DeveloperSupport developerSupport;

    private Application application;
    private WebserviceConfig webserviceConfig;
    /**
     * Set through setBundleReady. isBundleReady also accepts a bundle stored on an earlier run.
     */
    private boolean bundleReady;

    /** What the content asks of the app. */
    public interface Callbacks {

        /** The web API refused the user's session token: the user must log in again. */
        void onUserAuthError(Activity activity);

        void showFriendManagement(Activity activity);
    }

    /**
     * A weak reference, so holding the callbacks does not keep the screen that set them alive.
     * getTarget returns null once it has been collected.
     */
    public static final class CallbacksReference extends WeakReference<Callbacks> {

        public CallbacksReference(Callbacks callbacks) {
            super(callbacks);
        }

        public Callbacks getTarget() {
            return get();
        }
    }

    /** The developer switch: the React developer menu, the bundle chooser and the mocked ads. */
    public static final class DeveloperSupport {

        private final boolean enabled;

        DeveloperSupport(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static ContentHost getInstance() {
        if (instance == null) {
            instance = new ContentHost();
        }
        return instance;
    }

    /**
     * Starts the update of the content bundle, which ends in setBundleReady and the
     * STATE_CHANGED broadcasts. developerVersion is the configuration's developer switch.
     */
    public void init(Application application, WebserviceConfig webserviceConfig, boolean developerVersion) {
        this.application = application;
        this.webserviceConfig = webserviceConfig;
        this.developerSupport = new DeveloperSupport(developerVersion);
        // The service receives the same web service configuration through the intent extra.
        application.startService(new Intent(application, RnaUpdateService.class)
                .putExtra("webserviceConfig", webserviceConfig));
    }

    public void setBundleReady(boolean bundleReady) {
        this.bundleReady = bundleReady;
    }

    /** Ready once downloaded, or stored by an earlier start (its file still there). */
    public boolean isBundleReady() {
        BundleStorage storage = new BundleStorage(application);
        // && binds tighter than ||, so a stored bundle counts only if its name is set and the file
        // exists.
        return bundleReady || storage.prefs.getString("currentBundleFileName", null) != null && new File(storage.getBundleFilePath()).exists();
    }

    /** The React instance on the current bundle, made when the first content screen needs it. */
    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setJSBundleFile(new BundleStorage(application).getBundleFilePath())
                    .addPackage(new MainReactPackage())
                    .addPackage(this)
                    .setUseDeveloperSupport(developerSupport.isEnabled())
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                    .build();
            // The bundle chooser is added to the developer menu only when developer support is on.
            if (developerSupport.isEnabled()) {
                reactInstanceManager.getDevSupportManager().addCustomDevOption("Choose content bundle", new DevOptionHandler() {
                    @Override
                    public void onOptionSelected() {
                        // NEW_TASK is required because the start comes from the application
                        // context, not from an activity.
                        application.startActivity(new Intent(application, ChooseRnaActivity.class)
                                .putExtra("webserviceConfig", webserviceConfig)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
            }
        }
        return reactInstanceManager;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ContentModule(reactContext, this));
        // In developer mode the content gets mocked ads instead of real ones.
        modules.add(developerSupport.isEnabled() ? new MockedAdModule(reactContext) : new AdModule(reactContext));
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
