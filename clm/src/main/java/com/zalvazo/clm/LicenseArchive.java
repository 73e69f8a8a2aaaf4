/*
 * Reads and writes the JAR container of a signed license. It has two entries: the license XML and
 * its signature. Reading keeps both in memory as byte arrays and fails unless each entry occurs
 * exactly once. Writing puts the two streams in as new entries. The getters hand out fresh streams
 * over the stored bytes.
 */
package com.zalvazo.clm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

class LicenseArchive {

	private byte[] licenseXml;
	
	private byte[] signature;
	
	LicenseArchive(InputStream input) throws IOException, LicenseManagerException {
		readArchive(input);
	}
	
	/**
	 * Entries other than the two license names are skipped without error.
	 */
	private void readArchive(InputStream input) throws IOException, LicenseManagerException {
		JarInputStream jar = new JarInputStream(input);

		signature = null;
		licenseXml = null;
		JarEntry entry = null;

		while ((entry = jar.getNextJarEntry()) != null) {
			if (entry.getName().equals("license.xml")) {
				// A second XML entry is rejected, so a duplicate cannot be used in place of the
				// first one.
				if (licenseXml != null)
					throw new InvalidLicenseFormatException();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int nRead;
				// jar.read returns -1 at the end of the current entry, so this copies only that
				// entry's data.
				while ((nRead = jar.read(buffer)) != -1)
					output.write(buffer, 0, nRead);
				output.close();
				licenseXml = output.toByteArray();
			} else if (entry.getName().equals("license.sig")) {
				if (signature != null)
					throw new InvalidLicenseFormatException();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int nRead;
				while ((nRead = jar.read(buffer)) != -1)
					output.write(buffer, 0, nRead);
				output.close();
				signature = output.toByteArray();
			}
		}

		// The XML entry is checked first, so an archive missing both entries reports a format
		// error, not an unsigned one.
		if (licenseXml == null)
			throw new InvalidLicenseFormatException();
		if (signature == null)
			throw new LicenseUnsignedException();
	}
	
	/**
	 * Each call wraps the same bytes in a new stream, so the XML can be read more than once.
	 */
	InputStream getLicenseXmlStream() {
		return new ByteArrayInputStream(licenseXml);
	}
	
	InputStream getSignatureStream() {
		return new ByteArrayInputStream(signature);
	}
	
	/**
	 * Writes the XML entry before the signature entry. It does not close the input streams, but
	 * jar.close finishes the archive and also closes output.
	 */
	static void writeArchive(InputStream xml, InputStream signature, OutputStream output) throws IOException {
		JarOutputStream jar = new JarOutputStream(output);
		
		byte[] buffer = new byte[1024];
		int nRead;
	 
		jar.putNextEntry(new ZipEntry("license.xml"));
		while ((nRead = xml.read(buffer)) != -1)
			jar.write(buffer, 0, nRead);

		jar.putNextEntry(new ZipEntry("license.sig"));
		while ((nRead = signature.read(buffer)) != -1)
			jar.write(buffer, 0, nRead);

		jar.close();
	}
}
