package app.core;

/**
 * Manages the cached resources of a ResourceConfig.
 */
public interface ResourceCacheManager {
}
