/*
 * Exercises the image loader against real files in the cache directory, with native graphics so
 * that PNG encoding, decoding and pixel reads return real values. Each load is started on the test
 * thread and awaited by polling while idling the main looper, since decoding runs on loader
 * threads and results arrive on the main looper. The last two tests reach into the loader's memory
 * cache and bitmap pool, and into a disk cache built by InternalDiskCacheFactory, to check
 * trimming, failed writes and deletion.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.signature.StringSignature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The image loader draws a local file into an ImageView, through both kinds of request; its memory
 * cache and pool empty on trim, its disk cache keeps completed writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * Writes a 30 × 20 solid red PNG at quality 100 under the given name and returns the file;
     * each test uses its own name so files do not collide.
     */
    private static File redPng(Context context, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Loads run on Glide's threads and end on the main looper. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 10 ms (about 5 s); it returns without failing, so the assertions
        // after it report a load that never ended.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ImageView imageView(Context context) {
        ImageView view = new ImageView(context);
        // A fixed 40 × 40 size gives the requests a target size without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        return view;
    }

    @Test
    public void fileIsDrawnCutToACircle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = redPng(context, "circle.png");
        final ImageView view = imageView(context);

        Glide.withContext(context).from(File.class).load(file)
                .transform(new CircleCropTransformation(context)).into(view);
        await(() -> view.getDrawable() != null);

        Bitmap shown = ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
        // The 30 × 20 image comes back as a 20 × 20 circle, the length of its shorter side; the
        // centre (10, 10) is opaque red and the corner (0, 0) fully transparent.
        assertEquals(20, shown.getWidth());
        assertEquals(20, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(10, 10));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }

    @Test
    public void bitmapRequestReportsTheBitmapOrTheFailureAndClearDropsALoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Bitmap[] loaded = new Bitmap[1];
        final Exception[] failed = new Exception[1];
        // Both callbacks store what they received and return false, so the request still delivers
        // its result to the view.
        LoadListener<Bitmap, Bitmap> listener = new LoadListener<Bitmap, Bitmap>() {
            @Override
            public boolean onLoadFailed(Exception e) {
                failed[0] = e;
                return false;
            }

            @Override
            public boolean onLoaded(Bitmap bitmap) {
                loaded[0] = bitmap;
                return false;
            }
        };
        RequestManager requests = Glide.withContext(context);

        final ImageView view = imageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER);
        GlideRequest<File> request = requests.from(File.class).load(redPng(context, "bitmap.png"));
        // The builder is made from the request's own model loaders and options applier; the
        // signature "1" becomes part of the cache key.
        new BitmapRequestBuilder<File, Bitmap>(request, request.streamModelLoader, request.fileDescriptorModelLoader, request.optionsApplier)
                .signature(new StringSignature("1")).listener(listener).into(view);
        await(() -> loaded[0] != null);
        // The listener receives the decoded bitmap at its full 30 × 20 size.
        assertEquals(30, loaded[0].getWidth());
        assertEquals(20, loaded[0].getHeight());
        assertEquals(Color.RED, loaded[0].getPixel(5, 5));
        assertTrue(view.getDrawable() != null);

        final ImageView missing = imageView(context);
        request = requests.from(File.class).load(new File(context.getCacheDir(), "missing.png"));
        // The same builder with null for the options applier, for a file that does not exist; the
        // listener should get the failure and the view no drawable.
        new BitmapRequestBuilder<File, Bitmap>(request, request.streamModelLoader, request.fileDescriptorModelLoader, null)
                .listener(listener).into(missing);
        await(() -> failed[0] != null);
        assertNotNull(failed[0]);
        assertNull(missing.getDrawable());

        File file = redPng(context, "cleared.png");
        final ImageView cleared = imageView(context);
        requests.from(File.class).load(file).into(cleared);
        // Cleared right after its load starts, so the result must not reach this view even though
        // the next load of the same file completes.
        Glide.clear(cleared);
        final ImageView after = imageView(context);
        requests.from(File.class).load(file).into(after);
        await(() -> after.getDrawable() != null);
        assertNotNull(after.getDrawable());
        assertNull(cleared.getDrawable());
    }

    @Test
    public void trimMemoryEmptiesTheMemoryCacheAndTheBitmapPool() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final ImageView view = imageView(context);
        Glide.withContext(context).from(File.class).load(redPng(context, "trim.png")).into(view);
        await(() -> view.getDrawable() != null);
        // a released image goes to the memory cache
        Glide.clear(view);
        Glide loader = Glide.getInstance(context);
        assertTrue(loader.memoryCache.getCurrentSize() > 0);
        // put returning true means the pool accepted the 8 × 8 bitmap, so the null from get after
        // trimming shows it was dropped.
        assertTrue(loader.bitmapPool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        ((Application) context).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertEquals(0, loader.memoryCache.getCurrentSize());
        assertNull(loader.bitmapPool.get(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void diskCacheKeepsOnlyWhatTheWriterCompletedUntilDeleted() throws Exception {
        DiskCache cache = new InternalDiskCacheFactory(RuntimeEnvironment.getApplication()).build();
        // nanoTime makes the key unique per run, so an entry left by an earlier run cannot be
        // found.
        StringSignature key = new StringSignature("avatar-" + System.nanoTime());

        // a writer that reports a failure leaves no entry
        cache.put(key, file -> {
            writes(file);
            return false;
        });
        assertNull(cache.get(key));

        cache.put(key, file -> writes(file));
        // A writer returning true leaves an entry of exactly the 4 bytes it wrote.
        assertEquals(4, cache.get(key).length());

        cache.delete(key);
        assertNull(cache.get(key));
    }

    /**
     * Writes 4 bytes and returns true; an IOException while opening or writing returns false
     * instead.
     */
    private static boolean writes(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3, 4});
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
