package app.core;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

/**
 * Loads Integer models as InputStreams through a Uri-to-InputStream loader.
 */
public final class ResourceIdStreamLoader extends StreamModelLoader<InputStream> implements ModelLoaderMarker<Integer> {

    public static final class Factory implements ModelLoaderFactory<Integer, InputStream> {
        @Override
        public final ModelLoader<Integer, InputStream> build(Context context, ModelLoaderRegistry registry) {
            // The Uri loader comes from the registry when the factory builds, so this loader uses
            // whatever Uri loader is registered at that point.
            return new ResourceIdStreamLoader(context, registry.getModelLoader(Uri.class, InputStream.class));
        }
    }

    public ResourceIdStreamLoader(Context context, ModelLoader<Uri, InputStream> uriLoader) {
        super(context, uriLoader);
    }
}
