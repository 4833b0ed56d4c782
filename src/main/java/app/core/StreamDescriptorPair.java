/*
 * Holds an input stream and a ParcelFileDescriptor together in final fields; the constructor
 * accepts either as null.
 */
package app.core;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class StreamDescriptorPair {
    public final ParcelFileDescriptor descriptor;
    public final InputStream stream;

    public StreamDescriptorPair(InputStream inputStream, ParcelFileDescriptor parcelFileDescriptor) {
        this.stream = inputStream;
        this.descriptor = parcelFileDescriptor;
    }
}
