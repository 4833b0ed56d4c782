/*
 * Persists redirect mappings from a source Uri to its resolved Uri in a lazily created FileCache,
 * and resolves a Uri by following stored mappings to the end of the chain. saveRedirect writes one
 * hop and resolveRedirect reads hops until an entry is missing. Both use the one static cache
 * built on first use.
 */
package app.core;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

class RedirectCache {

    private static volatile FileCache cache;
    static final String TAG = RedirectCache.class.getSimpleName();
    private static final String redirectKey = TAG + "_Redirect";

    /**
     * Synchronized so concurrent first calls build only one FileCache.
     */
    private static synchronized FileCache getCache() throws IOException {
        if (cache == null) {
            FileCache.CacheConfig cacheConfig = new FileCache.CacheConfig();
            cache = new FileCache(TAG, cacheConfig);
        }
        return cache;
    }

    /**
     * Returns the last Uri in the stored chain, or null when the first key has no entry, a key
     * repeats, or I/O fails; e.g. a→b and b→c with nothing stored for c yields c, while a→b and
     * b→a yields null.
     */
    static Uri resolveRedirect(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStreamReader reader = null;
        String key = uri.toString();
        boolean cached = false;
        Set<String> visited = new HashSet<String>();
        try {
            FileCache InStream = getCache();
            // Follows the chain of cached redirects until no further entry exists
            do {
                // A repeated key means the stored mappings loop, so stop instead of cycling
                // forever.
                if (!visited.add(key)) {
                    return null;
                }
                BufferedInputStream inputStream = InStream.get(key, redirectKey);
                if (inputStream != null) {
                    cached = true;
                    reader = new InputStreamReader(inputStream);
                    char[] buf = new char[128];
                    StringBuilder builder = new StringBuilder();
                    int byteCount;
                    while ((byteCount = reader.read(buf, 0, buf.length)) > 0) {
                        builder.append(buf, 0, byteCount);
                    }
                    IoUtils.closeQuietly(reader);
                    key = builder.toString();
                } else if (cached) {
                    uri = Uri.parse(key);
                    return uri;
                } else {
                    return null;
                }
            } while (true);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    static void saveRedirect(Uri uri, Uri resolvedUri) {
        if (uri != null && resolvedUri != null) {
            BufferedOutputStream outputStream = null;
            try {
                FileCache InStream = getCache();
                outputStream = InStream.openOutput(uri.toString(), redirectKey);
                outputStream.write(resolvedUri.toString().getBytes());
            } catch (IOException e) {

            } finally {
                IoUtils.closeQuietly(outputStream);
            }
        }
    }
}
