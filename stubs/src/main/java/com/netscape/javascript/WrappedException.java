/* The old JavaScript engine's wrapper of a Java exception thrown out of host code, served by Mozilla Rhino's. */
package com.netscape.javascript;

public class WrappedException extends org.mozilla.javascript.WrappedException {
	public WrappedException(Throwable exception) {
		super(exception);
	}
}
