/*
 * Decodes an image source into a GifBitmapWrapper resource, picking the gif decoder or the bitmap
 * decoder from the image type read out of the stream's header. decode casts the source and passes
 * it to decodeInput. decodeInput buffers the stream with a byte array borrowed from the shared
 * ByteArrayPool, reads the type, rewinds, and tries the gif path before falling back to
 * decodeBitmap. Results are wrapped in DataResource, and null is returned when neither decoder
 * produces a resource. getId joins both decoders' ids and caches the result.
 */
package app.core;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.util.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link ResourceDecoder} that sniffs the content type of the data and decodes it into either a gif or a bitmap.
 */
public final class GifOrBitmapDecoder implements ResourceDecoder
{

    private static final DefaultParserFactory defaultParserFactory = new DefaultParserFactory();
    private static final DefaultDecoderFactory defaultDecoderFactory = new DefaultDecoderFactory();

    private final ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder;
    private final ResourceDecoder<InputStream, GifDrawable> gifDecoder;
    private final BitmapPool bitmapPool;
    private final DefaultParserFactory parserFactory;
    private final DefaultDecoderFactory decoderFactory;
    /**
     * Built on the first getId call and reused after that.
     */
    private String id;

    public GifOrBitmapDecoder(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder,
                              ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool)
    {
        // Supplies the shared static factory instances, so callers pass only the two decoders and
        // the pool.
        this(bitmapDecoder, gifDecoder, bitmapPool, defaultParserFactory, defaultDecoderFactory);
    }

    private GifOrBitmapDecoder(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder,
                               ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool,
                               DefaultParserFactory parserFactory, DefaultDecoderFactory decoderFactory)
    {

        this.bitmapDecoder = bitmapDecoder;
        this.gifDecoder = gifDecoder;
        this.bitmapPool = bitmapPool;
        this.parserFactory = parserFactory;
        this.decoderFactory = decoderFactory;
    }

    @Override
    public Resource decode(Object source, int width, int height) throws IOException
    {
            // The source must be an ImageVideoWrapper; any other type throws ClassCastException.
            return decodeInput((ImageVideoWrapper) source, width, height);
    }


    private DataResource decodeInput(ImageVideoWrapper input, int width, int height)
            throws IOException
    {
        // Stays null when no decoder yields a resource, which makes the method return null at the
        // end.
        GifBitmapWrapper data = null;
        ByteArrayPool byteArrayPool = ByteArrayPool.get();
        // Backs the RecyclableBufferedInputStream below; it is released in the finally block even
        // when a decoder throws, so the pool gets it back.
        byte[] bytesForStream = byteArrayPool.getBytes();
        try
        {
            if (input.getStream() != null)
            {
                RecyclableBufferedInputStream bufferedStream = new RecyclableBufferedInputStream(input.getStream(),
                        bytesForStream);
                // Read the header from the stream and rewind it.
                bufferedStream.mark(2048);
                ImageHeaderParser parser = new ImageHeaderParser(bufferedStream);
                ImageHeaderParser.ImageType type = parser.getType();
                // Rewinds to the mark so the chosen decoder reads from the first byte; this relies
                // on the parser reading no more than the 2048-byte mark limit.
                bufferedStream.reset();
                if (type == ImageHeaderParser.ImageType.GIF)
                {
                    Resource<GifDrawable> decoded = gifDecoder.decode(bufferedStream, width, height);
                    // If the gif decoder returns null, data stays null and the bitmap path at the
                    // check below runs instead.
                    if (decoded != null)
                    {
                        // The frame count decides the output: with 3 frames the GifDrawable is
                        // kept as is, with 1 frame only its first frame is wrapped as a bitmap
                        // resource.
                        GifDrawable gifData = decoded.get();
                        // animated gifs stay gifs, single-frame gifs are turned into a bitmap
                        if (gifData.getFrameCount() > 1)
                        {
                            data = new GifBitmapWrapper(null, decoded);
                        }
                        else
                        {
                            BitmapResource bitmapResource = new BitmapResource(gifData.getFirstFrame(), bitmapPool);
                            data = new GifBitmapWrapper(bitmapResource, null);
                        }
                    }
                }
                // Reached for non-gif types, and also for gifs whose decoding produced nothing.
                if (data == null)
                {
                    // Passing bufferedStream rather than input.getStream() keeps the header bytes
                    // already buffered by the parser.
                    data = decodeBitmap(new ImageVideoWrapper(bufferedStream, input.getFileDescriptor()), width, height);
                }
            }
            else
            {
                // Without a stream nothing can be sniffed, so the input goes straight to the
                // bitmap decoder, which may then use its file descriptor.
                data = decodeBitmap(input, width, height);
            }
        }
        finally
        {
            byteArrayPool.releaseBytes(bytesForStream);
        }

        return data != null ? new DataResource(data) : null;
    }

    private GifBitmapWrapper decodeBitmap(ImageVideoWrapper input, int width, int height) throws
            IOException
    {
        Resource<Bitmap> bitmapResource = bitmapDecoder.decode(input, width, height);
        // A null bitmap resource propagates as null rather than as an empty wrapper.
        return bitmapResource != null ? new GifBitmapWrapper(bitmapResource, null) : null;
    }

    @Override
    public String getId()
    {
        if (id == null)
        {
            // The gif decoder's id comes first, so ids "A" and "B" give "AB".
            id = gifDecoder.getId() + bitmapDecoder.getId();
        }
        return id;
    }

    static final class DefaultDecoderFactory
    {

    }

    static final class DefaultParserFactory
    {

    }
}
