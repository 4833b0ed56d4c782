/*
 * Wraps a BitmapHolder, reporting the byte count of the held bitmap as its size and passing that
 * bitmap to the recycler when the task runs.
 */
package app.core;

/** Puts bitmaps to a bitmap pool. */
public final class ResourceTask extends ResourceWrapper<BitmapHolder> {
    private final BitmapRecycler bitmapPool ;

    public ResourceTask(
            final BitmapHolder bitmapResource,
            final BitmapRecycler bitmapPool) {
        super(bitmapResource);
        this.bitmapPool = bitmapPool;
    }

    @Override
    public final int computeSize() {
        // Size comes from the bitmap inside the holder's image, not from the holder itself.
        return MemoryGuard.getByteCount(resource.image.bitmap);
    }
    @Override
    public final void runTask() {
        bitmapPool.recycle(resource.image.bitmap);
    }
}
