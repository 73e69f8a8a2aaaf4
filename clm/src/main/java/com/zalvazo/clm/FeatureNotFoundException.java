/*
 * Failure for a feature-name mismatch, with priority 0 so any other failure outranks it.
 */
package com.zalvazo.clm;

public class FeatureNotFoundException extends LicenseManagerException {

	private String feature;

	FeatureNotFoundException(String feature) {
		super(0);
		this.feature = feature;
	}
	
	public String getFeature() {
		return feature;
	}
}
