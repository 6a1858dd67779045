/*
 * Turns an engine or Java object into a script value by testing its kind in a fixed order, so the
 * first test that matches decides the result.
 */
package com.sun.javascript;

import com.netscape.javascript.Scriptable;

import org.mozilla.javascript.Undefined;

/**
 * Turns a value of the engine or of Java into a script value.
 */
public class Translator {
    /**
     * Script values pass through unchanged. Java null becomes the script null, the engine's
     * Undefined becomes undefined, and NOT_FOUND becomes the undefined reference, which keeps a
     * missing property apart from undefined. Strings and chars become strings, numbers become
     * doubles, and engine objects are wrapped. Anything else falls back to its toString form, and
     * the scope is not read.
     */
    public static ValueType translate(Object value, Scriptable scope) {
	if (value instanceof ValueType) {
	    return (ValueType) value;
	} else if (value == null) {
	    return NullType.nullValue;
	} else if (value == Undefined.instance) {
	    return UndefinedType.undefinedValue;
	} else if (value == org.mozilla.javascript.Scriptable.NOT_FOUND) {
	    return UndefinedType.undefinedReference;
	} else if (value instanceof CharSequence || value instanceof Character) {
	    return new StringType(value.toString());
	} else if (value instanceof Number) {
	    return new NumberType(((Number) value).doubleValue());
	} else if (value instanceof Boolean) {
	    return new BooleanType(((Boolean) value).booleanValue());
	} else if (value instanceof org.mozilla.javascript.Scriptable) {
	    return ObjectType.engineValue((org.mozilla.javascript.Scriptable) value);
	}
	return new StringType(value.toString());
    }
}
