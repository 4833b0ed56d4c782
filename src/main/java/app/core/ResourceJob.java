/*
 * Runs one decode for a key and hands its result to the waiting callbacks on the main thread.
 * startJob submits a DecodeJob to the source executor, and the worker reports back through
 * onResourceReady or onException, which store the outcome and post a message to a main-looper
 * handler. MainThreadCallback then wraps the resource, tells the JobListener and calls each
 * callback not in ignoredCallbacks, or recycles the resource when the job was cancelled.
 * addCallback, which must run on the main thread, either queues a callback or answers it at once
 * when the outcome is already known.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class ResourceJob implements DecodeJob.Callback
{
    private static final JobFactory DEFAULT_FACTORY = new JobFactory();
    /**
     * One handler is shared by all jobs: message.obj carries the job, what 1 means a resource is
     * ready and what 2 means an exception.
     */
    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper(), new MainThreadCallback((byte)0));
    /**
     * Callbacks to notify once the job has a resource or an exception.
     */
    public final List<ResourceCallback> callbacks = new ArrayList<ResourceCallback>();
    /**
     * Set only in handleMessage on the main thread, which is the same thread addCallback must run
     * on, so both read these flags without locking.
     */
    public boolean hasResource;
    public boolean hasException;
    /**
     * {@link ResourceCallback}s that are skipped when the result is delivered.
     */
    public Set<ResourceCallback> ignoredCallbacks;
    public boolean isCancelled;
    public final JobListener listener;
    /**
     * A future for the submitted DecodeJob.
     */
    public volatile Future<?> future;
    public DecodeJob decodeJob;
    final ExecutorService diskCacheExecutor;
    public final Key key;
    private final JobFactory jobFactory;
    private final ExecutorService sourceExecutor;
    private final boolean useUnlimitedSourcePool;
    private EngineResource<?> engineResource;
    private Resource<?> resource;
    private Exception exception;

    private ResourceJob(final EngineKey key, final ExecutorService diskCacheExecutor,
        final ExecutorService sourceExecutor, final boolean useUnlimitedSourcePool, final JobListener listener, final JobFactory jobFactory)
    {
        this.key = key;
        this.diskCacheExecutor = diskCacheExecutor;
        this.sourceExecutor = sourceExecutor;
        this.useUnlimitedSourcePool = useUnlimitedSourcePool;
        this.listener = listener;
        this.jobFactory = jobFactory;
    }

    public ResourceJob(final EngineKey key, final ExecutorService diskCacheExecutor,
        final ExecutorService sourceExecutor, final boolean useUnlimitedSourcePool, final JobListener listener)
    {
        this(key, diskCacheExecutor, sourceExecutor, useUnlimitedSourcePool, listener, DEFAULT_FACTORY);
    }

    @Override
    public final void startJob(final DecodeJob decodeJob)
    {
        // The Future goes into the volatile field so that threads other than the submitting one
        // see it once it is set.
        this.future = this.sourceExecutor.submit(decodeJob);
    }

    /**
     * Delivers the result at once if the job has already finished, otherwise queues the callback.
     * Must be called on the main thread.
     */
    public final void addCallback(final LoadRequest resourceCallback)
    {
        MemoryGuard.checkMainThread();
        // Because the flags are set on this same thread, a callback added after completion gets
        // the stored result at once instead of waiting in a list that will never be walked again.
        if (this.hasResource)
        {
            resourceCallback.onResourceReady(this.engineResource);
        }
        else if (this.hasException)
        {
            resourceCallback.onException(this.exception);
        }
        else
        {
            this.callbacks.add(resourceCallback);
        }
    }

    @Override
    public final void onResourceReady(final Resource<?> resource)
    {
        // Runs on the worker thread; the result is stored before the message is posted, so it is
        // in place when the main thread handles the message.
        this.resource = resource;
        mainThreadHandler.obtainMessage(1, this).sendToTarget();
    }

    @Override
    public final void onException(final Exception e)
    {
        this.exception = e;
        mainThreadHandler.obtainMessage(2, this).sendToTarget();
    }

    static final class JobFactory
    {
    }

    private static final class MainThreadCallback implements Handler.Callback
    {
        private MainThreadCallback()
        {
        }

        MainThreadCallback(final byte unused)
        {
            this();
        }

        @Override
        public final boolean handleMessage(final Message message)
        {
            final int MSG_COMPLETE = 1;
            final int MSG_EXCEPTION = 2;

            if (MSG_COMPLETE == message.what || MSG_EXCEPTION == message.what)
            {
                final ResourceJob job = (ResourceJob) message.obj;
                if (MSG_COMPLETE == message.what)
                {
                    // Nothing will use the resource of a cancelled job, so it is recycled at once
                    // and neither the listener nor any callback hears about it.
                    if (job.isCancelled)
                    {
                        job.resource.recycle();
                    }
                    else
                    {
                        if (job.callbacks.isEmpty())
                        {
                            // A live job reaching completion with no callbacks is treated as a
                            // broken state rather than silently dropped.
                            throw new IllegalStateException("Received a resource without any callbacks to notify");
                        }
                        job.engineResource = new EngineResource<>(job.resource, job.useUnlimitedSourcePool);
                        job.hasResource = true;

                        // Hold one reference for the duration of the callbacks below.
                        job.engineResource.acquire();

                        job.listener.onEngineJobComplete(job.key, job.engineResource);

                        for (final ResourceCallback cb : job.callbacks)
                        {
                            if (!(job.ignoredCallbacks != null && job.ignoredCallbacks.contains(cb)))
                            {
                                // Each notified callback gets its own reference; for example, with
                                // three callbacks and one ignored, the count goes 1 from the hold
                                // above, then 3, then 2 after the release, one reference per
                                // callback that received the resource.
                                job.engineResource.acquire();
                                cb.onResourceReady(job.engineResource);
                            }
                        }
                        // Drop the reference taken above.
                        job.engineResource.release();
                    }
                }
                else
                {
                    // An exception for a cancelled job is dropped without telling the listener or
                    // any callback.
                    if (!job.isCancelled)
                    {
                        if (job.callbacks.isEmpty())
                        {
                            throw new IllegalStateException("Received an exception without any callbacks to notify");
                        }

                        job.hasException = true;
                        // The listener is told that the key finished, with null in place of a
                        // resource.
                        job.listener.onEngineJobComplete(job.key, null);

                        for (final ResourceCallback cb : job.callbacks)
                        {
                            if (!(job.ignoredCallbacks != null && job.ignoredCallbacks.contains(cb)))
                            {
                                cb.onException(job.exception);
                            }
                        }
                    }
                }

                // Returning true marks the message handled; other what values return false, which
                // lets the Handler fall back to its own handleMessage.
                return true;
            }

            return false;
        }
    }
}
