/*
 * Runs LicenseTool.main in a child JVM for each command, with the test's class path and library
 * path, and keeps the exit status and the merged stdout and stderr in static fields.
 * makeKeysAndLicence runs once first, generating a vendor key pair and a licence from the example
 * definition, and both tests depend on those files. The tests check that dump prints the licence,
 * that verify and test end with exit status 1 and the CLM refusal, and that bad arguments print
 * the usage.
 */
package com.zalvazo.clm.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** LicenseTool.main as a user runs it, in a child JVM, since it exits. */
public class LicenseToolTest {

	private static final File DIR = new File("target/tool-test");
	/**
	 * Relative to the working directory of the test run.
	 */
	private static final String DEFINITION = "../example/license.xml";

	private static int status;
	private static String output;

	private static String file(String name) {
		return new File(DIR, name).getPath();
	}

	private static void run(String... args) throws Exception {
		// The child gets the same java.library.path and class path, so it finds LicenseTool and
		// the native library as this JVM does.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"),
				LicenseTool.class.getName()));
		command.addAll(Arrays.asList(args));
		// stderr is merged into stdout, and all output is read before waitFor, so the child never
		// blocks on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		status = process.waitFor();
	}

	@BeforeClass
	public static void makeKeysAndLicence() throws Exception {
		DIR.mkdirs();
		// -n names the prefix for the key files, vendor.private and vendor.public.
		run("generate", "-n", file("vendor"));
		assertEquals(output, 0, status);
		run("create", "-i", DEFINITION, "-o", file("tool.lic"), "-k", file("vendor.private"));
		assertEquals(output, 0, status);
	}

	@Test
	public void generateAndCreateWriteWhatDumpPrints() throws Exception {
		assertTrue(new File(DIR, "vendor.private").length() > 0);
		assertTrue(new File(DIR, "vendor.public").length() > 0);
		// The long option names are used here, so they are checked as well as the short ones.
		run("create", "--inputFile", DEFINITION, "--outputFile", file("other.lic"), "--newKeyfiles", file("other"));
		assertEquals(output, 0, status);
		assertTrue(new File(DIR, "other.public").length() > 0);
		for (String license : new String[] { "tool.lic", "other.lic" }) {
			run("dump", "-i", file(license));
			assertEquals(output, 0, status);
			assertTrue(output, output.startsWith("license, product name=Tool\n"));
			// The example definition grants feature Viewer with clm-ExpireDays 30.
			assertTrue(output, output.contains("\n\t\tfeature, name=Viewer\n\t\t\tattribute, name=clm-ExpireDays, value=30\n"));
		}
	}

	@Test
	public void verifyAndTestEndInTheClmRefusal() throws Exception {
		String refusal = "com.zalvazo.clm.LicenseSignedWithWrongKeyException";
		run("verify", "-i", file("tool.lic"), "-k", file("vendor.public"), "-l", file("tool.lic"));
		// Exit status 1, and the output begins with the exception's class name.
		assertEquals(1, status);
		assertTrue(output, output.startsWith(refusal));
		run("test", "-p", "Tool", "-f", "Editor", "-r", DIR.getPath(), "-i", "lic", "-k", file("vendor.public"), "-l", file("tool.lic"));
		assertEquals(1, status);
		assertTrue(output, output.startsWith(refusal));
	}

	@Test
	public void noCommandOrAnUnknownOptionShowsTheUsage() throws Exception {
		run();
		assertEquals(1, status);
		assertTrue(output, output.startsWith("usage: LicenseTool command options"));
		// -x is no option of dump, so the tool prints the usage and exits with status 1.
		run("dump", "-x", "value");
		assertEquals(1, status);
		assertTrue(output, output.startsWith("usage: LicenseTool command options"));
	}
}
