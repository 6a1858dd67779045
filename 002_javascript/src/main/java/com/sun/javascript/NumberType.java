/*
 * A script number held as a double. intValue truncates toward zero, so 2.9 gives 2. Its text comes
 * from the engine's base-10 formatting, and it is true unless it is 0 or NaN.
 */
package com.sun.javascript;

import org.mozilla.javascript.ScriptRuntime;

/**
 * A script number.
 */
public class NumberType extends ValueType {
    private final double value;

    public NumberType(double value) {
	this.value = value;
    }

    public int intValue() {
	return (int) value;
    }

    public StringType toStringType() {
	return new StringType(ScriptRuntime.numberToString(value, 10));
    }

    public BooleanType toBooleanType() {
	return new BooleanType(value != 0 && !Double.isNaN(value));
    }

    public NumberType toNumberType() {
	return this;
    }

    public Object translate() {
	return Double.valueOf(value);
    }
}
