/*
 * An Init that gives an event object two read-only properties, type and target, for the handlers
 * fired by InputObject on focus and blur. destroy has nothing to release.
 */
package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script's event object: its type and the object it happened to.
 */
public class EventObject implements Init {
    private final ObjectType target;
    private final String type;

    public EventObject(ObjectType target, String type) {
	this.target = target;
	this.type = type;
    }

    public void init(ObjectType obj) {
	obj._initialized_ = true;
	obj._classname_ = "Event";
	try {
	    obj.declare("type", new StringType(type), ScriptableObject.READONLY);
	    obj.declare("target", target, ScriptableObject.READONLY);
	} catch (JavaScriptException e) {
	    throw new RuntimeException(e.toString());
	}
    }

    public void destroy(ObjectType obj) {
    }
}
