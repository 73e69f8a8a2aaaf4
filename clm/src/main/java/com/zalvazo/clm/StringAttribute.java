/*
 * Attribute that holds a string and returns it unchanged from getValue.
 */
package com.zalvazo.clm;

public class StringAttribute extends Attribute {

	private String value;
	
	StringAttribute(String name, String value) {
		super(name);
		this.value = value;
	}
	
	public Object getValue() {
		return value;
	}
}
