package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class GifEncoder -
 * <p>
 * Encodes multiple frames into a GIF image sequence.
 */
public final class GifEncoder {

	private int width, height;

    public int delay = 0;

	/**
	 * Always 8 once computePalette has run.
	 */
	private int colorDepth; // number of bit planes
	private byte[] pixels;
	private byte[] indexedPixels;
	private byte[] colorTable;

	/** frame size already taken from the first frame? */
	private boolean sizeSet;

	private int sampleFactor = 10;

	/** no frames received yet */
	private boolean firstFrame = true;

	/** loop count for the NETSCAPE extension, -1 = no loop extension written */
	private int repeat = -1;

	private boolean closeStream = false;

	/**
	 * One flag per palette entry (at most 256), marking the entries the current frame uses.
	 * findClosestColor only considers these.
	 */
	private boolean[] usedEntry = new boolean[256];

	/**
	 * GIF size field: 2^(7+1) = 256 entries, matching the 768 bytes that writePalette always
	 * writes.
	 */
	private int paletteDepth = 7;

	/**
	 * Analyzes image colors and creates color map.
	 */
	private void computePalette() {
		final int len = pixels.length;
		final int numPixels = len / 3;
		indexedPixels = new byte[numPixels];
		final ColorQuantizer nq = new ColorQuantizer(pixels, len, sampleFactor);
		// initialize quantizer
		nq.initialize();
		// learn the color palette
		nq.learn();
		// convert map
		nq.convertMap();
		colorTable = nq.getColorMap();
		// The quantizer sees pixels as B,G,R triples, so its map is in that order. Swapping the
		// first and third bytes gives the R,G,B order a GIF table needs. Each entry's used flag is
		// also cleared here.
		for (int i = 0; i < colorTable.length; i += 3) {
			final byte temp = colorTable[i];
			colorTable[i] = colorTable[i + 2];
			colorTable[i + 2] = temp;
			usedEntry[i/3] = false;
		}
		// map image pixels to new palette
		int k = 0;
		for (int i = 0; i < numPixels; i++) {
			int b = (pixels[k++] & 0xff) , g = (pixels[k++] & 0xff), r = (pixels[k++] & 0xff);
			final int index = nq.map(b, g, r);
			usedEntry[index] = true;
			indexedPixels[i] = (byte) index;
		}
		// Frame bytes are released here. The next addFrame builds them again.
		pixels = null;
		colorDepth = 8;
		paletteDepth =7;
		// get closest match to transparent color if specified
		if (transparentColor != null) {
			transparentIndex = findClosestColor(transparentColor);
		} else if (transparent) {
			// Color.TRANSPARENT has RGB 0,0,0, so this picks the used entry nearest to black.
			transparentIndex = findClosestColor(Color.TRANSPARENT);
		}
	}

	private int findClosestColor(int color) {
		if (colorTable == null) {
			return -1;
		}
		final int r = Color.red(color);
		final int g = Color.green(color);
		final int b = Color.blue(color);
		int minpos = 0;
		// 256^3 = 16,777,216 is above the largest possible distance, 3*255^2 = 195,075, so the
		// first used entry always replaces it.
		int dmin = 256 * 256 * 256;
		final int len = colorTable.length;
		// The two reads advance i by 2 and the end of the loop by 1, so i moves 3 per entry. i/3
		// is taken at the blue byte, e.g. i=5 gives entry 1.
		for (int i = 0; i < len;) {
			final int dr = r - (colorTable[i++] & 0xff);
			final int dg = g - (colorTable[i++] & 0xff);
			final int db = b - (colorTable[i] & 0xff);
			final int d = dr * dr + dg * dg + db * db;
			final int index = i/3;
			if (usedEntry[index] && (d < dmin)) {
				dmin = d;
				minpos = i / 3;
			}
			i++;
		}
		// 0 when no entry is marked used.
		return minpos;
	}

	private boolean transparent;
	private int transparentIndex;

	private Integer transparentColor = null ;

