/*
 * Produces and checks a two-line signature file for a data stream. The first line is the Base64
 * SHA-1 digest of the data, and the second is the Base64 SHA1withDSA signature over the same
 * bytes. sign writes what verify reads. Both methods read the data stream in 1024-byte chunks,
 * feed each chunk to the digest and, when a key is given, to the signature, then close it. With a
 * null key, only the digest line is written or checked.
 */
package com.zalvazo.clm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

//
// Simple format; there are two lines:
//
//      <Base64-encoded SHA1 digest on single line>
//      <Base64-encoded DSA signature on single line>
//
class LicenseSignature {

    static void verify(InputStream signatureStream, InputStream dataStream, PublicKey key) 
        throws IOException, GeneralSecurityException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(signatureStream));
        // Each line is decoded on its own, so the digest and the signature must each sit on a
        // single line, as sign writes them.
        byte[] digest = Base64.decode(reader.readLine().getBytes());
        byte[] signature = Base64.decode(reader.readLine().getBytes());
        reader.close();

        MessageDigest digestVerifier = MessageDigest.getInstance("SHA1");
        Signature signatureVerifier = null;
        if (key != null) {
            signatureVerifier = Signature.getInstance("SHA1withDSA");
            signatureVerifier.initVerify(key);
        }
        
        byte[] buf = new byte[1024];
        int i = 0;
        while ((i = dataStream.read(buf)) != -1) {
            digestVerifier.update(buf, 0, i);
            if (signatureVerifier != null) {
                signatureVerifier.update(buf, 0, i);
            }
        }
        dataStream.close();
        
        // The digest is compared before the signature is verified, so altered data is reported as
        // DigestException even when the signature would also fail.
        if (!Arrays.equals(digest, digestVerifier.digest())) {
            throw new DigestException();
        }
        
        if (signatureVerifier != null && !signatureVerifier.verify(signature)) {
            throw new SignatureException();
        }
    }
    
    static void sign(OutputStream signatureStream, InputStream dataStream, PrivateKey key) 
        throws IOException, GeneralSecurityException {
        MessageDigest digester = MessageDigest.getInstance("SHA1");
        Signature signer = null;
        if (key != null) {
            signer = Signature.getInstance("SHA1withDSA");
            signer.initSign(key);
        }
        
        byte[] buf = new byte[1024];
        int i = 0;
        while ((i = dataStream.read(buf)) != -1) {
            digester.update(buf, 0, i);
            if (signer != null) {
                signer.update(buf, 0, i);
            }
        }
        dataStream.close();
        
        String b64Sig = null;
        if (signer != null) {
            // encode adds no line separators, so each value stays on the one line that verify
            // reads with readLine.
            b64Sig = new String(Base64.encode(signer.sign()));
        }
        String b64Dig = new String(Base64.encode(digester.digest()));

        // The platform default charset is used both here and in verify, and Base64 output is
        // ASCII, so the lines read back unchanged. Closing the writer flushes it and also closes
        // signatureStream.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(signatureStream));
        writer.write(b64Dig + "\r\n");
        if (b64Sig != null) {
            writer.write(b64Sig + "\r\n");
        }
        writer.close();
    }
}
