/*
 * Stores and reads a first-use time in milliseconds for each product, feature and key; Feature
 * treats a read of zero as not yet stored.
 */
package com.zalvazo.clm;

interface SecureStorageProvider {

	public void putFirstUseDate(String product, String feature, String storageKey, long date) throws SecureStorageException;

	public long getFirstUseDate(String product, String feature, String storageKey) throws SecureStorageException;
}
