/*
 * Buffers the whole stream in memory, then lets Glide's GIF header parser count its frames.
 */
package app.core;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Tells whether a stream holds an animated GIF: a GIF with more than one frame. */
final class GifChecker {

    private GifChecker() {
    }

    static boolean isAnimated(InputStream is) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        try {
            int read;
            // Reads to the end in 16 KB chunks; the stream is left open for its owner to close.
            while ((read = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A read failure counts as not animated, as does data the parser rejects with a status
            // other than STATUS_OK, such as an image that is not a GIF.
            return false;
        }
        GifHeader header = new GifHeaderParser().setData(bytes.toByteArray()).parseHeader();
        return header.getStatus() == GifDecoder.STATUS_OK && header.getNumFrames() > 1;
    }
}
