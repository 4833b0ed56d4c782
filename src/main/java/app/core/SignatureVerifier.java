package app.core;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies SHA1withRSA signatures against a Base64-encoded public key.
 */
public final class SignatureVerifier implements SignatureValidator
{
    private final PublicKey publicKey;

    /**
     * Constructs a new {@link SignatureVerifier} instance using the given Base64-encoded key.
     */
    public SignatureVerifier(final String base64PublicKey)
    {
        // The key is parsed once. A malformed key makes construction throw
        // IllegalArgumentException, and missing RSA support throws RuntimeException.
        this.publicKey = SignatureVerifier.parsePublicKey(base64PublicKey);
    }

    @Override
    public final boolean verify(final String signData, final String signature)
    {
        // TextUtils.isEmpty also covers null, so null or empty data is rejected before the key is
        // used.
        if (TextUtils.isEmpty(signData))
        {
            return false;
        }

        if (TextUtils.isEmpty(signature))
        {
            return false;
        }

        if (this.checkSignature(signData, signature))
        {
            return true;
        }

        return false;
    }

    /**
     * Checks whether a given signature is a valid signature for the signed data.
     *
     * @param signedData data to validate
     * @param signature  Base64-encoded signature for the data
     * @return {@code true} if the signature is a valid signature for the data, otherwise {@code false}
     */
    private boolean checkSignature(final String signedData, final String signature)
    {
        // convert a base64-encoded signature to a byte array
        byte[] signatureBytes;
        try
        {
            // Bad Base64 in the signature counts as a failed check, not an exception.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        }
        catch (final IllegalArgumentException ex)
        {
            return false;
        }

        // create a signature object and initialize it with the public key
        Signature sig;
        try
        {
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(this.publicKey);
            // getBytes() uses the platform default charset, so the signer must have signed those
            // same bytes.
            sig.update(signedData.getBytes());

            // verify the signature
            return sig.verify(signatureBytes);
        }
        catch (final NoSuchAlgorithmException e)
        {

        }
        catch (final InvalidKeyException e)
        {

        }
        catch (final SignatureException e)
        {

        }
        // Any crypto exception in the block above falls through to false.
        return false;
    }

    /**
     * Parses a Base64-encoded X.509 RSA public key.
     *
     * @param base64PublicKey Base64-encoded key
     * @return Parsed key instance
     */
    private static PublicKey parsePublicKey(final String base64PublicKey)
    {
        try
        {
            // Bad Base64 here throws IllegalArgumentException out of the constructor unchanged.
            final byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (final NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
        catch (final InvalidKeySpecException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
