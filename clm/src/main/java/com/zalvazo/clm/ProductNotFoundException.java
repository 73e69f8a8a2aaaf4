/*
 * Failure for a product-name mismatch, with priority 0 so any other failure outranks it.
 */
package com.zalvazo.clm;

public class ProductNotFoundException extends LicenseManagerException {

	private String product;
	
	ProductNotFoundException(String product) {
		super(0);
		this.product = product;
	}
	
	public String getProduct() {
		return product;
	}
}
