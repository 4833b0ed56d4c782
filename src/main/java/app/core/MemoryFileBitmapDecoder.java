/*
 * Decodes images by copying their encoded bytes from a pooled buffer into a MemoryFile and
 * decoding from that file's descriptor. Both overrides feed decodeToBitmap. It calls
 * copyToMemoryFile, which closes the buffer reference, then gets the descriptor through a
 * reflected method cached in a static field. It decodes with the factory that useFallbackDecoder
 * picks and then closes the MemoryFile. Failures are passed to AdvertisingIdStore.track and
 * rethrown unchecked.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.MemoryFile;

import com.facebook.common.internal.ByteStreams;
import com.facebook.common.internal.Closeables;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.streams.LimitedInputStream;
import com.facebook.common.webp.WebpSupportStatus;
import com.facebook.imagepipeline.nativecode.DalvikPurgeableDecoder;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

public final class MemoryFileBitmapDecoder extends DalvikPurgeableDecoder
{
    private final boolean useFallbackDecoder;

    public MemoryFileBitmapDecoder(boolean useFallbackDecoder) 
    {
        this.useFallbackDecoder = useFallbackDecoder;
    }

    @Override
    protected Bitmap decodeByteArrayAsPurgeable(CloseableReference<PooledByteBuffer> elem, BitmapFactory.Options options)
    {
        // The whole buffer is decoded, with nothing appended.
        final int length = elem.get().size();

        return decodeToBitmap(elem, length, null, options);
    }

    @Override
    protected Bitmap decodeJPEGByteArrayAsPurgeable(CloseableReference<PooledByteBuffer> elem, int length, BitmapFactory.Options options)
    {
        // endsWithEOI and EOI are inherited. When the data lacks the JPEG end-of-image marker, EOI
        // is appended so the decoder sees a complete image.
        byte[] prefix = endsWithEOI(elem, length)
                ? null : EOI;

        return decodeToBitmap(elem, length, prefix, options);
    }

    /**
     * Writes length bytes at offset 0 and puts prefixBytes, if given, right after them. For
     * example, length 1000 with a 2-byte array makes a 1002-byte file with the array at offsets
     * 1000-1001.
     */
    private static MemoryFile copyToMemoryFile(CloseableReference<PooledByteBuffer> elem, int length, byte[] prefixBytes) throws IOException
    {
        int memoryFileSize = length + ((prefixBytes == null) ? 0 : prefixBytes.length);
        MemoryFile memoryFile = new MemoryFile(null, memoryFileSize);
        // keep the contents from being purged while they are decoded
        memoryFile.allowPurging(false);

        PooledByteBufferInputStream pooledIs = null;
        LimitedInputStream is = null;
        OutputStream os = null;
        try
        {
            // The limit stops copying at length bytes even if the buffer holds more.
            pooledIs = new PooledByteBufferInputStream(elem.get());
            is = new LimitedInputStream(pooledIs, length);
            os = memoryFile.getOutputStream();

            ByteStreams.copy(is, os);

            if (prefixBytes != null)
                memoryFile.writeBytes(prefixBytes, 0, length, prefixBytes.length);
        } finally
        {
            // elem is closed on success and on failure alike, so callers must not reuse it.
            // close(os, true) swallows an IOException raised while closing.
            CloseableReference.closeSafely(elem);
            Closeables.closeQuietly(pooledIs);
            Closeables.closeQuietly(is);
            Closeables.close(os, true);
        }

        return memoryFile;
    }

    /**
     * Looked up once, then shared across all instances.
     */
    private static Method fileDescriptorMethod;

    private synchronized Method getFileDescriptorMethod()
    {
        if (fileDescriptorMethod == null)
        {
        	try 
        	{
				fileDescriptorMethod = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
			} 
        	catch (Exception e) 
			{
        		AdvertisingIdStore.track("MemoryFileBitmapDecoder", e);
        		throw new RuntimeException(e);
			}
        }

        return fileDescriptorMethod;
    }
    
    private FileDescriptor getDescriptor(MemoryFile memoryFile)
    {
		try 
		{
			// Reflection errors are tracked and rethrown as RuntimeException.
			return (FileDescriptor)  getFileDescriptorMethod().invoke (memoryFile);
		} 
		catch (Exception e) 
		{
			AdvertisingIdStore.track("MemoryFileBitmapDecoder", e);
			throw new RuntimeException(e);
		}
    }

    /**
     * A null bitmap becomes a NullPointerException, so callers get either a bitmap or an
     * exception. The MemoryFile is closed only after decoding finishes.
     */
    private Bitmap decodeToBitmap(CloseableReference<PooledByteBuffer> elem, int length,
                                  byte[] prefixBytes, BitmapFactory.Options options) 
    {

        MemoryFile memoryFile = null;
        try 
        {
            memoryFile = copyToMemoryFile(elem, length, prefixBytes);
            final FileDescriptor fd = getDescriptor(memoryFile);
            
            // The fallback path decodes through the WebP bitmap factory rather than BitmapFactory.
            Bitmap retval = useFallbackDecoder ? 
            		WebpSupportStatus.sWebpBitmapFactory.decodeFileDescriptor(fd, null, options) : 
            			BitmapFactoryInstrumentation.decodeFileDescriptor(fd, null, options);
            
            if (retval == null)
            	throw new NullPointerException("BitmapFactory returned null");
            else
            	return retval;
            
        } 
        catch (IOException e) 
        {
        	AdvertisingIdStore.track("MemoryFileBitmapDecoder", e);
        	throw new RuntimeException(e);
        } 
        finally 
        {
            if (memoryFile != null)
                memoryFile.close();
        }
    }
}
