/*
 * Checks node locking against this machine's adapter addresses from MacAddress, and ExpireDays
 * counted from the first use that Win32SecureStorageProvider records. emptyStore runs once before
 * all tests, so the first-use dates that one run writes do not carry into the next. Each test uses
 * its own serial number, so the dates stored for D-1 and D-2 stay apart.
 */
package com.zalvazo.clm;

import static com.zalvazo.clm.TestLicenses.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that rest on the native library (its stand-in stubs/cinnabar.c): node locking and
 * days from first use, through LicenseValidator on licences made by LicenseFactory.
 */
public class NodeAndFirstUseTest {

	private static final long DAY = 86400000L;

	/** The build sets HOME to a folder under target/, which keeps the store: each run starts empty. */
	@BeforeClass
	public static void emptyStore() {
		new File(System.getenv("HOME")).mkdirs();
		// Removes the .cinnabar store in HOME; mkdirs first makes sure the HOME folder exists.
		new File(System.getenv("HOME"), ".cinnabar").delete();
	}

	private static String node(String nodeId) {
		return definition("N-1", licensee("Acme", attribute("clm-NodeId", "string", nodeId) + feature("Editor", "")));
	}

	private static String expireDays(String serialNumber, String type) {
		return definition(serialNumber, licensee("Acme", feature("Editor", attribute("clm-ExpireDays", type, "30"))));
	}

	@Test
	public void onlyAnAdapterOfThisMachinePasses() throws Exception {
		MacAddress[] addresses = MacAddress.getAll();
		assertTrue(addresses.length > 0);
		// The last adapter's address, in upper case, is what the licence must match on this
		// machine.
		validator(node(addresses[addresses.length - 1].toString().toUpperCase())).validate("Tool", "Editor");
		try {
			// An address that no adapter here has; the refusal carries the licensed value back
			// through getNode.
			validator(node("0BADC0FFEE00")).validate("Tool", "Editor");
			fail();
		} catch (LicenseNodeException e) {
			assertEquals("0BADC0FFEE00", e.getNode());
		}
	}

	@Test
	public void theFirstAcquisitionStartsTheDays() throws Exception {
		long before = System.currentTimeMillis();
		License license = validator(expireDays("D-1", "int")).validate("Tool", "Editor");
		// The first acquisition records today as first use, so all 30 days are left.
		assertEquals(30, license.getLicensee("Acme").getFeature("Editor").getDaysLeft());
		long firstUse = new Win32SecureStorageProvider().getFirstUseDate("Tool", "Editor", "D-1");
		assertTrue(firstUse >= before && firstUse <= System.currentTimeMillis());
	}

	@Test(expected = LicenseExpiredException.class)
	public void thirtyOneDaysAfterFirstUseIsExpired() throws Exception {
		// A first use recorded 31 days back uses up the 30 days by one, so validate must refuse.
		new Win32SecureStorageProvider().putFirstUseDate("Tool", "Editor", "D-2", System.currentTimeMillis() - 31 * DAY);
		validator(expireDays("D-2", "int")).validate("Tool", "Editor");
	}

	@Test(expected = InvalidLicenseFormatException.class)
	public void expireDaysMustBeAnInteger() throws Exception {
		// The same definition with type string instead of int is refused as malformed.
		validator(expireDays("D-3", "string")).validate("Tool", "Editor");
	}
}
