package app.core;

import android.graphics.drawable.Drawable;

/**
 * Base target whose lifecycle and load callbacks do nothing. It only stores the request so that
 * getRequest can return it.
 */
public abstract class AbstractTarget<Z> implements Target<Z> {
    private Request3 request;

    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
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
    public void setRequest(Request3 request3) {
        this.request = request3;
    }

    @Override
    public Request3 getRequest() {
        return this.request;
    }

    /**
     * Final, so subclasses cannot react to destroy.
     */
    @Override
    public final void onDestroy() {
    }
}
