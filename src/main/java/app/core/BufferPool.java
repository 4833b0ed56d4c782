/*
 * get may return a longer array, so callers keep their own length.
 */
package app.core;

/**
 * Lends byte buffers: get gives one of at least the size asked for, put takes it back.
 */
public interface BufferPool {
    byte[] get(int size);

    void put(byte[] buffer);
}
