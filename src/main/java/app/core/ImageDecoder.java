package app.core;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Decodes an {@link EncodedImage} to a {@link DecodedImage} in memory.
 *
 */
public final class ImageDecoder {

    public final AnimatedImageFactory bitmapPool;
    private final Bitmap.Config config;
    private final BitmapResourceDecoder decoder;

    /**
     * Construct an ImageDecoder
     */
    public ImageDecoder(AnimatedImageFactory bitmapPool, BitmapResourceDecoder decoder, Bitmap.Config config) {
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
    public DecodedImage decode(EncodedImage source, DecodeOptions decodeConfig) {

        InputStream is = source.getInputStream();
        if (is == null) {
            return null;
        }

        try {
            // True when static decoding is forced or the stream is not animated. Only then is a
            // static bitmap decoded. The stream is used only for this check, since decodeBitmap
            // reads from source.
            final boolean maybeAnimated = decodeConfig.forceStatic || !GifChecker.isAnimated(is);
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

    public StaticBitmapImage decodeBitmap(EncodedImage source) {
        final ResourceReference<Bitmap> bitmapResource = decoder.decode(source, config);
        try {
            return new StaticBitmapImage(bitmapResource, QualityInfoDefaults.FULL_QUALITY, source.rotation);
        } finally {
            // Closed after the image is built, and also when construction throws.
            bitmapResource.close();
        }
    }

    /**
     * Decodes with the given sample size. The caller supplies the quality instead of full quality.
     */
    public StaticBitmapImage decodeSampled(EncodedImage source, int sampleSize, QualityInfo qualityInfo) {

        final ResourceReference<Bitmap> bitmapReference = decoder.decodeSized(source, config, sampleSize);
        try {
            return new StaticBitmapImage(bitmapReference, qualityInfo, source.rotation);
        } finally {
            bitmapReference.close();
        }
    }
}
