/*
 * Ant task that produces a signed license file from a license definition file by calling
 * LicenseFactory.generateLicense. It works in one of two modes. In the first it signs with an
 * existing private key read from disk. In the second it has the factory create a new key pair,
 * written to two output files, alongside the license. The setters store file paths, and execute
 * validates them, opens every stream, then delegates.
 */
package com.zalvazo.clm.ant;

import com.zalvazo.clm.LicenseFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CreateLicenseFileTask extends Task {

	private String licenseDefinitionFile;
	private String licenseFile;
	private String newPublicKeyFile;
	private String newPrivateKeyFile;
	private String existingPrivateKeyFile;
	
	public void setExistingPrivateKeyFile(String s) {
		existingPrivateKeyFile = s;
	}

	public void setLicenseFile(String s) {
		licenseFile = s;
	}

	public void setLicenseDefinitionFile(String s) {
		licenseDefinitionFile = s;
	}

	public void setNewPrivateKeyFile(String s) {
		newPrivateKeyFile = s;
	}

	public void setNewPublicKeyFile(String s) {
		newPublicKeyFile = s;
	}

	/**
	 * licenseDefinitionFile and licenseFile are needed in both modes, so they are checked before
	 * the mode is chosen.
	 */
	public void execute() throws BuildException {
		if (licenseDefinitionFile == null) throw new BuildException("licenseDefinitionFile not set");
		if (licenseFile == null) throw new BuildException("licenseFile not set");
		// When existingPrivateKeyFile is set, this branch wins and any newPrivateKeyFile or
		// newPublicKeyFile values are ignored.
		if (existingPrivateKeyFile != null) {
			FileInputStream licenseDefinitionInputStream = null;
			try {
				licenseDefinitionInputStream = new FileInputStream(licenseDefinitionFile);
			} catch (FileNotFoundException e) {
				throw new BuildException("Could not open " + licenseDefinitionFile);
			}
			
			FileInputStream privateKeyInputStream = null;
			try {
				privateKeyInputStream = new FileInputStream(existingPrivateKeyFile);
			} catch (FileNotFoundException e) {
				throw new BuildException("Could not open " + existingPrivateKeyFile);
			}
			
			// Opening a FileOutputStream creates or truncates licenseFile now, before
			// generateLicense runs, so a later generation error can leave that file empty.
			FileOutputStream licenseOutputStream = null;
			try {
				licenseOutputStream = new FileOutputStream(licenseFile);
			} catch (FileNotFoundException e) {
				throw new BuildException("Could not open " + licenseFile);
			}
			
			try {
				LicenseFactory.generateLicense(licenseDefinitionInputStream, privateKeyInputStream, licenseOutputStream);
			} catch (Exception e) {
				// The exception's class name is kept and ": message" is appended only when the
				// message is non-null, so the BuildException always names what failed.
				String message = e.getClass().getName();
				if (e.getMessage() != null) message += ": " + e.getMessage(); 
				throw new BuildException("Could not generate license : " + message);
			}
		}
		else {
			// The two checks give different messages: neither key path set names both modes, while
			// exactly one set, e.g. only newPrivateKeyFile, reports that both are needed.
			if (newPrivateKeyFile == null && newPublicKeyFile == null) throw new BuildException("Must set either existingPrivateKeyFile or (newPrivateKeyFile and newPublicKeyFile)");
			if (newPrivateKeyFile == null || newPublicKeyFile == null) throw new BuildException("Both newPrivateKeyFile and newPublicKeyFile must be set");
			FileInputStream licenseDefinitionInputStream = null;
			try {
				licenseDefinitionInputStream = new FileInputStream(licenseDefinitionFile);
			} catch (FileNotFoundException e) {
				throw new BuildException("Could not open " + licenseDefinitionFile);
			}
			
			// All three output files are opened, and so truncated, before any generation, in the
			// order private key, public key, license; a failure opening a later one leaves the
			// earlier ones already truncated.
			FileOutputStream privateKeyOutputStream = null;
			try {
				privateKeyOutputStream = new FileOutputStream(newPrivateKeyFile);
			} catch (FileNotFoundException e) {
				throw new BuildException("Could not open " + newPrivateKeyFile);
			}
			FileOutputStream publicKeyOutputStream = null;
			try {
				publicKeyOutputStream = new FileOutputStream(newPublicKeyFile);
			} catch (FileNotFoundException e) {
				throw new BuildException("Could not open " + newPublicKeyFile);
			}
			FileOutputStream licenseOutputStream = null;
			try {
				licenseOutputStream = new FileOutputStream(licenseFile);
			} catch (FileNotFoundException e) {
				throw new BuildException("Could not open " + licenseFile);
			}
			
			try {
				// This overload takes the license output before the two key outputs, unlike the
				// existing-key call above, which takes the private key input second.
				LicenseFactory.generateLicense(licenseDefinitionInputStream, licenseOutputStream, privateKeyOutputStream, publicKeyOutputStream);
			} catch (Exception e) {
				String message = e.getClass().getName();
				if (e.getMessage() != null) message += ": " + e.getMessage(); 
				throw new BuildException("Could not generate license : " + message);
			}		
		}
	}

}
