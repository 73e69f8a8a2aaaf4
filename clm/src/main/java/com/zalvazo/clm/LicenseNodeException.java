/*
 * Failure carrying the node id that matched no local adapter; default priority 1.
 */
package com.zalvazo.clm;

public class LicenseNodeException extends LicenseManagerException {

	private String node;
	
	LicenseNodeException(String node) {
		this.node = node;
	}
	
	public String getNode() {
		return node;
	}
}
