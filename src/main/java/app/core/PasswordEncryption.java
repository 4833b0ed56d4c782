/*
 * Decrypts stored values with AES/CBC/PKCS5Padding. init must run first: it loads or creates the
 * key material in the KeyValueStore, a random key without a password, or a salt with a password,
 * and builds the key. decrypt splits "iv:cipher" and reverses the encryption. Both methods catch
 * every exception: init returns false, decrypt returns null.
 */
package app.core;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The store's AES encoding: a value is kept as "iv:cipher" (both Base64) of AES/CBC/PKCS5Padding.
 * With a password the key is derived from it (PBKDF2) and a salt kept in the store; without one
 * the key itself is generated once and kept in the store.
 */
public final class PasswordEncryption implements ValueCipher {
    /**
     * Store keys under which the salt and the generated key are kept.
     */
    static final String KEY_SALT = "passwordEncryption.salt";
    static final String KEY_SECRET = "passwordEncryption.key";

    private final KeyValueStore storage;
    private final String password;
    private SecretKey key;

    public PasswordEncryption(KeyValueStore storage, String password) {
        this.storage = storage;
        this.password = password;
    }

    @Override
    public boolean init() {
        try {
            // Without a password, a random 128-bit key is generated once, saved as Base64, and
            // reused on every later run.
            if (password == null) {
                String stored = storage.load(KEY_SECRET);
                if (stored == null) {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(128);
                    stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
                    storage.save(KEY_SECRET, stored);
                }
                key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            } else {
                String salt = storage.load(KEY_SALT);
                // The salt is made once and kept, so the same password derives the same key on
                // each run; without the saved salt, earlier values could not be decrypted.
                if (salt == null) {
                    byte[] bytes = new byte[16];
                    new SecureRandom().nextBytes(bytes);
                    salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    storage.save(KEY_SALT, salt);
                }
                // PBKDF2 with 1000 iterations derives a 128-bit key from the password and salt.
                PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 1000, 128);
                key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
            }
            return true;
        } catch (Exception e) {
            Logger.forTag("PasswordEncryption").warn("init failed", e);
            // On failure key stays unset, and decrypt then fails and returns null.
            return false;
        }
    }

    @Override
    public byte[] decrypt(String cipherText) {
        try {
            // Base64 has no ':', so the first ':' separates the IV from the cipher text. Text
            // without a ':' makes parts[1] throw, which is caught.
            String[] parts = cipherText.split(":");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.decode(parts[0], Base64.NO_WRAP)));
            return cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP));
        } catch (Exception e) {
            Logger.forTag("PasswordEncryption").warn("decrypt failed", e);
            return null;
        }
    }
}
