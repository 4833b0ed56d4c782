package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.MemoryFile;

import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

public final class MemoryFileBitmapDecoder extends BaseBitmapDecoder
{
    private final boolean useFallbackDecoder;

    public MemoryFileBitmapDecoder(boolean useFallbackDecoder) 
    {
        this.useFallbackDecoder = useFallbackDecoder;
    }

    @Override
    protected Bitmap decodeBuffer(PooledReference<PooledByteBuffer> elem, BitmapFactory.Options options)
    {
        final int length = elem.get().size();

        return decodeToBitmap(elem, length, null, options);
    }

    @Override
    protected Bitmap decodeBufferSubset(PooledReference<PooledByteBuffer> elem, int length, BitmapFactory.Options options)
    {
        // The stored prefix bytes are appended after the data only when the subset cannot be
        // decoded as it is.
        byte[] prefix = canDecodeWithoutPrefix(elem, length)
                ? null : prefixBytes;

        return decodeToBitmap(elem, length, prefix, options);
    }

    private static MemoryFile copyToMemoryFile(PooledReference<PooledByteBuffer> elem, int length, byte[] prefixBytes) throws IOException
    {
        // The file holds the data plus the optional prefix, e.g. 1000 bytes plus a 2-byte prefix
        // gives 1002.
        int memoryFileSize = length + ((prefixBytes == null) ? 0 : prefixBytes.length);
        MemoryFile memoryFile = new MemoryFile(null, memoryFileSize);
        // keep the contents from being purged while they are decoded
        memoryFile.allowPurging(false);

        PooledBufferInputStream pooledIs = null;
        LengthLimitedStream is = null;
        OutputStream os = null;
        try
        {
            pooledIs = new PooledBufferInputStream(elem.get());
            is = new LengthLimitedStream(pooledIs, length);
            os = memoryFile.getOutputStream();

            StreamCopier.copy(is, os);

            if (prefixBytes != null)
                memoryFile.writeBytes(prefixBytes, 0, length, prefixBytes.length);
        } finally
        {
            // The pooled reference is always closed here, even on failure, so callers must not use
            // or close elem afterwards.
            PooledReference.close(elem);
            IoUtils.closeQuietly(pooledIs);
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }

        return memoryFile;
    }

    private static Method fileDescriptorMethod;

    /**
     * The reflective lookup is cached once, under the lock; any failure is rethrown unchecked.
     */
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
			return (FileDescriptor)  getFileDescriptorMethod().invoke (memoryFile);
		} 
		catch (Exception e) 
		{
			AdvertisingIdStore.track("MemoryFileBitmapDecoder", e);
			throw new RuntimeException(e);
		}
    }

    private Bitmap decodeToBitmap(PooledReference<PooledByteBuffer> elem, int length,
                                  byte[] prefixBytes, BitmapFactory.Options options) 
    {

        MemoryFile memoryFile = null;
        try 
        {
            memoryFile = copyToMemoryFile(elem, length, prefixBytes);
            final FileDescriptor fd = getDescriptor(memoryFile);
            
            // The fallback path takes a bitmap from the pool holder rather than decoding the file.
            Bitmap retval = useFallbackDecoder ? 
            		BitmapPoolHolder.INSTANCE.createBitmap() : 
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
            // The memory file is closed only after decoding, since the descriptor is read from it.
            if (memoryFile != null)
                memoryFile.close();
        }
    }
}
