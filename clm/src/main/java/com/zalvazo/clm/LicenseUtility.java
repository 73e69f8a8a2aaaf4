/*
 * Static entry points for checking, acquiring and inspecting license archives. The verify and
 * acquire methods build a LicenseManager from the given streams, files and public key; acquire
 * also calls acquireLicense on it for one product and feature. Each overload that takes an
 * InputStream for the key has a matching overload that takes a PublicKey. The dump and object
 * methods skip LicenseManager. They unpack the archive, parse its XML into the License tree, and
 * either return that tree or print it as indented text.
 */
package com.zalvazo.clm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Iterator;

public class LicenseUtility {

    public static void verifyLicense(InputStream clmLicense,
                                     InputStream license,
                                     PublicKey publicKey
    ) throws IOException, LicenseManagerException, GeneralSecurityException {
        // The instance is discarded; only the exceptions from its constructor reach the caller.
        new LicenseManager(clmLicense, license, publicKey);
    }

    public static void verifyLicense(InputStream clmLicense,
                                     InputStream license,
                                     InputStream publicKeyInput
    ) throws IOException, GeneralSecurityException, LicenseManagerException {
        // Reading the key consumes publicKeyInput to its end and closes it before verification
        // starts.
        verifyLicense(clmLicense, license, KeyManager.readPublicKey(publicKeyInput));
    }

    public static License acquireLicense(InputStream clmLicense,
                                         InputStream license,
                                         PublicKey publicKey,
                                         String productName,
                                         String featureName
    ) throws IOException, LicenseManagerException, GeneralSecurityException {
        // Builds a new manager per call, so nothing carries over between calls.
        return new LicenseManager(clmLicense, license, publicKey)
                .acquireLicense(productName, featureName);
    }

    public static License acquireLicense(InputStream clmLicense,
                                         InputStream license,
                                         InputStream publicKey,
                                         String productName,
                                         String featureName
    ) throws IOException, GeneralSecurityException, LicenseManagerException {
        // Passes the key stream unread to the LicenseManager overload that takes a stream.
        return new LicenseManager(clmLicense, license, publicKey)
                .acquireLicense(productName, featureName);
    }

    /**
     * Variant that takes a directory and a file extension in place of a single license stream.
     */
    public static License acquireLicense(InputStream clmLicense,
                                         File directory,
                                         String extension,
                                         PublicKey publicKey,
                                         String productName,
                                         String featureName
    ) throws IOException, LicenseManagerException, GeneralSecurityException {
        // Hands the directory and extension to the LicenseManager constructor as given; this
        // method does not read or filter files itself.
        return new LicenseManager(clmLicense, directory, extension, publicKey)
                .acquireLicense(productName, featureName);
    }

    public static License acquireLicense(InputStream clmLicense,
                                         File directory,
                                         String extension,
                                         InputStream publicKey,
                                         String productName,
                                         String featureName
    ) throws IOException, GeneralSecurityException, LicenseManagerException {
        return new LicenseManager(clmLicense, directory, extension, publicKey)
                .acquireLicense(productName, featureName);
    }

	/**
	 * The archive must still contain a signature entry, or LicenseUnsignedException is thrown, but
	 * the signature bytes are not used here.
	 */
	public static License getLicenseObject(InputStream license) throws IOException, LicenseManagerException {
		return LicenseXml.parse(new LicenseArchive(license).getLicenseXmlStream());
	}
	
	/**
	 * Indents level+1 tabs so attributes sit one tab deeper than their element's header: for a
	 * feature at level 2 each attribute line starts with 3 tabs.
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
	 * Prints license, licensees and features with their attributes, in HashMap order, which need
	 * not match the order in the XML.
	 */
	public static void dumpLicense(InputStream license, PrintStream output) throws IOException, LicenseManagerException {
		License licenseObject = LicenseXml.parse(new LicenseArchive(license).getLicenseXmlStream());

		output.println("license"
				+ ", product name=" + licenseObject.getName());
		printElement(licenseObject, 0, output);

		for (Iterator i = licenseObject.getLicensees().iterator(); i.hasNext(); ) {
			Licensee licensee = (Licensee )i.next();
			// A blank line separates each licensee block, and below it each feature block, from
			// the lines above.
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
	 * Same dump, sent to System.out.
	 */
	public static void dumpLicense(InputStream license) throws IOException, LicenseManagerException {
		dumpLicense(license, System.out);
	}
}
