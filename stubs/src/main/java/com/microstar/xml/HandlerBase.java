/*
 * Stand-in for the Aelfred XML parser's HandlerBase (com.microstar.xml), which no package
 * registry serves: only the callbacks that CLM's LicenseXml overrides. Each does nothing here.
 */
package com.microstar.xml;

public class HandlerBase {

	/** Gives the entity's content as an InputStream, or null to read it from its system id. */
	public Object resolveEntity(String systemId, String publicId) throws Exception {
		return null;
	}

	public void attribute(String name, String value, boolean specified) throws Exception {
	}

	public void startElement(String name) throws Exception {
	}

	public void endElement(String name) throws Exception {
	}
}
