/*
 * Lets callers choose a different listener for cached resources and for a target's first resource.
 */
package app.core;

/**
 * Gives the animation for a loaded resource, by whether it came from memory and whether it is the
 * first resource of its target.
 */
public interface ResultProvider<R> {
    ResourceListener<R> build(boolean isFromMemoryCache, boolean isFirstResource);
}
