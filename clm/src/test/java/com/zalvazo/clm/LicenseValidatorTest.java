/*
 * Checks what LicenseValidator accepts and refuses, on licences that TestLicenses signs with its
 * key pair. Its constructor checks the archive's signature, and validate picks the product and
 * feature and applies the expiry and domain attributes. Refusals are asserted by exact exception
 * class, and one case shows which failure wins when a licence fails in several ways. A definition
 * that is not well formed, or that has a feature outside a licensee, must already fail when the
 * licence is created.
 */
package com.zalvazo.clm;

import static com.zalvazo.clm.TestLicenses.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

/** The rules behind the CLM check, through LicenseValidator on licences made by LicenseFactory. */
public class LicenseValidatorTest {

	/**
	 * The baseline: serial S-1, one licensee Acme with feature Editor and no attributes.
	 */
	private static final String EDITOR = definition("S-1", licensee("Acme", feature("Editor", "")));

	/**
	 * yyyyMMdd matches the form of clm-ExpireDate, for example 20301231 for the last day of 2030.
	 */
	private static String expiringOn(Date date) {
		return definition("S-2", licensee("Acme", feature("Editor",
				attribute("clm-ExpireDate", "string", new SimpleDateFormat("yyyyMMdd").format(date)))));
	}

	/**
	 * Compares the exact class, so a subclass of the expected exception does not pass.
	 */
	private static void assertRefused(Class expected, LicenseValidator validator, String product, String feature) {
		try {
			validator.validate(product, feature);
			fail("expected " + expected.getName());
		} catch (LicenseManagerException e) {
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void validateFindsTheProductAndFeature() throws Exception {
		License license = validator(EDITOR).validate("Tool", "Editor");
		assertEquals("Tool", license.getName());
		assertNotNull(license.getLicensee("Acme").getFeature("Editor"));
	}

	@Test
	public void anotherProductOrFeatureIsNotFound() throws Exception {
		assertRefused(ProductNotFoundException.class, validator(EDITOR), "Other", "Editor");
		assertRefused(FeatureNotFoundException.class, validator(EDITOR), "Tool", "Viewer");
	}

	@Test(expected = LicenseSignedWithWrongKeyException.class)
	public void theWrongPublicKeyIsRefused() throws Exception {
		// The constructor checks the signature against the public key of an unrelated new pair, so
		// it fails before validate is called.
		new LicenseValidator(new LicenseArchive(new ByteArrayInputStream(create(EDITOR))),
				KeyManager.generateKeyPair().getPublic());
	}

	@Test(expected = LicenseUnsignedException.class)
	public void anArchiveWithoutSignatureIsUnsigned() throws Exception {
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		// A jar holding only license.xml, with no signature entries, is refused as unsigned even
		// though its definition is valid.
		JarOutputStream jar = new JarOutputStream(archive);
		jar.putNextEntry(new ZipEntry("license.xml"));
		jar.write(EDITOR.getBytes("UTF-8"));
		jar.close();
		new LicenseValidator(new LicenseArchive(new ByteArrayInputStream(archive.toByteArray())), KEYS.getPublic());
	}

	@Test
	public void aPastExpireDateExpiresAndAFutureOnePasses() throws Exception {
		// One day in milliseconds; since yyyyMMdd drops the time, a date two days ahead stays
		// after today at any hour.
		long day = 86400000L;
		assertRefused(LicenseExpiredException.class, validator(expiringOn(new Date(System.currentTimeMillis() - day))), "Tool", "Editor");
		validator(expiringOn(new Date(System.currentTimeMillis() + 2 * day))).validate("Tool", "Editor");
	}

	@Test
	public void onlyThisHostsDomainPasses() throws Exception {
		// The local host name is used as the clm-Domain value that must pass.
		String host = InetAddress.getLocalHost().getHostName();
		validator(definition("S-3", licensee("Acme", attribute("clm-Domain", "string", host) + feature("Editor", ""))))
				.validate("Tool", "Editor");
		assertRefused(LicenseDomainException.class,
				validator(definition("S-3", licensee("Acme", attribute("clm-Domain", "string", "elsewhere.invalid") + feature("Editor", "")))),
				"Tool", "Editor");
	}

	@Test
	public void theFailureOfHighestPriorityWins() throws Exception {
		// 20000101 lies in the past.
		String expired = attribute("clm-ExpireDate", "string", "20000101");
		// Acme lacks Editor, so it fails with feature not found, while Beta's Editor has expired;
		// expecting the expiry shows that it outranks feature not found.
		LicenseValidator validator = validator(definition("S-4",
				licensee("Acme", feature("Viewer", ""))
				+ licensee("Beta", feature("Viewer", "") + feature("Editor", expired) + feature("Other", ""))));
		assertRefused(LicenseExpiredException.class, validator, "Tool", "Editor");
	}

	@Test
	public void aMalformedDefinitionIsRefused() throws Exception {
		// The first leaves licensee unclosed, so it is not well formed; the second puts a feature
		// directly under license with no licensee.
		String[] definitions = {
			"<license name=\"Tool\"><licensee name=\"Acme\"></license>",
			"<license name=\"Tool\"><feature name=\"Editor\"/></license>",
		};
		for (int i = 0; i < definitions.length; ++i) {
			try {
				create(definitions[i]);
				fail(definitions[i]);
			} catch (InvalidLicenseFormatException e) {
			}
		}
	}
}
