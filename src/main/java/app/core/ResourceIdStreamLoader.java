/*
 * Registers Integer resource IDs as a Glide model that loads to an InputStream. The nested factory
 * asks the registry for the existing Uri-to-InputStream loader and wraps it, so ResourceLoader
 * turns each ID into a resource Uri and hands it to that loader. Teardown has nothing to release.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public final class ResourceIdStreamLoader extends ResourceLoader<InputStream> implements StreamModelLoader<Integer> {

    public static final class Factory implements ModelLoaderFactory<Integer, InputStream> {
        @Override
        public final ModelLoader<Integer, InputStream> build(Context context, GenericLoaderFactory registry) {
            // The Uri loader is fetched from the registry on each build, so the stream comes from
            // whatever Uri loader is registered then.
            return new ResourceIdStreamLoader(context, registry.buildModelLoader(Uri.class, InputStream.class));
        }

        @Override
        public final void teardown() {
        }
    }

    public ResourceIdStreamLoader(Context context, ModelLoader<Uri, InputStream> uriLoader) {
        super(context, uriLoader);
    }
}
