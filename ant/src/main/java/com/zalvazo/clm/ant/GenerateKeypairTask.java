/*
 * Ant task that creates a new key pair with KeyManager and saves the private and public keys to
 * the two configured paths through KeyManager.saveKey.
 */
package com.zalvazo.clm.ant;

import com.zalvazo.clm.KeyManager;

import java.io.FileOutputStream;
import java.security.KeyPair;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GenerateKeypairTask extends Task {

	private String newPublicKeyFile;
	private String newPrivateKeyFile;

	public void setNewPrivateKeyFile(String s) {
		newPrivateKeyFile = s;
	}

	public void setNewPublicKeyFile(String s) {
		newPublicKeyFile = s;
	}

	public void execute() throws BuildException {
		// Both paths must be set up front, so a missing one fails before any key is generated or
		// file touched.
		if (newPrivateKeyFile == null || newPublicKeyFile == null) throw new BuildException("Both newPrivateKeyFile and newPublicKeyFile must be set");
		try {
			KeyPair keyPair = KeyManager.generateKeyPair();
			// The private key file is opened and written before the public key file is opened, so
			// a failure on the public path leaves the private key already saved.
			FileOutputStream privateKeyOutputStream = new FileOutputStream(newPrivateKeyFile);
			KeyManager.saveKey(keyPair.getPrivate(), privateKeyOutputStream);
			FileOutputStream publicKeyOutputStream = new FileOutputStream(newPublicKeyFile);
			KeyManager.saveKey(keyPair.getPublic(), publicKeyOutputStream);
		} catch (Exception e) {
			String message = e.getClass().getName();
			if (e.getMessage() != null) message += ": " + e.getMessage(); 
			throw new BuildException("Could not generate keypair : " + message);
		}
	}
}
