/*
 * Wraps a Java string as a script value: it is its own string form, counts as true only when
 * non-empty, and converts to a number through the engine's ScriptRuntime.toNumber.
 */
package com.sun.javascript;

import org.mozilla.javascript.ScriptRuntime;

/**
 * A script string.
 */
public class StringType extends ValueType {
    public static StringType emptyValue = new StringType("");

    private final String value;

    public StringType(String value) {
	this.value = value;
    }

    public StringType toStringType() {
	return this;
    }

    public BooleanType toBooleanType() {
	return new BooleanType(value.length() > 0);
    }

    public NumberType toNumberType() {
	return new NumberType(ScriptRuntime.toNumber(value));
    }

    public Object translate() {
	return value;
    }

    public String toString() {
	return value;
    }
}
