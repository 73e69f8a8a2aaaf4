/*
 * Makes, writes and reads DSA keys for signing licenses. generateKeyPair builds a 1024-bit pair
 * from a shared random source. saveKey writes a key's standard encoding with no framing. The two
 * readers read that encoding back: PKCS#8 for private keys and X.509 for public keys.
 */
package com.zalvazo.clm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyManager {

    /**
     * Created on the first generateKeyPair call and reused by later calls.
     */
    private static SecureRandom random = null;

    public static KeyPair generateKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        if (random == null) {
            random = SecureRandom.getInstance("SHA1PRNG");
        }
        generator.initialize(1024, random);
        return generator.generateKeyPair();
    }

    /**
     * Writes only the raw encoded bytes, with no length or header, so a reader must take the whole
     * stream as one key.
     */
    public static void saveKey(Key key, OutputStream out)
            throws IOException, GeneralSecurityException {
        out.write(key.getEncoded());
    }

    /**
     * Reads to end of stream and then closes the stream, so callers cannot reuse a key stream
     * after any read method.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;

        while ((len = in.read(buf)) != -1) {
            bytes.write(buf, 0, len);
        }

        in.close();
        return bytes.toByteArray();
    }

    /**
     * Expects the PKCS#8 bytes that saveKey writes for a DSA private key; other bytes fail with a
     * GeneralSecurityException subtype.
     */
    public static PrivateKey readPrivateKey(InputStream in)
            throws IOException, GeneralSecurityException {
        byte[] bytes = readAll(in);
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(bytes);
        return KeyFactory.getInstance("DSA").generatePrivate(spec);
    }

    /**
     * Expects X.509 SubjectPublicKeyInfo bytes, the form saveKey writes for a DSA public key.
     */
    public static PublicKey readPublicKey(InputStream in)
            throws IOException, GeneralSecurityException {
        byte[] bytes = readAll(in);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
        return KeyFactory.getInstance("DSA").generatePublic(spec);
    }

}
