/*
 * Builds one process-wide image loading setup and offers static entry points into it. getInstance
 * fills every unset GlideBuilder part with a default (source and disk cache thread pools, bitmap
 * pool, memory cache, disk cache factory, engine and decode format), and the private constructor
 * then fills three tables. One says which providers decode each data type into bitmaps, GIFs or
 * files, one says which loaders turn each model type into streams or file descriptors, and one
 * says which transcoders make drawables from decoded results. The build helpers read the loader
 * table, cancel and clear detach a target's request, and the with methods hand out RequestManagers
 * through FragmentManagerHelper according to the caller's thread and lifecycle owner.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;
import com.bumptech.glide.load.engine.prefill.BitmapPreFiller;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorFileLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorResourceLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorStringLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorUriLoader;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.bumptech.glide.load.model.stream.StreamByteArrayLoader;
import com.bumptech.glide.load.model.stream.StreamFileLoader;
import com.bumptech.glide.load.model.stream.StreamStringLoader;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.bumptech.glide.load.model.stream.StreamUrlLoader;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDataLoadProvider;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.bitmap.ImageVideoDataLoadProvider;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDataLoadProvider;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.StreamFileDataLoadProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableLoadProvider;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperTransformation;
import com.bumptech.glide.load.resource.gifbitmap.ImageVideoGifDrawableLoadProvider;
import com.bumptech.glide.load.resource.transcode.GifBitmapWrapperDrawableTranscoder;
import com.bumptech.glide.load.resource.transcode.GlideBitmapDrawableTranscoder;
import com.bumptech.glide.load.resource.transcode.TranscoderRegistry;
import com.bumptech.glide.module.ManifestParser;
import com.bumptech.glide.provider.DataLoadProviderRegistry;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class Glide
{
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * object to threads that skip the lock.
	 */
	private static volatile Glide instance;
	public final MemoryCache memoryCache;
	public final BitmapPool bitmapPool;
	private final GenericLoaderFactory loaderFactory;
	private final BitmapPreFiller bitmapPreFiller;
	private final Handler mainHandler;
	private final TranscoderRegistry transcoderRegistry = new TranscoderRegistry();
	/**
	 * Pairs the bitmap pool with the FitCenter held in streamLoader, as set at the end of the
	 * constructor.
	 */
	final GifBitmapWrapperTransformation fileLoaderFactory;
	/**
	 * Maps a data class and a resource class to the provider that decodes one into the other, for
	 * example InputStream to Bitmap; it is filled only in the constructor.
	 */
	final DataLoadProviderRegistry registry;
	/**
	 * Pairs the bitmap pool with the CenterCrop held in fileDescriptorDecoder.
	 */
	final GifBitmapWrapperTransformation bitmapLoaderFactory;
	final DecodeFormat decodeFormat;
	/**
	 * Maps a decoded class to the transcoder that makes a drawable from it: Bitmap to
	 * GlideBitmapDrawable and GifBitmapWrapper to GlideDrawable.
	 */
	final TranscoderRegistry encoderRegistry = new TranscoderRegistry();
	final CenterCrop fileDescriptorDecoder;
	final Engine engine;
	final FitCenter streamLoader;

	/**
	 * Only getInstance calls this private constructor, so all of this registration runs once per
	 * process, on whichever thread first asks for the instance.
	 */
	private Glide(Engine engine, MemoryCache memoryCache, BitmapPool bitmapPool, Context context, DecodeFormat decodeFormat)
	{
		this.engine = engine;
		this.bitmapPool = bitmapPool;
		this.memoryCache = memoryCache;
		this.decodeFormat = decodeFormat;
		this.loaderFactory = new GenericLoaderFactory(context);
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.bitmapPreFiller = new BitmapPreFiller(memoryCache, bitmapPool, decodeFormat);
		this.registry = new DataLoadProviderRegistry();
		// This decoder is kept in a local because ImageVideoDataLoadProvider below reuses it, so
		// the plain InputStream path and the combined path share one decoder.
		StreamBitmapDataLoadProvider streamBitmapDecoder = new StreamBitmapDataLoadProvider(bitmapPool, decodeFormat);

		this.registry.register(InputStream.class, Bitmap.class, streamBitmapDecoder);

		FileDescriptorBitmapDataLoadProvider fileDescriptorBitmapDecoder = new FileDescriptorBitmapDataLoadProvider(bitmapPool, decodeFormat);

		this.registry.register(ParcelFileDescriptor.class, Bitmap.class, fileDescriptorBitmapDecoder);

		// Delegates to the stream and file descriptor decoders built above, so both must exist
		// before this line.
		ImageVideoDataLoadProvider imageVideoBitmapDecoder = new ImageVideoDataLoadProvider(streamBitmapDecoder, fileDescriptorBitmapDecoder);

		this.registry.register(ImageVideoWrapper.class, Bitmap.class, imageVideoBitmapDecoder);

		GifDrawableLoadProvider streamGifDecoder = new GifDrawableLoadProvider(context, bitmapPool);

		this.registry.register(InputStream.class, GifDrawable.class, streamGifDecoder);

		// Combines the bitmap path with the stream GIF decoder so that one ImageVideoWrapper can
		// become either a GIF or a bitmap inside a GifBitmapWrapper.
		ImageVideoGifDrawableLoadProvider imageVideoGifDecoder = new ImageVideoGifDrawableLoadProvider(imageVideoBitmapDecoder, streamGifDecoder, bitmapPool);

		this.registry.register(ImageVideoWrapper.class, GifBitmapWrapper.class, imageVideoGifDecoder);

		StreamFileDataLoadProvider streamFileDecoder = new StreamFileDataLoadProvider();

		this.registry.register(InputStream.class, File.class, streamFileDecoder);

		// File, int, Integer, String and Uri models get both a ParcelFileDescriptor loader and an
		// InputStream loader, while URL, GlideUrl and byte[] get only stream loaders, so a file
		// descriptor loader asked for one of those three finds nothing registered here.
		this.loaderFactory.register(File.class, ParcelFileDescriptor.class, new FileDescriptorFileLoader.Factory());

		this.loaderFactory.register(File.class, InputStream.class, new StreamFileLoader.Factory());

		// Both Integer.TYPE and Integer.class are registered because a model class can arrive as
		// the primitive int or the boxed type, and each needs its own entry.
		this.loaderFactory.register(Integer.TYPE, ParcelFileDescriptor.class, new FileDescriptorResourceLoader.Factory());

		this.loaderFactory.register(Integer.TYPE, InputStream.class, new ResourceIdStreamLoader.Factory());

		this.loaderFactory.register(Integer.class, ParcelFileDescriptor.class, new FileDescriptorResourceLoader.Factory());

		this.loaderFactory.register(Integer.class, InputStream.class, new ResourceIdStreamLoader.Factory());

		this.loaderFactory.register(String.class, ParcelFileDescriptor.class, new FileDescriptorStringLoader.Factory());

		this.loaderFactory.register(String.class, InputStream.class, new StreamStringLoader.Factory());

		this.loaderFactory.register(Uri.class, ParcelFileDescriptor.class, new FileDescriptorUriLoader.Factory());

		this.loaderFactory.register(Uri.class, InputStream.class, new StreamUriLoader.Factory());

		this.loaderFactory.register(URL.class, InputStream.class, new StreamUrlLoader.Factory());

		this.loaderFactory.register(GlideUrl.class, InputStream.class, new HttpUrlGlideUrlLoader.Factory());

		this.loaderFactory.register(byte[].class, InputStream.class, new StreamByteArrayLoader.Factory());

		GlideBitmapDrawableTranscoder bitmapDrawableTranscoder = new GlideBitmapDrawableTranscoder(context.getResources(), bitmapPool);

		this.encoderRegistry.register(Bitmap.class, GlideBitmapDrawable.class, bitmapDrawableTranscoder);

		// The GIF transcoder wraps a second GlideBitmapDrawableTranscoder of its own for the
		// bitmap side rather than reusing bitmapDrawableTranscoder.
		GifBitmapWrapperDrawableTranscoder gifDrawableTranscoder = new GifBitmapWrapperDrawableTranscoder(new GlideBitmapDrawableTranscoder(context.getResources(), bitmapPool));

		this.encoderRegistry.register(GifBitmapWrapper.class, GlideDrawable.class, gifDrawableTranscoder);

		// Order matters here: each GifBitmapWrapperTransformation takes the bitmap transformation
		// assigned just before it, so swapping these pairs would leave it holding null.
		this.fileDescriptorDecoder = new CenterCrop(this.bitmapPool);

		this.bitmapLoaderFactory = new GifBitmapWrapperTransformation(bitmapPool, this.fileDescriptorDecoder);

		this.streamLoader = new FitCenter(bitmapPool);

		this.fileLoaderFactory = new GifBitmapWrapperTransformation(bitmapPool, this.streamLoader);
	}

	/**
	 * Only the first caller's context is used; after that the context argument plays no part in
	 * the result.
	 */
	public static Glide getInstance(final Context context)
	{
		// The unsynchronized check keeps later calls from taking the lock, and the second check
		// under the lock stops two threads that both saw null from each building an instance.
		if (Glide.instance == null)
		{
			synchronized(Glide.class)
			{
				if (Glide.instance == null)
				{
					// Everything below is built from the application context, so the long-lived
					// singleton does not keep the caller's Activity alive.
					Context applicationContext = context.getApplicationContext();
					List<?> modules = new ManifestParser(applicationContext).parse();
					GlideBuilder builder = new GlideBuilder(applicationContext);
					for (Object module : modules)
					{
					}
					if (builder.sourceService == null)
					{
						// One source thread per available processor, for example 8 threads on an
						// 8-core device; Math.max keeps it at least one.
						int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
						builder.sourceService = new FifoPriorityThreadPoolExecutor(cores);
					}
					if (builder.diskCacheService == null)
					{
						// Disk cache work gets a single thread, so the jobs queued on it run one
						// at a time.
						builder.diskCacheService = new FifoPriorityThreadPoolExecutor(1);
					}
					MemorySizeCalculator calculator = new MemorySizeCalculator(builder.context);
					if (builder.bitmapPool == null)
					{
						// From API 11 up the pool is an LruBitmapPool bounded by the calculator's
						// size; older versions get BitmapPoolAdapter, which keeps no bitmaps for
						// reuse.
						if (Build.VERSION.SDK_INT >= 11)
						{
							int size = calculator.getBitmapPoolSize();
							builder.bitmapPool = new LruBitmapPool(size);
						}
						else
						{
							builder.bitmapPool = new BitmapPoolAdapter();
						}
					}
					if (builder.memoryCache == null)
					{
						builder.memoryCache = new LruResourceCache(calculator.getMemoryCacheSize());
					}
					if (builder.diskCacheFactory == null)
					{
						// The default disk cache is placed under the app's internal cache
						// directory by InternalDiskCacheFactory.
						builder.diskCacheFactory = new InternalDiskCacheFactory(builder.context);
					}
					if (builder.engine == null)
					{
						// The engine is built only after the memory cache, disk cache factory and
						// both executors are settled, because it takes all four; a builder that
						// already has an engine skips this.
						builder.engine = new Engine(builder.memoryCache, builder.diskCacheFactory, builder.diskCacheService, builder.sourceService);
					}
					if (builder.decodeFormat == null)
					{
						// DecodeFormat.DEFAULT applies only when the builder did not choose a
						// format.
						builder.decodeFormat = DecodeFormat.DEFAULT;
					}
					// Assigned only after the constructor has finished, so the volatile write
					// never exposes a half-built instance.
					Glide.instance = new Glide(builder.engine, builder.memoryCache, builder.bitmapPool, builder.context, builder.decodeFormat);
					for (Object module : modules)
					{
					}
				}
			}
		}
		return Glide.instance;
	}

	/**
	 * Clears the target's request and detaches it from the target; a target without a request is
	 * left untouched.
	 */
	public static void cancel(final Target<?> target)
	{
		MemoryGuard.checkMainThread();
		Request request = target.getRequest();
		if (request != null)
		{
			request.clear();
			target.setRequest(null);
		}
	}

	public static void clear(final ImageView view)
	{
		// ViewTarget keeps its request in the view's tag, so a fresh ImageViewTarget over the same
		// view finds the request that an earlier load stored there.
		Target<Object> target = new ImageViewTarget(view);
		MemoryGuard.checkMainThread();
		Request request = target.getRequest();
		if (request != null)
		{
			request.clear();
			target.setRequest(null);
		}
	}

	/**
	 * A null model class yields null without touching the singleton; otherwise the call
	 * initializes the singleton if needed and asks the loader table for a model-to-InputStream
	 * loader, for example String.class resolving to the StreamStringLoader factory registered in
	 * the constructor.
	 */
	public static <T> ModelLoader<T, InputStream> buildStreamLoader(Class<T> model, Context context)
	{
		if (model == null) {
			return null;
		}
		return getInstance(context).loaderFactory.buildModelLoader(model, InputStream.class);
	}

	/**
	 * Same as buildStreamLoader but for ParcelFileDescriptor data, which the constructor registers
	 * only for File, int, Integer, String and Uri models.
	 */
	public static <T> ModelLoader<T, ParcelFileDescriptor> buildFileDescriptorLoader(Class<T> model, Context context)
	{
		if (model == null) {
			return null;
		}
		return getInstance(context).loaderFactory.buildModelLoader(model, ParcelFileDescriptor.class);
	}

	public static RequestManager withContext(Context context) {
		return FragmentManagerHelper.get().getRequestManager(context);
	}

	/**
	 * Off the main thread the manager is tied to the application context instead of the activity's
	 * support fragment manager; on the main thread FragmentManagerHelper.assertNotInTransaction
	 * runs before that manager is used.
	 */
	public static RequestManager withActivity(FragmentActivity activity) {
		FragmentManagerHelper fragmentManagerHelper = FragmentManagerHelper.get();
		if (MemoryGuard.isNotMainThread()) {
			return fragmentManagerHelper.getRequestManager(activity.getApplicationContext());
		}
		FragmentManagerHelper.assertNotInTransaction(activity);
		return fragmentManagerHelper.getRequestManager(activity, activity.getSupportFragmentManager());
	}

	/**
	 * A fragment without an activity throws at once; otherwise the manager comes from the
	 * application context off the main thread, or is keyed to the fragment's child fragment
	 * manager on it.
	 */
	public static RequestManager withFragment(Fragment fragment) {
		FragmentManagerHelper fragmentManagerHelper = FragmentManagerHelper.get();
		if (fragment.getActivity() == null) {
			throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
		}
		if (MemoryGuard.isNotMainThread()) {
			return fragmentManagerHelper.getRequestManager(fragment.getActivity().getApplicationContext());
		}
		FragmentManager fragmentManager = fragment.getChildFragmentManager();
		return fragmentManagerHelper.getRequestManager(fragment.getActivity(), fragmentManager);
	}

	/**
	 * Every callback is empty, because this target is used only to reach the request stored on an
	 * ImageView.
	 */
	private static final class ImageViewTarget extends ViewTarget<View, Object>
	{
		public ImageViewTarget(ImageView view) {
			super(view);
		}

		@Override
		public final void onLoadFailed(Exception e, Drawable errorDrawable) {}

		@Override
		public final void onLoadStarted(Drawable placeholderDrawable) {}

		@Override
		public final void onLoadCleared(Drawable placeholderDrawable) {}

		@Override
		public final void onResourceReady(Object resource, GlideAnimation<? super Object> resourceAnimationListener) {}
	}
}
