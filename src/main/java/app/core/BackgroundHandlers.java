/*
 * Keeps one shared instance that hands out Handlers, each bound to its own named background
 * thread, plus a Handler on the main looper. getHandler starts a HandlerThread the first time a
 * name is asked for and returns the same Handler for that name afterwards. The instance, the map
 * and each new thread are created under double-checked locking on one static lock.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Pair;

import java.util.HashMap;

public final class BackgroundHandlers {
    private static volatile BackgroundHandlers instance = null;
    private static volatile Object lock = new Object();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a thread name to its started HandlerThread and to the Handler bound to that thread's
     * looper; created lazily on the first getHandler call.
     */
    private volatile HashMap<String, Pair<HandlerThread, Handler>> handlerThreads;

    private BackgroundHandlers() {
    }

    public static BackgroundHandlers getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BackgroundHandlers();
                }
            }
        }
        return instance;
    }

    public final Handler getHandler(String name) {
        if (this.handlerThreads == null) {
            synchronized (lock) {
                if (this.handlerThreads == null) {
                    this.handlerThreads = new HashMap();
                }
            }
        }
        if (!this.handlerThreads.containsKey(name)) {
            synchronized (lock) {
                if (!this.handlerThreads.containsKey(name)) {
                    HandlerThread handlerThread = new HandlerThread(name);
                    handlerThread.start();
                    // getLooper waits until the new thread has prepared its looper, so the Handler
                    // below always posts to that thread.
                    Looper looper = handlerThread.getLooper();
                    Handler handler = new Handler(looper);
                    this.handlerThreads.put(name, new Pair(handlerThread, handler));
                }
            }
        }
        // Nothing here quits the thread, so a named thread lives on after first use and is reused
        // by every later call with the same name.
        return this.handlerThreads.get(name).second;
    }
}
