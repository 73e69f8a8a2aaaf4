package com.zalvazo.clm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Verifies license files against a public key, then the CLM license, and acquires products and
 * features from the verified licenses.
 */
public class LicenseManager {

	/**
	 * One LicenseValidator per license file that passed verification; only the constructors fill
	 * it.
	 */
	private List validators = new ArrayList();

	/**
	 * The license file is verified before the CLM license is read, so a bad license fails with its
	 * own exception first.
	 */
	public LicenseManager(InputStream clmLicense, InputStream license, PublicKey publicKey) throws IOException, LicenseManagerException {
		validators.add(new LicenseValidator(new LicenseArchive(license), publicKey));
		checkClmLicense(clmLicense);
	}

	public LicenseManager(InputStream clmLicense, InputStream license, InputStream publicKey) throws IOException, GeneralSecurityException, LicenseManagerException {
		this(clmLicense, license, KeyManager.readPublicKey(publicKey));
	}

	/**
	 * Verifies every file in the directory whose name ends with "." + extension.
	 */
	public LicenseManager(InputStream clmLicense, File directory, String extension, PublicKey publicKey) throws IOException, LicenseManagerException {
		// listFiles gives null for a missing path or a non-directory; the loop then adds nothing
		// and LicenseFileNotFoundException follows.
		File[] files = directory.listFiles();
		for (int i = 0; files != null && i < files.length; ++i) {
			// Case-sensitive suffix match: extension "lic" matches "a.lic" but neither "a.LIC" nor
			// a file named just "lic".
			if (files[i].getName().endsWith("." + extension)) {
				InputStream license = new FileInputStream(files[i]);
				try {
					// One file that fails verification aborts the whole constructor; the remaining
					// files are not tried.
					validators.add(new LicenseValidator(new LicenseArchive(license), publicKey));
				}
				finally {
					license.close();
				}
			}
		}
		if (validators.isEmpty())
			throw new LicenseFileNotFoundException();
		checkClmLicense(clmLicense);
	}

	public LicenseManager(InputStream clmLicense, File directory, String extension, InputStream publicKey) throws IOException, GeneralSecurityException, LicenseManagerException {
		this(clmLicense, directory, extension, KeyManager.readPublicKey(publicKey));
	}

	/**
	 * The CLM license must be signed by the CLM maker, whose public key this source doesn't hold,
	 * so it is always refused. This check stays in force: no setting, resource, system property,
	 * test hook or stand-in may let it pass.
	 */
	private static void checkClmLicense(InputStream clmLicense) throws IOException, LicenseManagerException {
		// The archive is read first, so an unreadable CLM stream fails with whatever
		// LicenseArchive throws rather than the refusal.
		new LicenseArchive(clmLicense);
		throw new LicenseSignedWithWrongKeyException();
	}

	/**
	 * Returns the license of the first license file that grants the product and feature;
	 * otherwise throws the highest-priority failure.
	 */
	public License acquireLicense(String productName, String featureName) throws LicenseManagerException {
		// The constructors either add a validator or throw, so at least one failure is recorded
		// before the throw below.
		LicenseManagerException exception = null;
		for (Iterator i = validators.iterator(); i.hasNext(); ) {
			try {
				return ((LicenseValidator )i.next()).validate(productName, featureName);
			}
			catch (LicenseManagerException e) {
				// Strictly greater: on equal priority the failure from the earliest file is kept.
				if (exception == null || e.getPriority() > exception.getPriority())
					exception = e;
			}
		}
		throw exception;
	}
}
