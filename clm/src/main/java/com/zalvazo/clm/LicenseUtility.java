package com.zalvazo.clm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Iterator;

/**
 * Static entry points wrapping LicenseManager for verification, acquisition and inspection.
 */
public class LicenseUtility {

    /**
     * Verification happens inside the constructor; an invalid license surfaces as a thrown
     * exception, and the instance is discarded.
     */
    public static void verifyLicense(InputStream licenseInput,
                                     InputStream signatureInput,
                                     PublicKey publicKey
    ) throws IOException, LicenseManagerException, GeneralSecurityException {
        new LicenseManager(licenseInput, signatureInput, publicKey);
    }

    /**
     * The public key stream is read to the end and closed before verification.
     */
    public static void verifyLicense(InputStream license,
                                     InputStream signature,
                                     InputStream publicKeyInput
    ) throws IOException, GeneralSecurityException, LicenseManagerException {
        verifyLicense(license, signature, KeyManager.readPublicKey(publicKeyInput));
    }

    /**
     * Fails with a LicenseManagerException unless the product and feature check out; otherwise
     * returns the license.
     */
    public static License acquireLicense(InputStream licenseInput,
                                         InputStream signatureInput,
                                         PublicKey publicKey,
                                         String productName,
                                         String featureName
    ) throws IOException, LicenseManagerException, GeneralSecurityException {
        return new LicenseManager(licenseInput, signatureInput, publicKey)
                .acquireLicense(productName, featureName);
    }

    public static License acquireLicense(InputStream license,
                                         InputStream signature,
                                         InputStream publicKey,
                                         String productName,
                                         String featureName
    ) throws IOException, GeneralSecurityException, LicenseManagerException {
        return new LicenseManager(license, signature, publicKey)
                .acquireLicense(productName, featureName);
    }

    /**
     * Variant that takes a storage file and storage key in place of a separate signature stream.
     */
    public static License acquireLicense(InputStream licenseInput,
                                         File storageFile,
                                         String storageKey,
                                         PublicKey publicKey,
                                         String productName,
                                         String featureName
    ) throws IOException, LicenseManagerException, GeneralSecurityException {
        return new LicenseManager(licenseInput, storageFile, storageKey, publicKey)
                .acquireLicense(productName, featureName);
    }

    public static License acquireLicense(InputStream license,
                                         File storageFile,
                                         String storageKey,
                                         InputStream publicKey,
                                         String productName,
                                         String featureName
    ) throws IOException, GeneralSecurityException, LicenseManagerException {
        return new LicenseManager(license, storageFile, storageKey, publicKey)
                .acquireLicense(productName, featureName);
    }

	/**
	 * Parses the archive without checking the signature; only for inspection, never for granting
	 * access.
	 */
	public static License getLicenseObject(InputStream license) throws IOException, LicenseManagerException {
		return LicenseXml.parse(new LicenseArchive(license).getLicenseXmlStream());
	}
	
	/**
	 * Prints only attributes, indented one tab deeper than the element's own line.
	 */
	private static void printElement(LicenseElement element, int level, PrintStream output) {
		for (Iterator i = element.getAttributes().iterator(); i.hasNext(); ) {
			Attribute attribute = (Attribute )i.next();
			for (int j = 0; j < level+1; ++j)
				output.print('\t');
			output.println("attribute"
					+ ", name=" + attribute.getName()
					+ ", value=" + attribute);
		}
	}
	
	/**
	 * Dumps the unverified contents as tab-indented license, licensee and feature lines; HashMap
	 * order makes the output order unspecified.
	 */
	public static void dumpLicense(InputStream license, PrintStream output) throws IOException, LicenseManagerException {
		License licenseObject = LicenseXml.parse(new LicenseArchive(license).getLicenseXmlStream());

		output.println("license"
				+ ", product name=" + licenseObject.getName());
		printElement(licenseObject, 0, output);

		for (Iterator i = licenseObject.getLicensees().iterator(); i.hasNext(); ) {
			Licensee licensee = (Licensee )i.next();
			output.println();
			output.println("\tlicensee"
				+ ", name=" + licensee.getName());
			printElement(licensee, 1, output);
	
			for (Iterator j = licensee.getFeatures().iterator(); j.hasNext(); ) {
				Feature feature = (Feature )j.next();
				output.println();
				output.println("\t\tfeature"
						+ ", name=" + feature.getName());
				printElement(feature, 2, output);
			}
		}
	}
	
	/**
	 * Writes to standard output.
	 */
	public static void dumpLicense(InputStream license) throws IOException, LicenseManagerException {
		dumpLicense(license, System.out);
	}
}
