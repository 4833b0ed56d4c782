/*
 * Wraps a non-null bitmap as a Glide resource. Its size is the bitmap's byte count, and recycling
 * hands the bitmap back to its pool where possible.
 */
package app.core;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class BitmapResource implements Resource {
    private final Bitmap bitmap;
    private final BitmapPool pool;

    @Override
    public final Object get() {
        return this.bitmap;
    }

    public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        } else if (bitmapPool == null) {
            throw new NullPointerException("BitmapPool must not be null");
        } else {
            this.bitmap = bitmap;
            this.pool = bitmapPool;
        }
    }

    @Override
    public final int getSize() {
        return MemoryGuard.getByteCount(this.bitmap);
    }

    @Override
    public final void recycle() {
        // put returns false when the pool does not take the bitmap, and only then is the bitmap
        // recycled directly, so a bitmap the pool accepted is left intact.
        if (!this.pool.put(this.bitmap)) {
            this.bitmap.recycle();
        }
    }
}
