package com.sun.javascript;

import java.util.Vector;

/**
 * The arguments of a call.
 */
public class ListType {
    private final Vector list = new Vector();

    public ListType push(ValueType value) {
	list.addElement(value);
	return this;
    }

    /** the arguments as the engine takes them */
    Object[] translate() {
	Object[] args = new Object[list.size()];
	for (int i = 0; i < args.length; i++) {
	    args[i] = ((ValueType) list.elementAt(i)).translate();
	}
	return args;
    }
}
