/*
 * Lazily built single CacheEvictions instance; the synchronized getInstance makes concurrent first
 * callers receive the same object.
 */
package app.core;

public final class DefaultInstance implements CacheEvictions {
    private static DefaultInstance instance = null;

    private DefaultInstance() {
    }

    public static synchronized DefaultInstance getInstance() {
        if (instance == null) {
            instance = new DefaultInstance();
        }
        return instance;
    }
}
