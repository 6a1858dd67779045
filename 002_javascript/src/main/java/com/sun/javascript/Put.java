package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

/**
 * A host object's hook for writing its properties: it returns the value to
 * keep in the object's table, or null when it has dealt with the value itself.
 */
public interface Put {
    ValueType put(ObjectType obj, String name, ValueType value) throws JavaScriptException;
}
