package app.core;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.UnitTransformation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a source bitmap, a slot for the result and a transformation; the constructor always uses
 * the identity transformation.
 */
public final class BitmapTask {
    static final int CORES = Runtime.getRuntime().availableProcessors();
    /**
     * One shared fixed pool with a thread per available processor, created when the class loads
     * and shared by every BitmapTask.
     */
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(CORES);
    private static volatile boolean shouldRecycle = true;
    Bitmap result;
    final Bitmap bitmap;
    final Transformation<Bitmap> transformation;

    public BitmapTask(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.transformation = new UnitTransformation<Bitmap>();
    }
}
