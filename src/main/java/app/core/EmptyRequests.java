/*
 * A single shared listener whose onResourceReady ignores its arguments and always returns false;
 * build hands out that one instance typed for any resource.
 */
package app.core;

/**
 * The animation that does nothing: the target sets the resource itself.
 */
public final class EmptyRequests implements ResourceListener<Object> {
    private static final EmptyRequests INSTANCE = new EmptyRequests();

    @SuppressWarnings("unchecked")
    public static <R> ResourceListener<R> build() {
        return (ResourceListener<R>) INSTANCE;
    }

    @Override
    public boolean onResourceReady(Object resource, DrawableTarget drawableHolder) {
        return false;
    }
}
