/*
 * Keeps first-use dates through native methods. The static block loads the native library unless
 * the shared helper reports that it is already loaded.
 */
package com.zalvazo.clm;

class Win32SecureStorageProvider implements SecureStorageProvider {
	
	static {
		if (!com.zalvazo.utils.NativeLibrary.wasLoaded())
			System.loadLibrary("cinnabar");
	}
	
	public native void putFirstUseDate(String product, String feature, String storageKey, long date) throws SecureStorageException;

	public native long getFirstUseDate(String product, String feature, String storageKey) throws SecureStorageException;
}
