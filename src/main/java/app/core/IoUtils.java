/*
 * One static helper closes any Closeable, skipping null and swallowing IOException.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers. */
public final class IoUtils {

    /** Closes the stream, reader or cursor if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is caught; a RuntimeException thrown by close still reaches the
            // caller.
            closeable.close();
        } catch (IOException e) {
        }
    }
}
