/*
 * The single script null: it reads as "null", false and 0, and is passed to the engine as Java
 * null. The private constructor keeps nullValue the only instance.
 */
package com.sun.javascript;

/**
 * The script value null.
 */
public class NullType extends ValueType {
    public static final NullType nullValue = new NullType();

    private NullType() {
    }

    public StringType toStringType() {
	return new StringType("null");
    }

    public BooleanType toBooleanType() {
	return new BooleanType(false);
    }

    public NumberType toNumberType() {
	return new NumberType(0);
    }

    public Object translate() {
	return null;
    }
}
