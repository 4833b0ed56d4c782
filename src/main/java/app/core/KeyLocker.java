/*
 * Gives each disk cache key its own ReentrantLock. The locks sit in a map guarded by this object's
 * monitor, together with a count of pending acquires. acquire and unlock must be paired per key,
 * and a map entry lives only while its count is above zero.
 */
package app.core;

import com.bumptech.glide.load.Key;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per disk cache key, so that writes of the same key run one after another. A key's lock
 * is dropped when no thread holds or waits for it.
 */
final class KeyLocker
{
    private final Map<Key, WriteLock> locks = new HashMap<Key, WriteLock>();

    final void acquire(final Key key)
    {
        final WriteLock writeLock;
        synchronized (this)
        {
            WriteLock existing = this.locks.get(key);
            if (existing == null)
            {
                existing = new WriteLock();
                this.locks.put(key, existing);
            }
            // The count is raised inside the monitor, so a concurrent unlock cannot remove this
            // entry before this thread locks it.
            existing.interestedThreads++;
            writeLock = existing;
        }
        // Locking happens outside the monitor, so a thread waiting on one key never blocks
        // acquires or unlocks of other keys.
        writeLock.lock.lock();
    }

    final void unlock(final Key key)
    {
        final WriteLock writeLock;
        synchronized (this)
        {
            writeLock = this.locks.get(key);
            if (writeLock == null || writeLock.interestedThreads <= 0)
            {
                throw new IllegalStateException("Cannot release a lock that is not held for key: " + key);
            }
            // The entry leaves the map when the last acquire is released; the next acquire of that
            // key creates a fresh WriteLock.
            if (--writeLock.interestedThreads == 0)
            {
                this.locks.remove(key);
            }
        }
        writeLock.lock.unlock();
    }

    private static final class WriteLock
    {
        final ReentrantLock lock = new ReentrantLock();
        int interestedThreads;
    }
}
