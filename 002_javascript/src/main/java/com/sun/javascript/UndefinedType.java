package com.sun.javascript;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Undefined: undefinedValue is the script value undefined; undefinedReference
 * answers for a property that is not there ("not mine" from a property hook).
 */
public class UndefinedType extends ValueType {
    public static final UndefinedType undefinedValue = new UndefinedType();
    public static final UndefinedType undefinedReference = new UndefinedType();

    private UndefinedType() {
    }

    public StringType toStringType() {
	return new StringType("undefined");
    }

    public BooleanType toBooleanType() {
	return new BooleanType(false);
    }

    public NumberType toNumberType() {
	return new NumberType(Double.NaN);
    }

    public Object translate() {
	return this == undefinedValue ? Undefined.instance : Scriptable.NOT_FOUND;
    }
}
