package app.core;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.io.IOException;

/**
 * Disk cache backed by a lazily opened {@link DiskLruCache}.
 */
public final class DiskLruCacheWrapper implements DiskCache
{
    private static DiskLruCacheWrapper instance = null;
    private final File directory;
    private final int maxSize;
    private final KeyLocker keyLocks;
    private final SafeKeyGenerator keyGenerator;
    private DiskLruCache diskLruCache;

    /**
     * @param directory The directory the cache should be stored in.
     * @param maxSize The size in bytes the cache may grow to.
     */
    private DiskLruCacheWrapper(final File directory, final int maxSize)
    {
        this.keyLocks = new KeyLocker();
        this.directory = directory;
        this.maxSize = maxSize;
        this.keyGenerator = new SafeKeyGenerator();
    }

    /**
     * Get a {@link DiskLruCacheWrapper}
     *
     * @param directory The directory for the disk cache
     * @param maxSize The size in bytes the cache may grow to.
     * @return The shared instance; the arguments are ignored once it exists.
     */
    public static synchronized DiskLruCacheWrapper getInstance(final File directory, final int maxSize)
    {
        // Guarded by the class lock through synchronized, so concurrent first calls create only
        // one instance.
        if (instance == null)
        {
            instance = new DiskLruCacheWrapper(directory, maxSize);
        }
        return instance;
    }

    /**
     * Opens the DiskLruCache on first use.
     *
     * @return The {@link DiskLruCache} instance for the set directory
     * @throws IOException
     */
    private synchronized DiskLruCache openCache() throws IOException
    {
        // Synchronized so concurrent first uses open the cache only once. If open throws, the
        // field stays null and the next call tries again.
        if (this.diskLruCache == null)
        {
            // App version 1, one file per entry.
            this.diskLruCache = DiskLruCache.open(this.directory, 1, 1, this.maxSize);
        }
        return this.diskLruCache;
    }

    @Override
    public final File get(final Key key)
    {
        final String safeKey = this.keyGenerator.getSafeKey(key);
        File result = null;
        try
        {
            final DiskLruCache.Value value = openCache().get(safeKey);
            if (value != null)
            {
                // Only the first file of an entry is read, matching the single newFile written in
                // put.
                result = value.getFile(0);
            }
        }
        catch (final IOException e)
        {

        }
        // An IOException while opening or reading gives null, the same result as a cache miss.
        return result;
    }

    @Override
    public final void put(final Key key, final DiskCache.Writer writer)
    {
        // Writes for the same key are serialized by the key lock.
        final String safeKey = this.keyGenerator.getSafeKey(key);
        // Released in the outer finally, so the lock is freed even if the writer throws an
        // unchecked exception.
        this.keyLocks.acquire(key);
        try
        {
            DiskLruCache.Editor editor = null;
            try
            {
                editor = openCache().edit(safeKey);

                // Nothing is written when no editor is available.
                if (editor != null)
                {
                    // Commits only when the writer reports success. Otherwise the finally block
                    // aborts the edit.
                    if (writer.write(editor.getFile(0)))
                    {
                        editor.commit();
                    }
                }
            }
            catch (final IOException e)
            {

            }
            finally
            {
                if (editor != null)
                {
                    // Any editor that did not commit is aborted: the writer returned false or
                    // threw, or commit failed. Failures in abort are ignored.
                    editor.abortUnlessCommitted();
                }
            }
        }
        finally
        {
            this.keyLocks.unlock(key);
        }
    }

    @Override
    public final void delete(final Key key)
    {
        final String safeKey = this.keyGenerator.getSafeKey(key);
        try
        {
            // Failures to open or remove are swallowed, so delete never reports an IOException.
            openCache().remove(safeKey);
        }
        catch (final IOException e)
        {

        }
    }

    @Override
    public final synchronized void clear()
    {
        try
        {
            // Deletes every entry and the journal; the next use opens a new cache.
            openCache().delete();
        }
        catch (final IOException e)
        {

        }
        this.diskLruCache = null;
    }
}
