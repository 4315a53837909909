/*
 * Checks that a signature matches signed text under a public key. verifySignature rejects empty
 * input and decodes the key with decodePublicKey, then hands off to verify for the check itself. A
 * malformed key spec comes out as IOException, and a missing algorithm as RuntimeException. A
 * badly encoded signature, an unusable key or a signature error gives false.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {

    /**
     * Expects Base64 text of X.509-encoded RSA key bytes; an invalid key spec becomes IOException,
     * but malformed Base64 is not caught here.
     */
    public static final PublicKey decodePublicKey(String base64Key) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(base64Key, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e2) {
            throw new IOException(e2);
        }
    }

    public static final boolean verifySignature(String publicKey, String signedData, String signature) throws IOException {
        // A null or empty argument returns false before anything is decoded.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey)
                || TextUtils.isEmpty(signature)) {
            return false;
        }

        PublicKey key = decodePublicKey(publicKey);
        return verify(key, signedData, signature);
    }

    public static final boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Android's Base64 throws IllegalArgumentException on bad input, which is treated as a
            // mismatch.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature signer = Signature.getInstance("");
            signer.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the signed text must encode to the
            // same bytes that were signed.
            signer.update(signedData.getBytes());
            boolean verified = signer.verify(signatureBytes);
            if (verified == false) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e2) {
            throw new RuntimeException(e2);
        } catch (InvalidKeyException e3) {
            return false;
        } catch (SignatureException e4) {
            return false;
        }
    }
}
