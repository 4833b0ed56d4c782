package app.core;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class InternalDiskCacheFactory extends DiskLruCacheFactory
{
	public InternalDiskCacheFactory(final Context context)
	{
		// The default subfolder name inside the app's internal cache directory.
		this(context, "image_manager_disk_cache");
	}

	private InternalDiskCacheFactory(final Context context, final String diskCacheName)
	{
		super(new CacheDirectoryGetter()
		{
			@Override
			public final File getCacheDirectory()
			{
				// Resolved each time the directory is requested, not at construction. A null cache
				// directory gives null, and a null name uses the cache directory itself.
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
		}, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
	}
}
