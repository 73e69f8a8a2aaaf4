/*
 * One licensee of a license, holding its features by name. verify first checks two optional host
 * limits. One is a node id, matched against local adapter MAC addresses. The other is a domain
 * pattern, matched against the host name and reverse-resolved names. After that it tries each
 * feature the same way License tries licensees: the first pass wins, or else the strongest failure
 * is rethrown.
 */
package com.zalvazo.clm;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Licensee extends LicenseElement {

	/**
	 * Keyed by feature name; adding a duplicate name replaces the earlier feature.
	 */
	private Map features = new HashMap();
	
	Licensee(String name) {
		super(name);
	}
	
	void addFeature(Feature feature) {
		features.put(feature.getName(), feature);
	}
	
	public Feature getFeature(String name) {
		return (Feature )features.get(name);
	}
	
	public Collection getFeatures() {
		return features.values();
	}
	
	void verify(String productName, String featureName, String storageKey) throws LicenseManagerException {
		// Node and domain failures throw straight out, so a host mismatch is reported before any
		// feature is tried.
		checkNode(getAttribute("clm-NodeId"));
		checkDomain(getAttribute("clm-Domain"));
		// succeeds if any feature verifies; otherwise rethrows the highest-priority failure
		LicenseManagerException exception = null;
		for (Iterator i = features.values().iterator(); i.hasNext(); ) {
			try {
				((Feature )i.next()).verify(productName, featureName, storageKey);
				exception = null;
				break;
			}
			catch (LicenseManagerException e) {
				// Same rule as in License: a later failure replaces the kept one only when its
				// priority is strictly higher.
				if (exception == null || e.getPriority() > exception.getPriority())
					exception = e;
			}
		}
		if (exception != null)
			throw exception;
	}
	
	/**
	 * Compares the attribute, ignoring case, with each adapter's twelve-hex-digit rendering, which
	 * has no separators.
	 */
	private void checkNode(Attribute attribute) throws LicenseManagerException {
		if (attribute != null) {
			if (attribute instanceof StringAttribute) {
				MacAddress[] addresses = MacAddress.getAll();
				for (int i = 0; i < addresses.length; ++i)
					if (addresses[i].toString().equalsIgnoreCase(attribute.toString()))
						return;
				throw new LicenseNodeException(attribute.toString());
			}
			else
				throw new InvalidLicenseFormatException();
		}
	}
	
	private void checkDomain(Attribute attribute) throws LicenseManagerException {
		if (attribute != null) {
			if (attribute instanceof StringAttribute) {
				try {
					// A failed lookup of the local host ends in the catch below and is reported as
					// a domain failure.
					String localDomain = InetAddress.getLocalHost().getHostName();
					if (!matchesDomain(localDomain, attribute.toString())) {
						// fall back to the names the local addresses resolve to
						InetAddress[] addresses = InetAddress.getAllByName(localDomain);						
						for (int i = 0; i < addresses.length; ++i) {
							// Looking up a literal IP string and then calling getHostName does a
							// reverse lookup, so each address is tested under its resolved name.
							InetAddress address = InetAddress.getByName(addresses[i].getHostAddress());
							if (matchesDomain(address.getHostName(), attribute.toString()))
								return;
						}
						throw new LicenseDomainException(attribute.toString());
					}
				}
				catch (UnknownHostException e) {
					throw new LicenseDomainException(attribute.toString());
				}
			}
			else
				throw new InvalidLicenseFormatException();
		}
	}
	
	/**
	 * A pattern "b.c" matches "b.c" and "a.b.c" but not "ab.c"; a pattern starting with a dot is a
	 * plain suffix test, and an empty pattern matches any name.
	 */
	private boolean matchesDomain(String domain, String pattern) {
		if (domain.equals(pattern))
			return true;
		if (pattern.length() == 0 || pattern.startsWith("."))
			return domain.endsWith(pattern);
		return domain.endsWith("." + pattern);
	}
}
