/*
 * Holds one named value of a license element, whose subclass supplies the value and whose toString
 * prints that value.
 */
package com.zalvazo.clm;

public abstract class Attribute {

	private String name;
	
	static Attribute create(String name, String valueType, String value) throws LicenseManagerException {
		// The type tag is matched ignoring case; an "int" value that is not a number throws
		// NumberFormatException, not a license exception.
		if (valueType.equalsIgnoreCase("string"))
			return new StringAttribute(name, value);
		else if (valueType.equalsIgnoreCase("int"))
			return new IntegerAttribute(name, Integer.parseInt(value));
		else
			throw new InvalidLicenseFormatException();
	}
	
	protected Attribute(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public abstract Object getValue();
	
	public String toString() {
		return getValue().toString();
	}
}
