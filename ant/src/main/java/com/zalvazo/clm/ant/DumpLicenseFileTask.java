/*
 * Ant task that opens one license file and hands it to LicenseUtility.dumpLicense, wrapping any
 * failure in a BuildException.
 */
package com.zalvazo.clm.ant;

import com.zalvazo.clm.LicenseUtility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class DumpLicenseFileTask extends Task {
	
	private String licenseFile;

	public void setLicenseFile(String s) {
		licenseFile = s;
	}

	public void execute() throws BuildException {
		if (licenseFile == null) throw new BuildException("licenseFile not set");
		
		InputStream licenseInputStream = null;
		try {
			licenseInputStream = new FileInputStream(licenseFile);
		} catch (FileNotFoundException e) {
			throw new BuildException("Could not open " + licenseFile);
		}
		
		try {
			// close runs only after dumpLicense returns normally, inside the same try, so a
			// failing close is also reported as "Could not dump license".
			LicenseUtility.dumpLicense(licenseInputStream);
			licenseInputStream.close();
		} catch (Exception e) {
			String message = e.getClass().getName();
			if (e.getMessage() != null) message += ": " + e.getMessage(); 
			throw new BuildException("Could not dump license : " + message);
		}
	}
}
