/*
 * Lends per-operation buffers from a shared BufferRecycler and checks they come back. Each alloc
 * method records the array it hands out and refuses a second call until the matching release,
 * which accepts only that same array before giving it back to the recycler and clearing the
 * record. It also carries the source object, a managed flag and the encoding set by its user.
 */
package app.core;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.util.BufferRecycler;
import com.fasterxml.jackson.core.util.TextBuffer;

import java.io.Closeable;

public final class IOContext {
    protected final BufferRecycler bufferRecycler;
    protected final Object sourceRef;
    protected final boolean managedResource;
    protected JsonEncoding encoding;
    /**
     * Each buffer field holds the array currently lent out, or null when none is; both the alloc
     * and release checks rely on this.
     */
    protected byte[] readBuffer = null;
    protected byte[] writeBuffer = null;
    protected byte[] scratchBytes = null;
    protected char[] tokenBuffer = null;
    protected char[] concatBuffer = null;
    protected char[] nameCopyBuffer = null;

    public IOContext(BufferRecycler recycler, Closeable source, boolean managed) {
        this.bufferRecycler = recycler;
        // The source and the managed flag are only stored here and reported by their getters.
        this.sourceRef = source;
        this.managedResource = managed;
    }

    public final void setEncoding(JsonEncoding encoding) {
        this.encoding = encoding;
    }

    public final Object getSourceRef() {
        return this.sourceRef;
    }

    public final JsonEncoding getEncoding() {
        return this.encoding;
    }

    public final boolean isManagedResource() {
        return this.managedResource;
    }

    /**
     * Each call builds a new TextBuffer on the shared recycler, and this context does not track
     * it.
     */
    public final TextBuffer createTextBuffer() {
        return new TextBuffer(this.bufferRecycler);
    }

    public final byte[] allocReadIoBuffer() {
        // Allocating again before releasing throws IllegalStateException; after
        // releaseReadIoBuffer the same context can lend a buffer again.
        if (this.readBuffer != null) {
            throw new IllegalStateException("Trying to call same allocXxx() method second time");
        } else {
            this.readBuffer = this.bufferRecycler.allocByteBuffer(BufferRecycler.ByteBufferType.READ_IO_BUFFER);
            return this.readBuffer;
        }
    }

    public final byte[] allocWriteEncodingBuffer() {
        if (this.writeBuffer != null) {
            throw new IllegalStateException("Trying to call same allocXxx() method second time");
        } else {
            this.writeBuffer = this.bufferRecycler.allocByteBuffer(BufferRecycler.ByteBufferType.WRITE_ENCODING_BUFFER);
            return this.writeBuffer;
        }
    }


    public final char[] allocTokenBuffer() {
        if (this.tokenBuffer != null) {
            throw new IllegalStateException("Trying to call same allocXxx() method second time");
        } else {
            // A minimum size of 0 leaves the length to the recycler's default for this buffer
            // type.
            this.tokenBuffer = this.bufferRecycler.allocCharBuffer(BufferRecycler.CharBufferType.TOKEN_BUFFER, 0);
            return this.tokenBuffer;
        }
    }

    public final char[] allocConcatBuffer() {
        if (this.concatBuffer != null) {
            throw new IllegalStateException("Trying to call same allocXxx() method second time");
        } else {
            this.concatBuffer = this.bufferRecycler.allocCharBuffer(BufferRecycler.CharBufferType.CONCAT_BUFFER, 0);
            return this.concatBuffer;
        }
    }

    public final void releaseReadIoBuffer(byte[] buffer) {
        // Null is ignored and ownership is checked by identity, so an array with equal contents
        // still throws IllegalArgumentException; the field is cleared before the recycler gets the
        // array.
        if (buffer != null) {
            if (buffer != this.readBuffer) {
                throw new IllegalArgumentException("Trying to release buffer not owned by the context");
            }

            this.readBuffer = null;
            this.bufferRecycler.releaseByteBuffer(BufferRecycler.ByteBufferType.READ_IO_BUFFER, buffer);
        }

    }

    public final void releaseWriteEncodingBuffer(byte[] buffer) {
        if (buffer != null) {
            if (buffer != this.writeBuffer) {
                throw new IllegalArgumentException("Trying to release buffer not owned by the context");
            }

            this.writeBuffer = null;
            this.bufferRecycler.releaseByteBuffer(BufferRecycler.ByteBufferType.WRITE_ENCODING_BUFFER, buffer);
        }

    }

    /**
     * Token, concat and name-copy releases follow the same rule: null is ignored and any array but
     * the one on record throws.
     */
    public final void releaseTokenBuffer(char[] buffer) {
        if (buffer != null) {
            if (buffer != this.tokenBuffer) {
                throw new IllegalArgumentException("Trying to release buffer not owned by the context");
            }

            this.tokenBuffer = null;
            this.bufferRecycler.releaseCharBuffer(BufferRecycler.CharBufferType.TOKEN_BUFFER, buffer);
        }

    }

    public final void releaseConcatBuffer(char[] buffer) {
        if (buffer != null) {
            if (buffer != this.concatBuffer) {
                throw new IllegalArgumentException("Trying to release buffer not owned by the context");
            }

            this.concatBuffer = null;
            this.bufferRecycler.releaseCharBuffer(BufferRecycler.CharBufferType.CONCAT_BUFFER, buffer);
        }

    }

    public final void releaseNameCopyBuffer(char[] buffer) {
        if (buffer != null) {
            if (buffer != this.nameCopyBuffer) {
                throw new IllegalArgumentException("Trying to release buffer not owned by the context");
            }

            this.nameCopyBuffer = null;
            this.bufferRecycler.releaseCharBuffer(BufferRecycler.CharBufferType.NAME_COPY_BUFFER, buffer);
        }

    }

}
