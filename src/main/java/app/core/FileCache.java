/*
 * Wraps a FileLruCache: reads come back as buffered input streams, and writes go through a buffer
 * onto the cache's put stream.
 */
package app.core;

import com.facebook.internal.FileLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files kept by key and content tag in a folder of the app's cache, through the Facebook SDK's
 * FileLruCache (which drops the least recently used files past its limits).
 */
final class FileCache {

    /**
     * The limits start as FileLruCache's defaults and can be changed through their setters before
     * a FileCache is built from this config.
     */
    static final class CacheConfig {
        final FileLruCache.Limits limits = new FileLruCache.Limits();
    }

    private final FileLruCache cache;

    FileCache(String tag, CacheConfig config) {
        // The tag also names the cache folder, so two FileCaches built with the same tag share
        // their files.
        this.cache = new FileLruCache(tag, config.limits);
    }

    /** The stream of the file stored under key with this tag, or null when there is none. */
    BufferedInputStream get(String key, String contentTag) throws IOException {
        InputStream input = cache.get(key, contentTag);
        return input == null ? null : new BufferedInputStream(input);
    }

    /** A stream whose content is stored under key with this tag once it is closed. */
    BufferedOutputStream openOutput(String key, String contentTag) throws IOException {
        // With the buffer in between, written bytes may stay in memory until the stream is flushed
        // or closed.
        return new BufferedOutputStream(cache.openPutStream(key, contentTag));
    }
}