	private OutputStream out;

	/**
	 * Writes color table
	 */
	private void writePalette() throws IOException {
		out.write(colorTable, 0, colorTable.length);
		// Pads with zeros to 256 entries, because the size field always declares 256.
		final int n = (3 * 256) - colorTable.length;
		for (int i = 0; i < n; i++) {
			out.write(0);
		}
	}

    private int disposeCode = -1;

    private Bitmap image;

    private boolean started = false;

    /**
     * Adds the next frame. Returns false if encoding was not started or a write failed.
     */
    public boolean addFrame(Bitmap frameImage) {
        // Frames are rejected before a successful start() and after finish().
        if ((frameImage == null) || !started) {
            return false;
        }
        boolean ok = true;
        try {
            if (!sizeSet) {
                // use first frame's size
                int w = frameImage.getWidth();
                int h = frameImage.getHeight();
                // Only the first frame fixes the GIF size. A zero or negative size falls back to
                // 320x240.
                if( !started || firstFrame ) {
                    width = w;
                    height = h;
                    if (width <= 0)
                        width = 320;
                    if (height <= 0)
                        height = 240;
                    sizeSet = true;
                }
            }

            image = frameImage;

            // extract image pixels into byte array "pixels"
            int w = image.getWidth();
            int h = image.getHeight();
            // A frame of another size is drawn at the top left of a new GIF-sized bitmap. Larger
            // frames are cropped, and smaller ones are padded with transparent pixels.
            if (w != width || h != height) {
                // draw the frame onto a bitmap of the GIF size
                Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                new Canvas(temp).drawBitmap(image, 0.0F, 0.0F, null);
                image = temp;
                w = width;
                h = height;
            }
            final int[] pixelArray = new int[w * h];
            image.getPixels(pixelArray, 0, w, 0, 0, w, h);
            pixels = new byte[pixelArray.length * 3];
            int i = 0;
            transparent = false;
            int transCount = 0;
            for (final int pixel : pixelArray) {
                // Only pixels whose ARGB is all zero count as transparent. For 10,000 pixels, more
                // than 400 of them mark the frame transparent.
                if (pixel == 0) {
                    transCount++;
                }
                pixels[i++] = (byte) (pixel & 0xFF);
                pixels[i++] = (byte) ((pixel >> 8) & 0xFF);
                pixels[i++] = (byte) ((pixel >> 16) & 0xFF);
            }
            // more than 4% fully transparent pixels marks the frame as transparent
            transparent = (double) (transCount * 100) / pixelArray.length > 4.0;

            computePalette(); // build color table & map pixels
            // Header blocks are written only with the first frame. Sizes are 16-bit little endian,
            // so only the low 16 bits are kept.
            if (firstFrame) {
                // logical screen descriptor
                out.write(width & 0xff);
                out.write((width >> 8) & 0xff);
                out.write(height & 0xff);
                out.write((height >> 8) & 0xff);
                out.write(0x80 | // 1 : global color table flag = 1 (gct used)
                        0x70 | // 2-4 : color resolution = 7
                        0x00 | // 5 : gct sort flag = 0
                        paletteDepth); // 6-8 : gct size
                out.write(0); // background color index
                out.write(0); // pixel aspect ratio - assume 1:1
                writePalette(); // global color table
                // With a negative repeat no NETSCAPE loop block is written.
                if (repeat >= 0) {
                    // use NS app extension to indicate reps
                    out.write(0x21); // extension introducer
                    out.write(0xff); // app extension label
                    out.write(11); // block size
                    writeString("NETSCAPE2.0"); // app id + auth code
                    out.write(3); // sub-block size
                    out.write(1); // loop sub-block id
                    out.write(repeat & 0xff); // loop count (extra iterations, 0=repeat forever)
                    out.write((repeat >> 8) & 0xff);
                    out.write(0); // block terminator
                }
            }

            // graphic control extension
            out.write(0x21); // extension introducer
            out.write(0xf9); // GCE label
            out.write(4); // data block size
            int transp, disp;
            // Transparency brings disposal 2 unless disposeCode overrides it.
            if (transparentColor == null && !transparent) {
                transp = 0;
                disp = 0;
            } else {
                transp = 1;
                disp = 2;
            }
            if (disposeCode >= 0) {
                disp = disposeCode & 7;
            }
            // Moves disposal into bits 2-4, e.g. 2 becomes 0x08.
            disp <<= 2;
            // packed fields
            out.write(0 | // 1:3 reserved
                    disp | // 4:6 disposal
                    0 | // 7 user input - 0 = none
                    transp); // 8 transparency flag
            out.write(delay & 0xff); // delay x 1/100 sec
            out.write((delay >> 8) & 0xff);
            // Written even when the flag is 0. The value comes from the last computePalette, or is
            // 0 after finish.
            out.write(transparentIndex); // transparent color index
            out.write(0); // block terminator

            // image descriptor
            out.write(0x2c); // image separator
            out.write(0); // image position x,y = 0,0
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(width & 0xff); // image size
            out.write((width >> 8) & 0xff);
            out.write(height & 0xff);
            out.write((height >> 8) & 0xff);
            // packed fields
            if (firstFrame) {
                // no LCT - GCT is used for first (or only) frame
                out.write(0);
            } else {
                // specify normal LCT
                out.write(0x80 |// 1 local color table 1=yes
                        0 |// 2 interlace y/n
                        0 |// 3 sorted table
                        0 |// 4-5 reserved
                        paletteDepth); // 6-8 size of color table
            }
            // Every frame is quantized on its own, so later frames carry their own table.
            if (!firstFrame) {
                writePalette(); // local color table
            }

            // encode and write pixel data
            final LzwEncoder encoder = new LzwEncoder(width, height, indexedPixels, colorDepth);
            final OutputStream stream = out;
            // The LZW minimum code size byte must come before the compressed data.
            stream.write(encoder.initCodeSize);
            encoder.remaining = encoder.imageWidth * encoder.imageHeight;
            encoder.currentPixel = 0;
            encoder.compress(encoder.initCodeSize + 1, stream);
            stream.write(0); // block terminator
            // Cleared only after a frame is fully written.
            firstFrame = false;
        } catch (IOException e) {
	        // Only IOException is turned into false. Other exceptions propagate.
	        ok = false;
        }

        return ok;
    }

