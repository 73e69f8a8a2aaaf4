/*
 * Ant task that acquires a license through LicenseUtility.acquireLicense, passing it an opened
 * public key file, an opened CLM license file and the product and feature names. Ant fills the
 * fields through the setters before execute runs. execute first checks the required attributes. It
 * then opens the two input files. Last, it picks one of two targets: a directory plus file
 * extension, or a single license file. Every failure surfaces as a BuildException.
 */
package com.zalvazo.clm.ant;

import com.zalvazo.clm.LicenseUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class AcquireLicenseTask extends Task {
	
	private String publicKeyFile;
	private String clmLicenseFile;
	private String product;
	private String feature;
	private String licenseFile;
	private String licenseDirectory;
	private String licenseFileExtension;

	/**
	 * The required attributes are checked in the order product, feature, publicKeyFile,
	 * clmLicenseFile, so only the first missing one is reported. Both input streams are opened
	 * before the target mode is chosen, so a missing key or CLM file is reported ahead of a
	 * missing target.
	 */
	public void execute() throws BuildException {
		if (product == null) throw new BuildException("product not set");
		if (feature == null) throw new BuildException("feature not set");
		if (publicKeyFile == null) throw new BuildException("publicKeyFile not set");
		if (clmLicenseFile == null) throw new BuildException("clmLicenseFile not set");
		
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
		
		// Directory mode needs both attributes. If only one of them is set, control falls to the
		// licenseFile branch, which fails when licenseFile is null too.
		if (licenseDirectory != null && licenseFileExtension != null) {
			File directory = new File(licenseDirectory);
			try {
				LicenseUtility.acquireLicense(
						clmLicenseInputStream, 
						directory, 
						licenseFileExtension, 
						publicKeyInputStream, 
						product, 
						feature);
			} catch (Exception e) {
				// The exception's class name is always included and its message only when
				// non-null, e.g. "Could not acquire license : java.io.IOException: bad data".
				String message = e.getClass().getName();
				if (e.getMessage() != null) message += ": " + e.getMessage(); 
				throw new BuildException("Could not acquire license : " + message);
			}
		}
		else {
			if (licenseFile == null) throw new BuildException("Either licenseFile or (licenseDirectory && licenseFileExtension) must be set");
			
			// licenseFile is opened for reading, so it must already exist; here it is an input to
			// the utility, not an output it creates.
			FileInputStream licenseInputStream = null;
			try {
				licenseInputStream = new FileInputStream(licenseFile);
			} catch (FileNotFoundException e) {
				throw new BuildException("Could not open " + licenseFile);
			}
			
			try {
				LicenseUtility.acquireLicense(clmLicenseInputStream, licenseInputStream, publicKeyInputStream, product, feature);
			} catch (Exception e) {
				String message = e.getClass().getName();
				if (e.getMessage() != null) message += ": " + e.getMessage(); 
				throw new BuildException("Could not acquire license : " + message);
			}
		}
	}

	/**
	 * Ant maps each build-file attribute to its setter by name, e.g. feature="x" calls
	 * setFeature("x").
	 */
	public void setFeature(String s) {
		feature = s;
	}

	public void setLicenseFile(String s) {
		licenseFile = s;
	}

	public void setProduct(String s) {
		product = s;
	}

	public void setPublicKeyFile(String s) {
		publicKeyFile = s;
	}

	public void setLicenseDirectory(String s) {
		licenseDirectory = s;
	}

	public void setLicenseFileExtension(String s) {
		licenseFileExtension = s;
	}

	public void setClmLicenseFile(String s) {
		clmLicenseFile = s;
	}
}
