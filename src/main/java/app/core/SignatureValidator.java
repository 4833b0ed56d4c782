package app.core;

/**
 * An interface for signature verification.
 */
public interface SignatureValidator
{
    /**
     * Verifies the signature of a given string.
     *
     * @param signData  the signed data.
     * @param signature the signature to check against the data.
     * @return true if the signature was verified correctly, false otherwise.
     */
    boolean verify(String signData, String signature);
}