    public boolean finish() {
        if (!started) {
	        return false;
        }
	    boolean ok = true;
	    // Cleared before writing, so later addFrame and finish calls return false even if the
	    // trailer fails.
	    started = false;
	    try {
            out.write(0x3b); // gif trailer
            out.flush();
	        // The caller keeps the stream unless closeStream is set.
	        if (closeStream) {
		        out.close();
	        }
        } catch (IOException e) {
            ok = false;
        }

        // reset for subsequent use
        transparentIndex = 0;
        out = null;
        image = null;
        pixels = null;
        indexedPixels = null;
        colorTable = null;
        closeStream = false;
        firstFrame = true;
        sizeSet = false;

        return ok;
    }

    /**
     * Initiates writing of the gif data to the specified stream.
     *
     * @param os OutputStream to work with.
     * @return false if initial write failed.
     */
    public boolean start(OutputStream os) {
        if (os == null)
            return false;
	    boolean ok = true;
	    closeStream = false;
        out = os;
        try {
	        // GIF89a is required for the graphic control and application extensions written later.
	        for (int i = 0; i < "GIF89a".length(); i++) {
		        out.write((byte) "GIF89a".charAt(i));
	        }
        } catch (IOException e) {
            ok = false;
        }
        // started is true only if the header was written.
        return started = ok;
    }

    /**
     * Writes string to the stream
     *
     * @param value
     *            String
     * @throws IOException
     *             if an I/O error occurs.
     */
    private void writeString(String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            // Each char is cut to its low 8 bits, which suits ASCII ids.
            out.write((byte) value.charAt(i));
        }
    }
}
