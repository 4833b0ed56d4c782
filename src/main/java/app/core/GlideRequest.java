/*
 * A fluent builder: load, apply, signature and transform set fields and return this, and into
 * turns them into a load through the RequestManager. into picks a transformation, joins the stream
 * and file descriptor loaders into one ImageVideoModelLoader, and pairs it with the registries'
 * decoding and conversion steps in a FixedLoadProvider.
 */
package app.core;

import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.model.ImageVideoModelLoader;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperTransformation;
import com.bumptech.glide.provider.FixedLoadProvider;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;

import java.io.InputStream;

/**
 * Loads one model into an ImageView as a drawable, a still image or an animated GIF. Its loaders
 * and options are public so that a BitmapRequestBuilder can be made from it.
 */
public class GlideRequest<ModelType> {
    public final ModelLoader<ModelType, InputStream> streamModelLoader;
    public final ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader;
    /**
     * The options applied to this request, or null.
     */
    public GlideRequestOptions optionsApplier;
    final RequestManager requestManager;
    ModelType model;
    /**
     * Until apply or signature runs, the empty signature adds nothing to the cache key.
     */
    private Key signature = EmptySignature.obtain();
    /**
     * Null until transform runs; into then picks one from the view's scale type.
     */
    private Transformation<GifBitmapWrapper> transformation;

    GlideRequest(RequestManager requestManager, ModelLoader<ModelType, InputStream> streamModelLoader,
            ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader) {
        this.requestManager = requestManager;
        this.streamModelLoader = streamModelLoader;
        this.fileDescriptorModelLoader = fileDescriptorModelLoader;
    }

    public GlideRequest<ModelType> apply(GlideRequestOptions options) {
        this.optionsApplier = options;
        // Overwrites any signature set earlier, so a signature call that should win must come
        // after apply.
        this.signature = options.signature;
        return this;
    }

    public GlideRequest<ModelType> load(ModelType model) {
        this.model = model;
        return this;
    }

    public GlideRequest<ModelType> signature(Key signature) {
        this.signature = signature;
        return this;
    }

    public GlideRequest<ModelType> transform(BitmapTransformation transformation) {
        // Wraps the bitmap transformation so it applies to GifBitmapWrapper results, using the
        // loader's shared bitmap pool.
        this.transformation = new GifBitmapWrapperTransformation(this.requestManager.imageService.bitmapPool, transformation);
        return this;
    }

    /**
     * Without a transformation of its own, the view's scale type picks a centre crop, a fit or
     * none.
     */
    public Target<GlideDrawable> into(ImageView view) {
        Glide glide = this.requestManager.imageService;
        Transformation<GifBitmapWrapper> transformation = this.transformation;
        if (transformation == null) {
            switch (view.getScaleType()) {
                case CENTER_CROP:
                    transformation = glide.bitmapLoaderFactory;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    transformation = glide.fileLoaderFactory;
                    break;
                default:
                    // Other scale types, such as CENTER or MATRIX, get a transformation that
                    // leaves the image as it was decoded.
                    transformation = UnitTransformation.get();
            }
        }
        // The first registry result turns a GifBitmapWrapper into the GlideDrawable the target
        // gets; the second decodes the joined stream or file descriptor data into a
        // GifBitmapWrapper.
        FixedLoadProvider<ModelType, ImageVideoWrapper, GifBitmapWrapper, GlideDrawable> loadProvider = new FixedLoadProvider<>(
                new ImageVideoModelLoader<>(this.streamModelLoader, this.fileDescriptorModelLoader),
                glide.encoderRegistry.get(GifBitmapWrapper.class, GlideDrawable.class),
                glide.registry.get(ImageVideoWrapper.class, GifBitmapWrapper.class));
        @SuppressWarnings("unchecked")
        Target<GlideDrawable> target = new AnimatedDrawableTarget(view);
        // Passes the model as last set by load, the signature as it stands after any apply and
        // signature calls, and GlideDrawable as the result class.
        return this.requestManager.into(target, loadProvider, this.model, this.signature, transformation, GlideDrawable.class, null);
    }
}
