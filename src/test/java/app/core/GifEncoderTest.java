/*
 * Encodes two frames into memory and checks the output twice: the raw GIF header and trailer
 * bytes, then the images read back by the JDK's ImageIO GIF reader. The encoder accepts frames
 * only between start and finish, fixes the canvas to the first frame's size and crops later frames
 * to it. Colours are compared with a tolerance because GIF stores a palette, so exact RGB values
 * need not survive.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** GifEncoder writes a GIF that a decoder reads back frame by frame, colours and all. */
@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {

    private static Bitmap frame(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void framesComeBackFromADecoder() throws Exception {
        GifEncoder encoder = new GifEncoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Before start there is no output stream, and the frame is refused with false.
        assertFalse(encoder.addFrame(frame(40, 30, Color.RED)));
        assertTrue(encoder.start(out));
        assertTrue(encoder.addFrame(frame(40, 30, Color.RED)));
        // a frame of another size is cut to the first frame's size
        Bitmap stripes = frame(60, 50, Color.BLUE);
        for (int x = 0; x < 60; x++) {
            for (int y = 25; y < 50; y++) {
                stripes.setPixel(x, y, Color.GREEN);
            }
        }
        assertTrue(encoder.addFrame(stripes));
        assertTrue(encoder.finish());
        // After finish the encoder refuses further frames.
        assertFalse(encoder.addFrame(frame(40, 30, Color.RED)));

        byte[] gif = out.toByteArray();
        assertEquals("GIF89a", new String(gif, 0, 6, StandardCharsets.US_ASCII));
        // Bytes 6 to 9 are the GIF logical screen width and height, little-endian: 40 is 0x28 0x00
        // and 30 is 0x1e 0x00.
        assertEquals(40, (gif[6] & 0xff) | (gif[7] & 0xff) << 8);
        assertEquals(30, (gif[8] & 0xff) | (gif[9] & 0xff) << 8);
        // 0x3b is the GIF trailer byte that ends the stream.
        assertEquals(0x3b, gif[gif.length - 1]);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(gif))) {
            reader.setInput(in);
            // true lets the reader scan the whole stream to count images; two means no frame was
            // dropped or added.
            assertEquals(2, reader.getNumImages(true));
            BufferedImage first = reader.read(0);
            assertEquals(40, first.getWidth());
            assertEquals(30, first.getHeight());
            assertNear(Color.RED, first.getRGB(0, 0));
            assertNear(Color.RED, first.getRGB(39, 29));
            BufferedImage second = reader.read(1);
            // (20, 24) lies in the last blue row and (20, 25) in the first green row of the
            // cropped stripes frame.
            assertNear(Color.BLUE, second.getRGB(20, 24));
            assertNear(Color.GREEN, second.getRGB(20, 25));
            assertNear(Color.GREEN, second.getRGB(39, 29));
        }
    }

    /**
     * Compares red, green and blue only, each within 15 either way, and ignores alpha; actual is
     * an ImageIO ARGB int split by shifts, while expected goes through Android's Color helpers.
     */
    private static void assertNear(int expected, int actual) {
        int[] e = {Color.red(expected), Color.green(expected), Color.blue(expected)};
        int[] a = {(actual >> 16) & 0xff, (actual >> 8) & 0xff, actual & 0xff};
        for (int i = 0; i < 3; i++) {
            assertTrue(Arrays.toString(a) + " is not " + Arrays.toString(e), Math.abs(e[i] - a[i]) < 16);
        }
    }
}
