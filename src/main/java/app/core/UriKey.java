/*
 * Lets callers match cache entries to a URI without knowing how each key is built.
 */
package app.core;

import android.net.Uri;

/**
 * A cache key that can tell whether it stands for an image of the given URI.
 */
public interface UriKey {
    boolean containsUri(Uri uri);
}
