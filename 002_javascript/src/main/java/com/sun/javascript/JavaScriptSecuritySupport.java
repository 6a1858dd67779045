package com.sun.javascript;

import com.netscape.javascript.SecuritySupport;

import java.net.URL;

import sunw.hotjava.script.ScriptSecuritySupportInterface;

/**
 * The security identity of a page's scripts: the URL of its document.
 */
public class JavaScriptSecuritySupport implements SecuritySupport, ScriptSecuritySupportInterface {
    private final URL docURL;
    private ObjectType window;

    public JavaScriptSecuritySupport(URL docURL, ObjectType window) {
	this.docURL = docURL;
	this.window = window;
    }

    /** the security domain the page's scripts run in */
    public Object getCurrentSecurityContext() {
	return docURL;
    }

    public void destroy() {
	window = null;
    }
}
