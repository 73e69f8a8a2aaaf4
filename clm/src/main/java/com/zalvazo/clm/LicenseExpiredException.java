package com.zalvazo.clm;

import java.util.Date;

/**
 * Raised when a feature's expiry date, fixed or counted from first use, has passed.
 */
public class LicenseExpiredException extends LicenseManagerException {

	private String product;
	private String feature;
	private Date expire;

	/**
	 * Package-private, so only code in com.zalvazo.clm raises it; callers read the details through
	 * the getters.
	 */
	LicenseExpiredException(String product, String feature, Date expire) {
		this.product = product;
		this.feature = feature;
		this.expire = expire;
	}

	public String getProduct() {
		return product;
	}

	public String getFeature() {
		return feature;
	}

	public Date getExpire() {
		return expire;
	}
}
