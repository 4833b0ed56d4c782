/*
 * Ties image loads to a Glide Lifecycle. The manager registers itself as a listener at
 * construction and tracks every request it starts in a RequestTracker. On start, stop and destroy
 * it resumes, pauses or clears all of them. into swaps a target's old request for a new
 * GenericRequest and runs it.
 */
package app.core;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.provider.LoadProvider;
import com.bumptech.glide.request.GenericRequest;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.NoAnimation;
import com.bumptech.glide.request.target.Target;

/**
 * Starts image loads through Glide's engine and registries, and pauses, resumes and clears them
 * with the lifecycle it listens to.
 */
public class RequestManager implements LifecycleListener {
    public final Context context;
    final Glide imageService;
    private final Lifecycle lifecycle;
    private final RequestTracker requestTracker = new RequestTracker();

    RequestManager(Context context, Lifecycle lifecycle) {
        // Keeping the application context keeps requests from holding on to the context passed in.
        this.context = context.getApplicationContext();
        this.imageService = Glide.getInstance(context);
        this.lifecycle = lifecycle;
        // Registering in the constructor means the manager follows the lifecycle from creation on.
        lifecycle.addListener(this);
    }

    /**
     * A request for models of this class, through the stream and file descriptor loaders Glide
     * has registered for it.
     */
    public <T> GlideRequest<T> from(Class<T> modelClass) {
        return new GlideRequest<>(this, Glide.buildStreamLoader(modelClass, this.context), Glide.buildFileDescriptorLoader(modelClass, this.context));
    }

    /**
     * Clears the request the target had and starts the new one; its result goes to the target.
     */
    <A, T, Z, R> Target<R> into(Target<R> target, LoadProvider<A, T, Z, R> loadProvider, A model, Key signature,
            Transformation<Z> transformation, Class<R> transcodeClass, RequestListener<? super A, R> listener) {
        MemoryGuard.checkMainThread();
        Request previous = target.getRequest();
        // A target holds one request at a time. The old request is cleared, dropped from the
        // tracker and recycled before the new one is attached.
        if (previous != null) {
            previous.clear();
            requestTracker.removeRequest(previous);
            previous.recycle();
        }
        // The positional settings are normal priority and size multiplier 1. There are no
        // placeholder, error or fallback drawables and no coordinator. Memory caching is on, there
        // is no animation, and -1, -1 means the target's own size. Only transformed results are
        // cached on disk.
        Request request = GenericRequest.obtain(loadProvider, model, signature, this.context, Priority.NORMAL, target,
                1f, null, 0, null, 0, null, 0, listener, null, this.imageService.engine, transformation, transcodeClass,
                true, NoAnimation.<R>getFactory(), -1, -1, DiskCacheStrategy.RESULT);
        target.setRequest(request);
        // The target listens to the lifecycle itself as well, so it hears start, stop and destroy.
        this.lifecycle.addListener(target);
        // If the tracker is paused, the request waits for onStart instead of beginning now.
        this.requestTracker.runRequest(request);
        return target;
    }

    @Override
    public void onStart() {
        this.requestTracker.resumeRequests();
    }

    @Override
    public void onStop() {
        this.requestTracker.pauseRequests();
    }

    @Override
    public void onDestroy() {
        this.requestTracker.clearRequests();
    }
}
