package com.sun.javascript;

/**
 * Debug output of the scripting classes.
 */
public class Debugger {
    public static void trace(String message) {
	System.err.println(message);
    }
}
