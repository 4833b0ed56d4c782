/*
 * Serves the bytes of a buffer slice from start up to end first, then reads from the wrapped
 * stream. When the slice runs out the buffer is handed back to the IOContext, if one was given,
 * and the field is nulled; from then on each call passes straight to the delegate. Mark, reset and
 * markSupported act only after that switch.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public final class ByteSliceInputStream extends InputStream {
    final InputStream delegate;
    byte[] buffer;
    int position;
    final int limit;
    protected final IOContext ioContext;

    public ByteSliceInputStream(IOContext context, InputStream stream, byte[] buffer, int start, int end) {
        this.ioContext = context;
        this.delegate = stream;
        this.buffer = buffer;
        this.position = start;
        this.limit = end;
    }

    @Override
    public final int available() throws IOException {
        // While the slice is held this counts only its remaining bytes, not what the delegate has.
        return this.buffer != null ? this.limit - this.position : this.delegate.available();
    }

    @Override
    public final void close() throws IOException {
        // The slice buffer is released at most once here, then the delegate is closed.
        if (this.buffer != null) {
            byte[] released = this.buffer;
            this.buffer = null;
            if (this.ioContext != null) {
                this.ioContext.releaseReadIoBuffer(released);
            }
        }

        this.delegate.close();
    }

    @Override
    public final void mark(int readLimit) {
        if (this.buffer == null) {
            this.delegate.mark(readLimit);
        }

    }

    @Override
    public final boolean markSupported() {
        return this.buffer == null && this.delegate.markSupported();
    }

    @Override
    public final int read() throws IOException {
        int value;
        if (this.buffer != null) {
            // Masking with 255 turns the signed byte into 0 to 255, so a data byte is never
            // confused with -1, the end marker.
            value = this.buffer[this.position++] & 255;
            if (this.position >= this.limit && this.buffer != null) {
                byte[] released = this.buffer;
                this.buffer = null;
                if (this.ioContext != null) {
                    this.ioContext.releaseReadIoBuffer(released);
                }
            }

            return value;
        } else {
            value = this.delegate.read();
            return value;
        }
    }

    @Override
    public final int read(byte[] target) throws IOException {
        return this.read(target, 0, target.length);
    }

    @Override
    public final int read(byte[] target, int offset, int count) throws IOException {
        if (this.buffer != null) {
            // A call is served from the slice or the delegate, never both: at position 5, limit 8
            // and count 10 this copies 3 bytes, returns 3 and releases the buffer, so the next
            // call reads the delegate.
            int remaining = this.limit - this.position;
            if (count > remaining) {
                count = remaining;
            }

            System.arraycopy(this.buffer, this.position, target, offset, count);
            this.position += count;
            if (this.position >= this.limit && this.buffer != null) {
                byte[] released = this.buffer;
                this.buffer = null;
                if (this.ioContext != null) {
                    this.ioContext.releaseReadIoBuffer(released);
                }
            }

            return count;
        } else {
            return this.delegate.read(target, offset, count);
        }
    }

    @Override
    public final void reset() throws IOException {
        if (this.buffer == null) {
            this.delegate.reset();
        }

    }

    @Override
    public final long skip(long count) throws IOException {
        long skipped = 0L;
        if (this.buffer != null) {
            int remaining;
            // With more left than asked only the position moves; otherwise the rest of the slice
            // counts as skipped, so 3 left and count 10 releases the buffer, asks the delegate to
            // skip 7 and returns 3 plus its result.
            if ((long)(remaining = this.limit - this.position) > count) {
                this.position += (int)count;
                return count;
            }

            byte[] released = this.buffer;
            this.buffer = null;
            if (this.ioContext != null) {
                this.ioContext.releaseReadIoBuffer(released);
            }

            count -= skipped = (long)remaining;
        }

        return count > 0L ? skipped + this.delegate.skip(count) : skipped;
    }
}
