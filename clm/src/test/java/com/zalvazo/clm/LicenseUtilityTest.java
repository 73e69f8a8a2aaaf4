/*
 * Drives the library's public calls the way the tools do: creating licences from a definition with
 * a saved private key or with a new key pair, dumping them as text, verifying them and acquiring
 * from a folder. Licences are built in memory by TestLicenses, and dump captures the dump's output
 * as UTF-8 text. Each test expects either a dump with the definition's content or one particular
 * LicenseManagerException.
 */
package com.zalvazo.clm;

import static com.zalvazo.clm.TestLicenses.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

/** The library's jobs through its public API, as the tools call it. */
public class LicenseUtilityTest {

	/**
	 * Serial S-10, licensee Acme with a clm-Domain attribute, and feature Editor with
	 * clm-ExpireDays 30; assertDumped looks for each of these in the dump's tab-indented tree.
	 */
	private static final String DEFINITION = definition("S-10", licensee("Acme",
			attribute("clm-Domain", "string", "example.com")
			+ feature("Editor", attribute("clm-ExpireDays", "int", "30"))));

	private static ByteArrayInputStream in(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}

	private static String dump(byte[] license) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		LicenseUtility.dumpLicense(in(license), new PrintStream(output, true, "UTF-8"));
		return output.toString("UTF-8");
	}

	private static void assertDumped(byte[] license) throws Exception {
		String dump = dump(license);
		assertTrue(dump, dump.startsWith("license, product name=Tool\n\tattribute, name=serialNumber, value=S-10\n"));
		assertTrue(dump, dump.contains("\n\tlicensee, name=Acme\n\t\tattribute, name=clm-Domain, value=example.com\n"));
		assertTrue(dump, dump.contains("\n\t\tfeature, name=Editor\n\t\t\tattribute, name=clm-ExpireDays, value=30\n"));
	}

	@Test
	public void licencesMadeWithAnExistingKeyOrANewPairAreDumped() throws Exception {
		ByteArrayOutputStream privateKey = new ByteArrayOutputStream();
		// The test private key is serialised so that generateLicense reads it from a stream, as
		// the tools do with a key file.
		KeyManager.saveKey(KEYS.getPrivate(), privateKey);
		ByteArrayOutputStream license = new ByteArrayOutputStream();
		LicenseFactory.generateLicense(stream(DEFINITION), in(privateKey.toByteArray()), license);
		assertDumped(license.toByteArray());

		ByteArrayOutputStream newLicense = new ByteArrayOutputStream();
		ByteArrayOutputStream newPrivateKey = new ByteArrayOutputStream();
		ByteArrayOutputStream newPublicKey = new ByteArrayOutputStream();
		// This overload makes a new key pair and writes both halves beside the licence.
		LicenseFactory.generateLicense(stream(DEFINITION), newLicense, newPrivateKey, newPublicKey);
		assertDumped(newLicense.toByteArray());
		// signed with the new private key: it verifies against the new public key
		new LicenseValidator(new LicenseArchive(in(newLicense.toByteArray())), KeyManager.readPublicKey(in(newPublicKey.toByteArray())));
	}

	@Test
	public void aGoodLicenceEndsInTheClmRefusal() throws Exception {
		// The same bytes serve as the CLM licence and as the licence file; the only accepted
		// ending is LicenseSignedWithWrongKeyException.
		byte[] license = create(DEFINITION);
		try {
			LicenseUtility.verifyLicense(in(license), in(license), KEYS.getPublic());
			fail();
		} catch (LicenseSignedWithWrongKeyException e) {
		}
	}

	@Test(expected = LicenseModifiedException.class)
	public void aLicenceChangedAfterSigningIsModified() throws Exception {
		JarInputStream original = new JarInputStream(in(create(DEFINITION)));
		ByteArrayOutputStream changed = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(changed);
		// Each entry is copied under its own name, so the signature entries survive; only
		// license.xml changes, with ExpireDays 30 raised to 3000, so its content no longer matches
		// what was signed.
		for (ZipEntry entry; (entry = original.getNextEntry()) != null; ) {
			jar.putNextEntry(new ZipEntry(entry.getName()));
			byte[] content = original.readAllBytes();
			if (entry.getName().equals("license.xml"))
				content = new String(content, "UTF-8").replace("value=\"30\"", "value=\"3000\"").getBytes("UTF-8");
			jar.write(content);
		}
		jar.close();
		// The test passes only if the changed licence file is refused with
		// LicenseModifiedException rather than ending in the CLM refusal.
		LicenseUtility.verifyLicense(in(create(DEFINITION)), in(changed.toByteArray()), KEYS.getPublic());
	}

	@Test(expected = LicenseFileNotFoundException.class)
	public void aDirectoryWithoutLicenceFilesHasNone() throws Exception {
		File directory = new File("target/no-licenses");
		directory.mkdirs();
		// The name ends in .txt, not .lic, so the folder has no file with the wanted extension;
		// mkdirs and createNewFile leave an existing folder or file as it is, so a rerun behaves
		// the same.
		new File(directory, "license.txt").createNewFile();
		LicenseUtility.acquireLicense(in(create(DEFINITION)), directory, "lic", KEYS.getPublic(), "Tool", "Editor");
	}
}
