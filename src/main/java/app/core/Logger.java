/*
 * Wraps android.util.Log with a fixed tag; each level has a message-only form and, except log, a
 * form that also logs a Throwable.
 */
package app.core;

import android.util.Log;

/** A tagged logger over android.util.Log; forTag, withTag and tag all give one for the tag. */
public final class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger forTag(String tag) {
        // Every call builds a new Logger; nothing is cached, so two calls with one tag give
        // distinct objects that behave the same.
        return new Logger(tag);
    }

    public static Logger withTag(String tag) {
        return forTag(tag);
    }

    public static Logger tag(String tag) {
        return forTag(tag);
    }

    public void log(String message) {
        // log writes at verbose level, below debug.
        Log.v(tag, message);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void debug(String message, Throwable error) {
        Log.d(tag, message, error);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void info(String message, Throwable error) {
        Log.i(tag, message, error);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void warn(String message, Throwable error) {
        Log.w(tag, message, error);
    }

    /**
     * warning and logError are plain aliases for warn and error at the same level.
     */
    public void warning(String message) {
        warn(message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public void logError(String message) {
        error(message);
    }
}
