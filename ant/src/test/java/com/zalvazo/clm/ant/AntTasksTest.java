/*
 * Runs the targets of build.xml through Ant's own Project and checks what they leave behind: key
 * files under target/example, the licence text that the dump target prints, and the BuildException
 * messages of targets that fail. configure builds a fresh Project before each test, so a property
 * that one test sets cannot reach the next. dump points the "license" property at a file, runs the
 * dump target and hands back what it printed.
 */
package com.zalvazo.clm.ant;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Before;
import org.junit.Test;

/** The tasks run by Ant, through the example build file ant/build.xml. */
public class AntTasksTest {

	/**
	 * Folder where the checks look for the keys and licences that the targets write, resolved
	 * against the working directory.
	 */
	private static final File WORK = new File("target/example");

	private Project project;

	@Before
	public void configure() {
		project = new Project();
		project.init();
		// build.xml is resolved against the working directory, so the tests must run from the
		// folder that holds it.
		ProjectHelper.configureProject(project, new File("build.xml"));
	}

	private String dump(String license) throws Exception {
		// A user property takes precedence over any property task in the build file, so the target
		// reads this path.
		project.setUserProperty("license", new File(WORK, license).getAbsolutePath());
		PrintStream out = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The dump's text is read from System.out, so the stream is swapped for a UTF-8 buffer;
		// finally puts the real stream back even when the target throws.
		System.setOut(new PrintStream(output, true, "UTF-8"));
		try {
			project.executeTarget("dump");
		} finally {
			System.setOut(out);
		}
		return output.toString("UTF-8");
	}

	private void assertFails(String target, String message) {
		try {
			project.executeTarget(target);
			// fail throws an AssertionError, not a BuildException, so a target that succeeds is
			// not caught below and fails the test.
			fail(target);
		} catch (BuildException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void generateWritesBothKeyFiles() {
		// Deleting first makes the length checks prove that this run wrote the files, not an
		// earlier one.
		new File(WORK, "vendor.private").delete();
		new File(WORK, "vendor.public").delete();
		project.executeTarget("generate");
		assertTrue(new File(WORK, "vendor.private").length() > 0);
		assertTrue(new File(WORK, "vendor.public").length() > 0);
	}

	@Test
	public void licencesCreatedWithAnExistingOrNewKeyAreDumped() throws Exception {
		String feature = "\n\t\tfeature, name=Editor\n\t\t\tattribute, name=clm-ExpireDate, value=20301231\n";
		String dump = dump("tool.lic");
		assertTrue(dump, dump.startsWith("license, product name=Tool\n") && dump.contains(feature));
		// Makes a licence with a new key pair, whose public half must land in other.public, then
		// dumps that licence too.
		project.executeTarget("create-new-keys");
		assertTrue(new File(WORK, "other.public").length() > 0);
		dump = dump("other.lic");
		assertTrue(dump, dump.startsWith("license, product name=Tool\n") && dump.contains(feature));
	}

	@Test
	public void verifyAndAcquireFailWithTheClmRefusal() {
		assertFails("verify", "Could not verify license : com.zalvazo.clm.LicenseSignedWithWrongKeyException");
		assertFails("acquire", "Could not acquire license : com.zalvazo.clm.LicenseSignedWithWrongKeyException");
	}

	@Test
	public void aTaskWithoutARequiredAttributeFails() {
		try {
			// Created by the task name that build.xml registers; run with no attributes set, it
			// must refuse.
			project.createTask("dumplicensefile").execute();
			fail();
		} catch (BuildException e) {
			assertEquals("licenseFile not set", e.getMessage());
		}
	}
}
