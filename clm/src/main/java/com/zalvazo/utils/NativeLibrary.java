package com.zalvazo.utils;

/**
 * Tells whether the native library cinnabar is loaded yet, so that the classes that need it load
 * it once: false on the first call, true on every later one.
 */
public class NativeLibrary {

	private static boolean loaded = false;

	/**
	 * Synchronized so that two classes initialising at once can't both see false.
	 */
	public static synchronized boolean wasLoaded() {
		boolean wasLoaded = loaded;
		loaded = true;
		return wasLoaded;
	}
}
