/*
 * Builds and starts one Glide load that decodes a model to a Bitmap and puts it in an ImageView.
 * The constructor takes the model, request manager and signature from an earlier GlideRequest.
 * signature and listener may then be replaced in any order. into assembles the loaders, decoder,
 * transcoder and a transformation chosen by scale type, and hands them to the RequestManager,
 * which returns the Target.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.model.ImageVideoModelLoader;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.provider.FixedLoadProvider;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;

import java.io.InputStream;

/**
 * Loads the model of a GlideRequest into an ImageView as a Bitmap, GIFs as their first frame.
 */
public class BitmapRequestBuilder<ModelType, TranscodeType> {
    private final RequestManager requestManager;
    private final ModelType model;
    /**
     * The two loaders are joined in into, so a model can be read either as a stream or as a file
     * descriptor.
     */
    private final ModelLoader<ModelType, InputStream> streamModelLoader;
    private final ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader;
    /**
     * The default when neither the options nor signature() give one. Glide makes the signature
     * part of the cache key, so a different one stops earlier cached results for the same model
     * from being reused.
     */
    private Key signature = EmptySignature.obtain();
    /**
     * Null until listener() is called; passed to the request as it is.
     */
    private RequestListener<ModelType, TranscodeType> listener;

    /**
     * Takes the model of the request given and the options that were applied to it.
     */
    public BitmapRequestBuilder(GlideRequest<ModelType> other, ModelLoader<ModelType, InputStream> streamModelLoader,
            ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader, GlideRequestOptions optionsApplier) {
        this.requestManager = other.requestManager;
        this.model = other.model;
        this.streamModelLoader = streamModelLoader;
        this.fileDescriptorModelLoader = fileDescriptorModelLoader;
        // A null optionsApplier keeps the empty signature.
        if (optionsApplier != null) {
            this.signature = optionsApplier.signature;
        }
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> signature(Key signature) {
        // Replaces any signature taken from the options; the last call wins.
        this.signature = signature;
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> listener(final LoadListener<?, TranscodeType> loadListener) {
        // Each call wraps a new adapter, so a second call replaces the first listener. The
        // booleans go back to Glide unchanged, and in Glide a true result means the listener
        // handled the event and the target is not updated.
        this.listener = new RequestListener<ModelType, TranscodeType>() {
            @Override
            public boolean onException(Exception e, ModelType model, Target<TranscodeType> target, boolean isFirstResource) {
                return loadListener.onLoadFailed(e);
            }

            @Override
            public boolean onResourceReady(TranscodeType resource, ModelType model, Target<TranscodeType> target,
                    boolean isFromMemoryCache, boolean isFirstResource) {
                return loadListener.onLoaded(resource);
            }
        };
        return this;
    }

    /**
     * Without a transformation of its own, the view's scale type picks a centre crop, a fit or
     * none.
     */
    @SuppressWarnings("unchecked")
    public Target<TranscodeType> into(ImageView view) {
        Glide glide = this.requestManager.imageService;
        Transformation<Bitmap> transformation;
        // Example: CENTER_CROP takes the service's fileDescriptorDecoder and FIT_START its
        // streamLoader. CENTER, FIT_XY and MATRIX fall to the default, which leaves the bitmap as
        // decoded.
        switch (view.getScaleType()) {
            case CENTER_CROP:
                transformation = glide.fileDescriptorDecoder;
                break;
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
                transformation = glide.streamLoader;
                break;
            default:
                transformation = UnitTransformation.get();
        }
        // The bitmap is handed on as it is decoded.
        ResourceTranscoder<Bitmap, TranscodeType> transcoder = (ResourceTranscoder<Bitmap, TranscodeType>) UnitTranscoder.<Bitmap>get();
        // ImageVideoModelLoader pairs both loaders, and the registry supplies the decoder from
        // that pair to Bitmap.
        FixedLoadProvider<ModelType, ImageVideoWrapper, Bitmap, TranscodeType> loadProvider = new FixedLoadProvider<>(
                new ImageVideoModelLoader<>(this.streamModelLoader, this.fileDescriptorModelLoader), transcoder,
                glide.registry.get(ImageVideoWrapper.class, Bitmap.class));
        Target<TranscodeType> target = new BitmapTarget(view);
        // Bitmap.class is cast to TranscodeType's class. Like the unit transcoder above, this
        // matches only when TranscodeType is Bitmap.
        return this.requestManager.into(target, loadProvider, this.model, this.signature, transformation,
                (Class<TranscodeType>) (Class<?>) Bitmap.class, this.listener);
    }
}
