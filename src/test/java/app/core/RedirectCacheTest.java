/*
 * Checks that the redirect cache follows a chain of saved redirects to its last address and that a
 * saved loop still ends. The SDK is started with an executor that drops its background work, so
 * the cache folder has to be set by hand before any redirect is saved.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class RedirectCacheTest {

    @Before
    public void setUp() {
        // the SDK's own background work (trimming, server requests) is not run here
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // the SDK finds its cache folder on that executor: here it is given at once
        FacebookSdk.setCacheDir(RuntimeEnvironment.getApplication().getCacheDir());
    }

    @Test
    public void aCachedRedirectIsFollowedToTheEndOfItsChain() {
        Uri first = Uri.parse("http://localhost/avatar");
        Uri second = Uri.parse("http://localhost/avatar/2");
        Uri last = Uri.parse("http://localhost/images/avatar.png");
        RedirectCache.saveRedirect(first, second);
        RedirectCache.saveRedirect(second, last);

        // Either link of the chain resolves to the final address; an address with no saved
        // redirect gives null.
        assertEquals(last, RedirectCache.resolveRedirect(first));
        assertEquals(last, RedirectCache.resolveRedirect(second));
        assertNull(RedirectCache.resolveRedirect(last));
    }

    @Test
    public void aRedirectLoopEnds() throws Exception {
        final Uri first = Uri.parse("http://localhost/loop");
        Uri second = Uri.parse("http://localhost/loop/2");
        RedirectCache.saveRedirect(first, second);
        RedirectCache.saveRedirect(second, first);

        // The loop is resolved on a separate daemon thread, so a resolve that never returns fails
        // the test instead of hanging the JVM.
        Thread resolving = new Thread(new Runnable() {
            @Override
            public void run() {
                RedirectCache.resolveRedirect(first);
            }
        });
        resolving.setDaemon(true);
        resolving.start();
        // Waits at most 5000 ms; a thread still alive afterwards means the loop was not broken.
        resolving.join(5000);
        assertFalse(resolving.isAlive());
    }
}
