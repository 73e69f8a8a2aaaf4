package com.zalvazo.clm;

public class LicenseManagerException extends Exception {

	// higher values win when several verification failures compete
	private int priority;
	
	protected LicenseManagerException(int priority) {
	    this.priority = priority;
    }
	
	protected LicenseManagerException() {
		this(1);
	}	

	int getPriority() {
		return priority;
	}
}
