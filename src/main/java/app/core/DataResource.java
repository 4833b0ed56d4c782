package app.core;

/**
 * Wraps ResourceData that holds either a bitmap or a gif.
 */
public final class DataResource implements Resource {
    private final ResourceData data;

    @Override
    public final Object get() {
        return this.data;
    }

    public DataResource(ResourceData resourceData) {
        if (resourceData == null) {
            throw new NullPointerException("Data must not be null");
        }
        this.data = resourceData;
    }

    @Override
    public final int getSize() {
        // Uses the bitmap size when present, otherwise the gif size. If both are null this throws
        // NullPointerException.
        return this.data.bitmap != null ? this.data.bitmap.getSize() : this.data.gif.getSize();
    }

    @Override
    public final void recycle() {
        if (this.data.bitmap != null) {
            this.data.bitmap.recycle();
        }
        if (this.data.gif != null) {
            this.data.gif.recycle();
        }
    }
}
