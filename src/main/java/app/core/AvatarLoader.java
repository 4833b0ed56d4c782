/*
 * Static-only loader: reads the avatar address and update time from UserSession, and has Glide
 * fetch the image, crop it to a circle and put it into the view.
 */
package app.core;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.signature.StringSignature;

/**
 * Loads the user's avatar, cut to a circle, into an image view.
 */
public final class AvatarLoader {
    /**
     * Private so the class is never instantiated.
     */
    private AvatarLoader() {
    }

    /**
     * The avatar's update time is the cache key's signature, so a new avatar under the same URL
     * is fetched again.
     */
    public static void load(Context context, ImageView imageView) {
        UserSession session = UserSession.getInstance();
        Glide.withContext(context).from(String.class).load(session.avatarUrl.get())
                .signature(new StringSignature(String.valueOf(session.avatarUpdatedAt.get())))
                .transform(new CircleCropTransformation(context))
                .into(imageView);
    }
}
