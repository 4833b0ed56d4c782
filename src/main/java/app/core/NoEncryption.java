/*
 * Decodes stored Base64 text back into bytes. init always succeeds because no key is needed.
 */
package app.core;

import android.util.Base64;

/**
 * The store's plain encoding: each value is kept as Base64 text of its bytes.
 */
public final class NoEncryption implements ValueCipher {
    @Override
    public boolean init() {
        return true;
    }

    @Override
    public byte[] decrypt(String cipherText) {
        return Base64.decode(cipherText, Base64.DEFAULT);
    }
}
