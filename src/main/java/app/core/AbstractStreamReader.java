/*
 * Base for Readers that decode an InputStream through a byte buffer lent by an IOContext, with
 * valid bytes between bufferStart and bufferEnd; subclasses supply read(char[], int, int), which
 * the single-char read builds on.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

abstract class AbstractStreamReader extends Reader {
    protected final IOContext ioContext;
    protected InputStream inputStream;
    protected byte[] byteBuffer;
    protected int bufferStart;
    protected int bufferEnd;
    protected char[] charBuffer = null;

    protected AbstractStreamReader(IOContext context, InputStream stream, byte[] buffer, int start, int end) {
        this.ioContext = context;
        this.inputStream = stream;
        this.byteBuffer = buffer;
        this.bufferStart = start;
        this.bufferEnd = end;
    }

    @Override
    public void close() throws IOException {
        // Clearing the stream field before closing makes a second close do nothing.
        InputStream stream = this.inputStream;
        if (stream != null) {
            this.inputStream = null;
            this.releaseByteBuffer();
            stream.close();
        }

    }

    @Override
    public int read() throws IOException {
        // The one-char array is made on first use and reused; a bulk result under 1 is reported as
        // -1.
        if (this.charBuffer == null) {
            this.charBuffer = new char[1];
        }

        return this.read(this.charBuffer, 0, 1) < 1 ? -1 : this.charBuffer[0];
    }

    public final void releaseByteBuffer() {
        if (this.byteBuffer != null) {
            // Nulling the field before the hand-back means repeated calls return the buffer to the
            // context only once.
            byte[] buffer = this.byteBuffer;
            this.byteBuffer = null;
            this.ioContext.releaseReadIoBuffer(buffer);
        }

    }
}
