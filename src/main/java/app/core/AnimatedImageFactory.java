/*
 * One-method factory; each create call yields a closeable pipeline image.
 */
package app.core;

import com.facebook.imagepipeline.image.CloseableImage;

/** Makes the image that {@link ImageDecoder} returns for an animated source. */
public interface AnimatedImageFactory {

    CloseableImage create();
}
