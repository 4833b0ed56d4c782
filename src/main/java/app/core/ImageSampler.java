/*
 * Reads only the image's bounds, then doubles the sample size while the image, halved once more,
 * still covers the view.
 */
package app.core;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * Chooses the BitmapFactory sample size for decoding an image resource into a view.
 */
public final class ImageSampler {

    /**
     * The largest power of two that keeps the decoded image at least as large as the view in
     * both directions. Example: a 2000x1600 image in a 500x400 view gives 4. A view that has no
     * size yet gives 1.
     */
    public static int calculateSampleSize(Context context, View view, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int width = view.getWidth();
        int height = view.getHeight();
        int sampleSize = 1;
        if (width <= 0 || height <= 0) {
            return sampleSize;
        }
        // Both sides must still cover the view: a 1000x300 image in a 400x200 view stays at 1,
        // since 300/2 = 150 falls below 200.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
