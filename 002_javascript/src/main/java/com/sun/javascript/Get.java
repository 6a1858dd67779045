package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

/**
 * A host object's hook for reading its properties; UndefinedType.undefinedReference
 * leaves the property to the object's table.
 */
public interface Get {
    ValueType get(ObjectType obj, String name) throws JavaScriptException;
}
