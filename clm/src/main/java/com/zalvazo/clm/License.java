/*
 * Root of a parsed license, holding its licensees by name. verify first checks the product name.
 * It then tries each licensee in turn, stops at the first one that passes, and otherwise rethrows
 * the strongest failure.
 */
package com.zalvazo.clm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class License extends LicenseElement {

	/**
	 * Keyed by licensee name, so a second licensee with the same name replaces the first.
	 */
	private Map licensees = new HashMap();
	
	License(String name) {
		super(name);
	}
	
	void addLicensee(Licensee licensee) {
		licensees.put(licensee.getName(), licensee);
	}
	
	public Licensee getLicensee(String name) {
		return (Licensee )licensees.get(name);
	}
	
	public Collection getLicensees() {
		return licensees.values();
	}
	
	void verify(String productName, String featureName, String storageKey) throws LicenseManagerException {
		// Product mismatch throws at priority 0, before any licensee is tried.
		if (!getName().equals(productName))
			throw new ProductNotFoundException(productName);
		// succeeds if any licensee verifies; otherwise rethrows the highest-priority failure
		LicenseManagerException exception = null;
		for (Iterator i = licensees.values().iterator(); i.hasNext(); ) {
			try {
				((Licensee )i.next()).verify(productName, featureName, storageKey);
				exception = null;
				break;
			}
			catch (LicenseManagerException e) {
				// Strictly greater means that among failures of equal priority the first one seen
				// is kept; HashMap order is not defined, so which one that is can vary.
				if (exception == null || e.getPriority() > exception.getPriority())
					exception = e;
			}
		}
		if (exception != null)
			throw exception;
	}
}
