package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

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
	    obj.declare("type", new StringType(type), 1);
	    obj.declare("target", target, 1);
	} catch (JavaScriptException e) {
	    throw new RuntimeException(e.toString());
	}
    }

    public void destroy(ObjectType obj) {
    }
}
