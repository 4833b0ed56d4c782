/*
 * Runs RnaUpdateService against a local HTTP server whose BundleEndpoints serve version 5.1.0 of a
 * content bundle. It checks the sequence of state broadcasts, the stored bundle file and version,
 * and what a content screen shows. update() replays the app's start: it clears the ready flag and
 * the started services, lets ApplicationStarter.configure start the service, runs that service's
 * intent synchronously and drains the main looper. As a result, every broadcast has arrived by the
 * time it returns. The receiver registered in setup collects the broadcasts in order, and the
 * expert-mode preference plus apiBaseUrl point the app at the local server.
 */
package com.dradatro.android.content.rna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.dradatro.android.common.ui.activities.ExpertModeProviderActivity;

import com.dradatro.android.content.net.assets.ReactNativeArchive;
import com.dradatro.android.content.react.ui.ReactActivity;
import com.dradatro.apistub.BundleEndpoints;
import com.facebook.react.ReactRootView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.core.AppEnvironment;
import app.core.AppSession;
import app.core.ApplicationStarter;
import app.core.BundleStorage;
import app.core.ContentHost;
import app.core.ServerApi;

/** The content bundle update against the bundle endpoints, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class RnaUpdateServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every STATE_CHANGED broadcast in arrival order; update() clears it, so it only ever
     * holds the latest run's broadcasts.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the chosen port is read back from
        // getAddress for the base URL and the download URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the app's own start already ran: the endpoints check the key and secret it found
        new BundleEndpoints(ServerApi.getAppKey(), AppEnvironment.getInstance().appSecret, "5.1.0", "var screen = 'v5.1';").mount(server);
        server.start();
        // a phone installs the app with a native library folder (React's SoLoader reads it); Robolectric sets none
        app.getApplicationInfo().nativeLibraryDir = new File(app.getApplicationInfo().dataDir, "lib").getPath();
        // expert mode points the app at the replacement
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(ExpertModeProviderActivity.KEY_EXPERT_MODE_ENABLED, true).commit();
        AppSession.instance.apiBaseUrl.set("http://127.0.0.1:" + server.getAddress().getPort());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.dradatro.android.content.bundle.STATE_CHANGED"));
    }

    @After
    public void stopServer() throws Exception {
        // A delay of 0 stops the server at once rather than waiting for open exchanges to finish.
        server.stop(0);
        // the content host (its React instance, its flag) goes with this test's application
        ReflectionHelpers.setStaticField(ContentHost.class, "instance", null);
    }

    /** The app's start has the content host start the service; it runs on the intent the app sent. */
    private Intent update() {
        broadcasts.clear();
        // Cleared so that the ready flag asserted afterwards has to be set by this run, not
        // carried over from an earlier one.
        ContentHost.getInstance().setBundleReady(false);
        // Cleared so that getNextStartedService returns the service this configure call starts,
        // not one left from an earlier update.
        shadowOf(app).clearStartedServices();
        new ApplicationStarter() { }.configure(app);
        // handleIntent runs the service's work on the test thread, so the download and unpacking
        // are finished before the looper is idled.
        Robolectric.buildIntentService(RnaUpdateService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The last broadcast holds the run's final state, which the callers check.
        return broadcasts.get(broadcasts.size() - 1);
    }

    /** What a content screen opened now shows. */
    private ViewGroup open() {
        ReactActivity screen = Robolectric.buildActivity(ReactActivity.class, new Intent().putExtra("screenName", "feed")).setup().get();
        // Returns the content fragment's root view; once a bundle is ready, its first child is a
        // ReactRootView.
        return (ViewGroup) screen.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    private String bundleText() throws Exception {
        // Reads the unpacked bundle from the path BundleStorage reports and decodes it as UTF-8.
        return new String(Files.readAllBytes(new File(new BundleStorage(app).getBundleFilePath()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadsChecksAndUnpacksTheLatestBundle() throws Exception {
        // a content screen opened while the update runs shows the bundle when its Success arrives
        ViewGroup screen = open();
        Intent last = update();

        assertEquals(RnaUpdateService.BundleState.FetchingBundleInfo, broadcasts.get(0).getSerializableExtra("state"));
        assertEquals(RnaUpdateService.BundleState.DownloadingBundle, broadcasts.get(1).getSerializableExtra("state"));
        assertEquals(RnaUpdateService.BundleState.Success, last.getSerializableExtra("state"));
        // The first download reports isFirstBundle because no bundle was stored before it.
        assertTrue(last.getBooleanExtra("isFirstBundle", false));
        assertTrue(ContentHost.getInstance().isBundleReady());
        assertEquals("var screen = 'v5.1';", bundleText());
        assertEquals("5.1.0", new BundleStorage(app).prefs.getString("currentBundleVersion", null));
        assertTrue(screen.getChildAt(0) instanceof ReactRootView);

        // the next start finds the same version: nothing to download, the stored bundle is shown
        last = update();
        // Only two broadcasts arrive this time, fewer than the first run's three, and the last one
        // is still a Success.
        assertEquals(2, broadcasts.size());
        assertEquals(RnaUpdateService.BundleState.Success, last.getSerializableExtra("state"));
        assertFalse(last.getBooleanExtra("isFirstBundle", true));
        assertTrue(open().getChildAt(0) instanceof ReactRootView);
    }

    @Test
    public void wrongMd5EndsInErrorAndKeepsTheOldBundle() throws Exception {
        // A first run installs 5.1.0, so there is a stored bundle that the failing update has to
        // keep.
        update();
        // Stored under fixedRnaJson, this archive description is what the next update downloads,
        // as the expected MD5 error shows. Its URL points at the 5.1.0 archive, but its checksum
        // does not match that file.
        ReactNativeArchive archive = new ReactNativeArchive();
        archive.attributes = new ReactNativeArchive.Attributes();
        archive.attributes.version = "5.2.0";
        archive.attributes.platform = "android";
        archive.attributes.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort()
                + "/assets/v4/bundles/archives/content.android.5.1.0.zip";
        archive.attributes.md5Checksum = "0123456789abcdef0123456789abcdef";
        new BundleStorage(app).prefs.edit().putString("fixedRnaJson", archive.toJSON()).commit();
        // the bundle kept from the earlier start is shown while the update runs
        ViewGroup screen = open();

        Intent last = update();

        assertEquals(RnaUpdateService.BundleState.Error, last.getSerializableExtra("state"));
        assertEquals("Error while downloading the bundle: The MD5 checksum doesn't match the downloaded file",
                last.getStringExtra("errorMessage"));
        // After the failed download, the version, the file text and the React root on the open
        // screen are all still those from 5.1.0.
        assertEquals("5.1.0", new BundleStorage(app).prefs.getString("currentBundleVersion", null));
        assertEquals("var screen = 'v5.1';", bundleText());
        assertTrue(screen.getChildAt(0) instanceof ReactRootView);
    }
}
