/*
 * Call init and check its result before decrypt, because init is what prepares the key.
 */
package app.core;

/**
 * Turns a stored entry's cipher text back into the bytes of its value; init prepares the key and
 * answers false when it can't.
 */
public interface ValueCipher {
    boolean init();

    byte[] decrypt(String cipherText);
}
