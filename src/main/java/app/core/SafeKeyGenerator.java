/*
 * Derives a disk cache file name from a Glide key by feeding the key's bytes into a fresh SHA-256
 * digest and printing the result as hex, so every key maps to a fixed-length name.
 */
package app.core;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a {@link Key} into a name that is safe as a disk cache file name: the hex SHA-256 of the
 * key's disk cache bytes.
 */
final class SafeKeyGenerator
{
    final String getSafeKey(final Key key)
    {
        try
        {
            // A new digest is made on every call, so concurrent callers never share one digest's
            // state.
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            key.updateDiskCacheKey(messageDigest);
            return Util.sha256BytesToHex(messageDigest.digest());
        }
        catch (final UnsupportedEncodingException | NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
