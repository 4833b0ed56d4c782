/*
 * Mutable public version name and code; they hold null and 0 until set.
 */
package app.core;

/**
 * The installed package's version as AppEnvironment reads it from the package manager.
 */
public final class AppVersion {
    public String versionName;
    public int versionCode;
}
