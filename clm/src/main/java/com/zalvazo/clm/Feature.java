/*
 * Checks one feature of a licensee by its name and by two optional limits read from its
 * attributes. One limit is a fixed calendar end date. The other is a number of days counted from
 * the first use, which is stored through the secure storage provider. A passing day-count check
 * also records how many days are left.
 */
package com.zalvazo.clm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Feature extends LicenseElement {

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Stays Integer.MAX_VALUE unless a day-count check has run and passed on this instance.
	 */
	private long daysLeft = Integer.MAX_VALUE;
	
	Feature(String name) {
		super(name);
	}
	
	/**
	 * The name check runs before both expiry checks, so a wrong feature name always reports
	 * not-found, even when the feature has expired.
	 */
	void verify(String productName, String featureName, String storageKey) throws LicenseManagerException {
		if (!getName().equals(featureName))
			throw new FeatureNotFoundException(featureName);
		checkExpireDate(getAttribute("clm-ExpireDate"), productName, featureName);
		checkExpireDays(getAttribute("clm-ExpireDays"), productName, featureName, storageKey);
	}
	
	private void checkExpireDate(Attribute expireDate, String productName, String featureName) throws LicenseManagerException {
		if (expireDate != null) {
			if (!(expireDate instanceof StringAttribute))
				throw new InvalidLicenseFormatException();
			try {
				Date expire = dateFormat.parse(expireDate.toString());
				// A yyyyMMdd value parses to the local midnight that starts that day, so the
				// feature fails from that midnight on, not at the end of the day.
				if (new Date().compareTo(expire) >= 0)
					throw new LicenseExpiredException(productName, featureName, expire);
			}
			catch (ParseException e) {
				throw new InvalidLicenseFormatException();
			}
		}
	}
	
	private void checkExpireDays(Attribute expireDays, String productName, String featureName, String storageKey) throws LicenseManagerException {
		if (expireDays != null) {
			if (expireDays instanceof IntegerAttribute) {
				SecureStorageProvider storage = new Win32SecureStorageProvider();
				Date today = new Date();
				// The L suffix keeps the multiply in long: 30 days gives 2592000000 ms, which is
				// past the int limit.
				long duration = ((Integer )expireDays.getValue()).intValue()*86400000L;
				long firstUseDate = storage.getFirstUseDate(productName, getName(), storageKey);
				// A stored zero means no first use is recorded yet, so this call saves the current
				// time and the countdown starts now.
				if (firstUseDate == 0L)
					storage.putFirstUseDate(productName, getName(), storageKey, firstUseDate = today.getTime());
				// Example: with 1.5 days to go, (129600000 + 86399999) / 86400000 leaves 2 days
				// below.
				Date expire = new Date(firstUseDate + duration);
				if (today.after(expire))
					throw new LicenseExpiredException(productName, featureName, expire);
				// remaining days, rounded up
				daysLeft = (firstUseDate + duration - today.getTime() + 86400000 - 1)/86400000;
			}
			else
				throw new InvalidLicenseFormatException();
		}
	}
	
	public long getDaysLeft() {
		return daysLeft;
	}
}
