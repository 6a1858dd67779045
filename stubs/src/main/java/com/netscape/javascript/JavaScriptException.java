/* The old JavaScript engine's script exception (a value thrown, catchable by a script), served by Mozilla Rhino's. */
package com.netscape.javascript;

public class JavaScriptException extends org.mozilla.javascript.JavaScriptException {
	public JavaScriptException(String message) {
		super(message, null, 0);
	}
}
