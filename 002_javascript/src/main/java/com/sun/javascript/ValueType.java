package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

/**
 * A script value, with the conversions of the language: to a string, a boolean
 * and a number. translate() gives the value as the engine and Java take it.
 */
public abstract class ValueType {
    public abstract StringType toStringType() throws JavaScriptException;

    public abstract BooleanType toBooleanType() throws JavaScriptException;

    public abstract NumberType toNumberType() throws JavaScriptException;

    public abstract Object translate();

    /** the value's string form in the language */
    public String toString() {
	return toStringType().toString();
    }
}
