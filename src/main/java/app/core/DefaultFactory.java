/*
 * Lazily built single TrimStrategy instance; the synchronized getInstance makes concurrent first
 * callers share one object.
 */
package app.core;

public final class DefaultFactory implements TrimStrategy {
    private static DefaultFactory instance = null;

    private DefaultFactory() {
    }

    public static synchronized DefaultFactory getInstance() {
        if (instance == null) {
            instance = new DefaultFactory();
        }
        return instance;
    }
}
