/*
 * An immutable holder of one cache signature; the constructor is private, so forContext is the
 * only way to make one.
 */
package app.core;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ApplicationVersionSignature;

/**
 * Options a request takes through apply: the signature its cached images are keyed with.
 */
public final class GlideRequestOptions {
    /**
     * Read by GlideRequest.apply, which copies it into the request's signature.
     */
    final Key signature;

    private GlideRequestOptions(Key signature) {
        this.signature = signature;
    }

    /**
     * Keys cached images to the app's version, so an image bundled with the app is decoded again
     * after an update.
     */
    public static GlideRequestOptions forContext(Context context) {
        return new GlideRequestOptions(ApplicationVersionSignature.obtain(context));
    }
}
