/*
 * Adapts a non-null GifBitmapWrapper to Glide's Resource contract. get returns the wrapper itself,
 * the size comes from whichever inner resource is present, and recycling releases each inner
 * resource that is present.
 */
package app.core;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

/**
 * Wraps a GifBitmapWrapper that holds either a bitmap or a gif.
 */
public final class DataResource implements Resource {
    private final GifBitmapWrapper data;

    @Override
    public final Object get() {
        return this.data;
    }

    public DataResource(GifBitmapWrapper resourceData) {
        if (resourceData == null) {
            throw new NullPointerException("Data must not be null");
        }
        this.data = resourceData;
    }

    @Override
    public final int getSize() {
        // The bitmap side is used when present; otherwise the gif resource must be set, or this
        // call fails.
        return this.data.getBitmapResource() != null ? this.data.getBitmapResource().getSize() : this.data.getGifResource().getSize();
    }

    @Override
    public final void recycle() {
        if (this.data.getBitmapResource() != null) {
            this.data.getBitmapResource().recycle();
        }
        if (this.data.getGifResource() != null) {
            this.data.getGifResource().recycle();
        }
    }
}
