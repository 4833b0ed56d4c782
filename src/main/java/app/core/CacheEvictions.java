/*
 * EvictionReason has no constants, so null is its only possible value.
 */
package app.core;

/**
 * Listener of a cache's events; EvictionReason tells why an entry left the cache.
 */
public interface CacheEvictions {
    enum EvictionReason {
    }
}
