/*
 * Returns a file's MD5 digest as 32 lowercase hex characters. The whole file is first read into
 * memory by readFileBytes. A missing file, a short read or any other exception yields an empty
 * string instead of an error.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public abstract class Md5Utils {

    public static String computeMd5(String fileName) {
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return "";
            }

            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = readFileBytes(file);
            int length = (int) file.length();
            digest.update(bytes, 0, length);
            byte[] md5 = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : md5) {
                // Masking makes the byte unsigned, so -1 becomes 255 and prints as "ff" rather
                // than a negative value.
                String s = Integer.toHexString(b & 0xFF);
                // Bytes below 16 print as one digit, so 0x0a becomes "a" and is padded to "0a".
                while (s.length() < 2) {
                    s = "0" + s;
                }
                hexString.append(s);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] readFileBytes(File file) throws IOException {
        InputStream ios = new FileInputStream(file);
        // The buffer is sized from the file length cast to int, so the whole file must fit in one
        // array.
        byte[] buffer = new byte[(int) file.length()];

        int read = 0;
        int offset = 0;
        // The loop reads until the buffer is full or read returns -1 at end of stream.
        while (offset < buffer.length
                && (read = ios.read(buffer, offset, buffer.length - offset)) >= 0) {
            offset += read;
        }

        // A short read closes the stream quietly and throws; computeMd5 catches the exception and
        // returns an empty string.
        if (offset < buffer.length) {
            try {
                ios.close();
            } catch (Exception e) {
            }

            throw new IOException("Could not completely read file "
                    + file.getName());
        }

        ios.close();
        return buffer;
    }
}
