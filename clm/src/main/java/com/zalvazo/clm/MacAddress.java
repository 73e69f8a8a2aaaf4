/*
 * Lists the host's network adapters by name and hardware address, using a native method that
 * builds the objects. toString prints an address as lowercase hex with no separators, which
 * Licensee compares with node ids.
 */
package com.zalvazo.clm;

public class MacAddress {
	
	static {
		// The native library is loaded only if the shared helper reports it has not been loaded
		// yet.
		if (!com.zalvazo.utils.NativeLibrary.wasLoaded())
			System.loadLibrary("cinnabar");
	}
	
	private String name;
	private int[] addr;
	
	private MacAddress(String name, int[] addr) {
		this.name = name;
		this.addr = addr;
	}
	
	public int[] getAddress() {
		return addr;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Each of the first six entries becomes two hex digits, so a byte value of 10 prints as "0a"
	 * and the result is always 12 characters.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < 6; ++i) {
			StringBuffer part = new StringBuffer(Integer.toHexString(addr[i]));
			while (part.length() < 2)
				part.insert(0, '0');
			result.append(part.toString());
		}
		return result.toString();
	}

	/**
	 * Each static accessor calls the native method again, so counts and indexes reflect the
	 * adapters at the time of that call.
	 */
	public static int getNumAdapters() {
		return _getMacAddresses().length;
	}
	
	public static MacAddress get(int index) {
		// An index past the end throws ArrayIndexOutOfBoundsException.
		return _getMacAddresses()[index];
	}
	
	public static MacAddress[] getAll() {
		return _getMacAddresses();
	}
	
	/**
	 * Prints each adapter's index, name and hex address, one per line.
	 */
	public static void main(String[] args) {
		MacAddress[] addresses = MacAddress.getAll();
		for (int i = 0; i < addresses.length; ++i) {
			System.out.println("interface " + i + ": " + addresses[i].getName()
					+ "/" + addresses[i]);
		}
	}
	
	private static native MacAddress[] _getMacAddresses();
}
