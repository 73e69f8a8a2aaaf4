/*
 * Ant task that checks a license file by calling LicenseUtility.verifyLicense with streams for the
 * CLM license file, the license file and the public key file. It reports a failed check, or any
 * other exception, as a BuildException whose text names the exception class.
 */
package com.zalvazo.clm.ant;

import com.zalvazo.clm.LicenseUtility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class VerifyLicenseFileTask extends Task {

	private String publicKeyFile;
	private String clmLicenseFile;
	private String licenseFile;

	/**
	 * Attributes are checked in the order clmLicenseFile, licenseFile, publicKeyFile, but the
	 * files are opened in the order license, public key, CLM license, so the first unreadable file
	 * in that second order is the one reported.
	 */
	public void execute() throws BuildException {
		if (clmLicenseFile == null) throw new BuildException("clmLicenseFile not set");
		if (licenseFile == null) throw new BuildException("licenseFile not set");
		if (publicKeyFile == null) throw new BuildException("publicKeyFile not set");
		
		FileInputStream licenseInputStream = null;
		try {
			licenseInputStream = new FileInputStream(licenseFile);
		} catch (FileNotFoundException e) {
			throw new BuildException("Could not open " + licenseFile);
		}
		FileInputStream publicKeyInputStream = null;
		try {
			publicKeyInputStream = new FileInputStream(publicKeyFile);
		} catch (FileNotFoundException e) {
			throw new BuildException("Could not open " + publicKeyFile);
		}
		FileInputStream clmLicenseInputStream = null;
		try {
			clmLicenseInputStream = new FileInputStream(clmLicenseFile);
		} catch (FileNotFoundException e) {
			throw new BuildException("Could not open " + clmLicenseFile);
		}
		
		try {
			// The arguments go in as CLM license, license, public key, which differs from the
			// order the files were opened; any exception from verification, checked or not, is
			// turned into "Could not verify license".
			LicenseUtility.verifyLicense(clmLicenseInputStream, licenseInputStream, publicKeyInputStream);
		} catch (Exception e) {
			String message = e.getClass().getName();
			if (e.getMessage() != null) message += ": " + e.getMessage(); 
			throw new BuildException("Could not verify license : " + message);
		}
	}

	public void setLicenseFile(String s) {
		licenseFile = s;
	}

	public void setPublicKeyFile(String s) {
		publicKeyFile = s;
	}

	public void setClmLicenseFile(String s) {
		clmLicenseFile = s;
	}
}
