/*
 * Supplies the engine's disk cache as the shared DiskLruCacheWrapper in an
 * image_manager_disk_cache folder under the app's internal cache directory, sized at the library's
 * default disk cache size.
 */
package app.core;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class InternalDiskCacheFactory extends DiskLruCacheFactory
{
	public InternalDiskCacheFactory(final Context context)
	{
		this(context, "image_manager_disk_cache");
	}

	private final CacheDirectoryGetter cacheDirectoryGetter;

	private InternalDiskCacheFactory(final Context context, final String diskCacheName)
	{
		this(new CacheDirectoryGetter()
		{
			@Override
			public final File getCacheDirectory()
			{
				// A null cache directory makes the getter return null, and build() then returns no
				// disk cache.
				File cacheDirectory = context.getCacheDir();
				if (cacheDirectory == null)
				{
					return null;
				}
				if (diskCacheName != null)
				{
					return new File(cacheDirectory, diskCacheName);
				}
				return cacheDirectory;
			}
		});
	}

	private InternalDiskCacheFactory(final CacheDirectoryGetter cacheDirectoryGetter)
	{
		super(cacheDirectoryGetter, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
		// The getter is kept here as well as passed to the superclass because the overriding
		// build() resolves the directory itself.
		this.cacheDirectoryGetter = cacheDirectoryGetter;
	}

	/** The engine's disk cache is the app's own {@link DiskLruCacheWrapper}; none without a cache directory. */
	@Override
	public final DiskCache build()
	{
		final File cacheDirectory = this.cacheDirectoryGetter.getCacheDirectory();
		if (cacheDirectory == null)
		{
			return null;
		}
		// getInstance ignores its arguments once the wrapper exists, so every build call returns
		// the same cache.
		return DiskLruCacheWrapper.getInstance(cacheDirectory, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
	}
}
