/*
 * Holds a script boolean and converts it: to the text "true" or "false", to the number 1 or 0, and
 * to a Java Boolean for the engine.
 */
package com.sun.javascript;

/**
 * A script boolean.
 */
public class BooleanType extends ValueType {
    private final boolean value;

    public BooleanType(boolean value) {
	this.value = value;
    }

    public boolean booleanValue() {
	return value;
    }

    public StringType toStringType() {
	return new StringType(String.valueOf(value));
    }

    public BooleanType toBooleanType() {
	return this;
    }

    public NumberType toNumberType() {
	return new NumberType(value ? 1 : 0);
    }

    public Object translate() {
	return Boolean.valueOf(value);
    }
}
