package app.core;

import java.io.IOException;
import java.io.InputStream;

final class ByteStreamIntReader {
    // Reads byteCount bytes as one int, least significant byte first when littleEndian is set.
    public static int readInt(InputStream stream, int byteCount, boolean littleEndian) throws IOException {
        int result = 0;

        for(int i = 0; i < byteCount; ++i) {
            int value;
            // End of stream throws, and bytes already consumed are not put back.
            if ((value = stream.read()) == -1) {
                throw new IOException("no more bytes");
            }

            if (littleEndian) {
                result |= (value & 255) << i * 8;
            } else {
                result = value & 255 | result << 8;
            }
        }

        return result;
    }
}
