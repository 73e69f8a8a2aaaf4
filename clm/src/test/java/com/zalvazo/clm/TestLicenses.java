package com.zalvazo.clm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

/** Licence definitions and licence files signed with one key pair, for the tests. */
class TestLicenses {

	/**
	 * One pair for the whole run: every licence made here is signed with its private key and
	 * checked with its public key.
	 */
	static final KeyPair KEYS;

	static {
		try {
			KEYS = KeyManager.generateKeyPair();
		} catch (Exception e) {
			// A static initializer cannot throw a checked exception, so it is wrapped, and the
			// class then fails to load.
			throw new ExceptionInInitializerError(e);
		}
	}

	static String attribute(String name, String type, String value) {
		// Values go in unescaped, so a quote, < or & in them breaks the XML.
		return "<attribute name=\"" + name + "\" type=\"" + type + "\" value=\"" + value + "\"/>";
	}

	/** A definition of product "Tool" with the given serial number and licensee elements. */
	static String definition(String serialNumber, String licensees) {
		return "<license name=\"Tool\">" + attribute("serialNumber", "string", serialNumber) + licensees + "</license>";
	}

	static String licensee(String name, String content) {
		return "<licensee name=\"" + name + "\">" + content + "</licensee>";
	}

	static String feature(String name, String attributes) {
		return "<feature name=\"" + name + "\">" + attributes + "</feature>";
	}

	static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The licence file that LicenseFactory makes of the definition. */
	static byte[] create(String definition) throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		LicenseFactory.generateLicense(stream(definition), KEYS.getPrivate(), output);
		return output.toByteArray();
	}

	static LicenseValidator validator(String definition) throws Exception {
		// Checks against the public key of the same pair that signed the licence.
		return new LicenseValidator(new LicenseArchive(new ByteArrayInputStream(create(definition))), KEYS.getPublic());
	}
}
