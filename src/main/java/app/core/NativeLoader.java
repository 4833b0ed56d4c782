/*
 * Routes native library loading through a replaceable static loader that by default calls
 * System.loadLibrary.
 */
package app.core;

public final class NativeLoader {
    /**
     * Volatile so a handler set on one thread is seen by later loads on other threads.
     */
    private static volatile LibraryLoader loader = new DefaultLibraryLoader();

    public static void setHandler(LibraryLoader handler) {
        loader = handler;
    }

    public static void loadLibrary(String libraryName) {
        loader.loadLibrary(libraryName);
    }

    public interface LibraryLoader {
        void loadLibrary(String libraryName);
    }

    public static final class DefaultLibraryLoader implements LibraryLoader {
        @Override
        public final void loadLibrary(String libraryName) {
            System.loadLibrary(libraryName);
        }
    }
}
