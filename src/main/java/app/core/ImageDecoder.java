package app.core;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.platform.PlatformDecoder;

import java.io.InputStream;

/**
 * Decodes an {@link EncodedImage} to a {@link CloseableImage} in memory.
 *
 */
public final class ImageDecoder {

    public final AnimatedImageFactory bitmapPool;
    private final Bitmap.Config config;
    private final PlatformDecoder decoder;

    /**
     * Construct an ImageDecoder
     */
    public ImageDecoder(AnimatedImageFactory bitmapPool, PlatformDecoder decoder, Bitmap.Config config) {
        this.bitmapPool = bitmapPool;
        this.config = config;
        this.decoder = decoder;
    }

    /**
     * Decode the image, as an animated image if the stream is animated and static decoding is not forced
     *
     * @param source       container for the encoded image
     * @param decodeConfig config info
     * @return the decoded image, or null if the source has no stream
     */
    public CloseableImage decode(EncodedImage source, ImageDecodeOptions decodeConfig) {

        InputStream is = source.getInputStream();
        if (is == null) {
            return null;
        }

        try {
            // True when static decoding is forced or the stream is not animated. Only then is a
            // static bitmap decoded. The stream is used only for this check, since decodeBitmap
            // reads from source.
            final boolean maybeAnimated = decodeConfig.forceStaticImage || !GifChecker.isAnimated(is);
            if (maybeAnimated) {
                return decodeBitmap(source);
            } else {
                return bitmapPool.create();
            }
        } finally {
            // Closed on every path, including when a decode throws.
            IoUtils.closeQuietly(is);
        }
    }

    public CloseableStaticBitmap decodeBitmap(EncodedImage source) {
        final CloseableReference<Bitmap> bitmapResource = decoder.decodeFromEncodedImage(source, config, null);
        try {
            return new CloseableStaticBitmap(bitmapResource, ImmutableQualityInfo.FULL_QUALITY, source.getRotationAngle());
        } finally {
            // Closed after the image is built, and also when construction throws.
            bitmapResource.close();
        }
    }

    /**
     * Decodes with the given sample size. The caller supplies the quality instead of full quality.
     */
    public CloseableStaticBitmap decodeSampled(EncodedImage source, int sampleSize, QualityInfo qualityInfo) {

        // The platform decoder reads the sample size from the encoded image.
        source.setSampleSize(sampleSize);
        final CloseableReference<Bitmap> bitmapReference = decoder.decodeFromEncodedImage(source, config, null);
        try {
            return new CloseableStaticBitmap(bitmapReference, qualityInfo, source.getRotationAngle());
        } finally {
            bitmapReference.close();
        }
    }
}
