/*
 * NO_WRAP adds no line breaks. length must not exceed bytes.length.
 */
package app.core;

import android.util.Base64;

/**
 * Base64 text of the first length bytes, on one line.
 */
public final class ByteEncoder {
    public static String encode(byte[] bytes, int length) {
        return Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP);
    }
}
