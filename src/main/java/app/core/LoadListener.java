/*
 * Callbacks for the end of a load: one for a failure with its exception and one for the loaded
 * resource.
 */
package app.core;

/**
 * Told how a load ended. Returning true means the listener has dealt with the result and the
 * target is left as it is.
 */
public interface LoadListener<T, R> {
    boolean onLoadFailed(Exception e);

    boolean onLoaded(R resource);
}
