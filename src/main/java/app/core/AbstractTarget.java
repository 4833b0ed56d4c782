/*
 * Gives Glide targets a base whose lifecycle and load callbacks do nothing, so subclasses override
 * only what they need; the request that Glide passes to setRequest is stored and returned
 * unchanged by getRequest.
 */
package app.core;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

public abstract class AbstractTarget<Z> implements Target<Z> {
    private Request request;

    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void onLoadFailed(Exception e, Drawable drawable) {
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public Request getRequest() {
        return this.request;
    }

    /**
     * Declared final, so no subclass can react to destroy.
     */
    @Override
    public final void onDestroy() {
    }
}
