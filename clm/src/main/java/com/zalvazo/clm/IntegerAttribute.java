/*
 * Attribute that holds an int and boxes it into an Integer on each getValue.
 */
package com.zalvazo.clm;

public class IntegerAttribute extends Attribute {

	private int value;
	
	IntegerAttribute(String name, int value) {
		super(name);
		this.value = value;
	}
	
	public Object getValue() {
		return new Integer(value);
	}
}
