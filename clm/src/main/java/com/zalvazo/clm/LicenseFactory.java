/*
 * Builds signed license archives. Every overload ends in the first one, which writes the license
 * as XML into memory, signs those exact bytes with a DSA private key, and packs the XML and
 * signature into the archive. The other overloads first parse XML input into a License, read a
 * private key from a stream, or make a new key pair. A new pair's keys are written out before the
 * license is signed.
 */
package com.zalvazo.clm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;

public class LicenseFactory {

    /**
     * XML and signature are buffered in memory because the archive writer needs both complete
     * streams.
     */
    public static void generateLicense(License license, PrivateKey privateKey,
            OutputStream output) throws IOException, GeneralSecurityException {

        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        LicenseXml.write(license, xml);
        xml.close();

        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        // The signer and the archive both read copies of the same byte array, so the archived XML
        // is exactly what was signed.
        LicenseSignature.sign(signature, new ByteArrayInputStream(xml
                .toByteArray()), privateKey);
        signature.close();

        LicenseArchive.writeArchive(new ByteArrayInputStream(xml.toByteArray()),
                new ByteArrayInputStream(signature.toByteArray()), output);
    }

    /**
     * Parsing runs first, so a malformed XML input fails before any signing work.
     */
    public static void generateLicense(InputStream xmlInput,
            PrivateKey privateKey, OutputStream output) throws IOException,
            GeneralSecurityException, LicenseManagerException {
        License license = LicenseXml.parse(xmlInput);
        generateLicense(license, privateKey, output);
    }

    public static void generateLicense(License license, InputStream keyInput,
            OutputStream output) throws IOException, GeneralSecurityException {

        // readPrivateKey reads keyInput to its end and closes it.
        generateLicense(license, KeyManager.readPrivateKey(keyInput), output);
    }

    public static void generateLicense(InputStream xmlInput,
            InputStream keyInput, OutputStream output) throws IOException,
            GeneralSecurityException, LicenseManagerException {
        License license = LicenseXml.parse(xmlInput);
        generateLicense(license, keyInput, output);
    }

    /**
     * Generates a fresh key pair for each call; the caller must keep the public key written here,
     * or this license cannot be checked later.
     */
    public static void generateLicense(License license, OutputStream output,
            OutputStream privateKeyOutput, OutputStream publicKeyOutput)
            throws IOException, GeneralSecurityException {

        KeyPair keyPair = KeyManager.generateKeyPair();
        KeyManager.saveKey(keyPair.getPrivate(), privateKeyOutput);
        KeyManager.saveKey(keyPair.getPublic(), publicKeyOutput);

        generateLicense(license, keyPair.getPrivate(), output);
    }

    public static void generateLicense(InputStream xmlInput, OutputStream output,
            OutputStream privateKeyOutput, OutputStream publicKeyOutput)
            throws IOException, GeneralSecurityException, LicenseManagerException {
        License license = LicenseXml.parse(xmlInput);
        generateLicense(license, output, privateKeyOutput, publicKeyOutput);
    }
}
