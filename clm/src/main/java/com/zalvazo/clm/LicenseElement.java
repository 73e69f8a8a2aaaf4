/*
 * Base for license, licensee and feature nodes. Each node holds a name and a map of typed
 * attributes keyed by attribute name.
 */
package com.zalvazo.clm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class LicenseElement {


	private String name;
	
	private Map attributes;
	
	protected LicenseElement(String name) {
		this.name = name;
		this.attributes = new HashMap();
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * A repeated name replaces the earlier attribute; a bad type tag throws before the map
	 * changes.
	 */
	void addAttribute(String name, String valueType, String value) throws LicenseManagerException {
		attributes.put(name, Attribute.create(name, valueType, value));
	}
	
	public Attribute getAttribute(String name) {
		return (Attribute )attributes.get(name);
	}
	
	public Collection getAttributes() {
		return attributes.values();
	}
}
