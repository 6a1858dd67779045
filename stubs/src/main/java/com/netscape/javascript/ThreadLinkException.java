/* The old JavaScript engine's error for a context entered on a thread it doesn't belong to. */
package com.netscape.javascript;

public class ThreadLinkException extends Exception {
	public ThreadLinkException(String message) {
		super(message);
	}
}
