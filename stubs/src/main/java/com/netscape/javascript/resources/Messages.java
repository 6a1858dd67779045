/* The old JavaScript engine's message bundle, served by Mozilla Rhino's. */
package com.netscape.javascript.resources;

import java.util.Enumeration;
import java.util.ResourceBundle;

public class Messages extends ResourceBundle {
	private final ResourceBundle rhino = ResourceBundle.getBundle("org.mozilla.javascript.resources.Messages");

	protected Object handleGetObject(String key) {
		return rhino.containsKey(key) ? rhino.getObject(key) : null;
	}

	public Enumeration<String> getKeys() {
		return rhino.getKeys();
	}
}
