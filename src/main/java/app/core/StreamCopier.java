/*
 * Copies an input stream to an output stream through a 16384-byte buffer borrowed from a
 * BufferPool and returns the total number of bytes written.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier {
    private final int bufferSize = 16384;
    private final BufferPool pool;

    public StreamCopier(BufferPool bufferPool) {
        this.pool = bufferPool;
    }

    public final long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        long j = 0;
        byte[] bArr = this.pool.get(this.bufferSize);
        try {
            while (true) {
                int read = inputStream.read(bArr, 0, this.bufferSize);
                if (read != -1) {
                    outputStream.write(bArr, 0, read);
                    j += (long) read;
                } else {
                    return j;
                }
            }
        } finally {
            // The buffer is returned in finally, so it goes back to the pool even when reading or
            // writing throws.
            this.pool.put(bArr);
        }
    }
}
