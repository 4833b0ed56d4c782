/*
 * Serializable abstract type whose subclasses open an InputStream or a Reader, either of which may
 * throw IOException.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;

public abstract class StreamSource implements Serializable {
    public abstract InputStream openStream() throws IOException;

    public abstract Reader openReader() throws IOException;
}
