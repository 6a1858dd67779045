/*
 * Builds a page's global window object when init is called on it. init marks the object
 * initialized, names its class Window and declares its properties, building each sub-object around
 * the formatter and the window. It also declares an engine function that constructs options.
 * destroy does nothing, and getDocumentURL reads the URL of the formatter's current document.
 */
package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

import java.net.URL;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.ScriptableObject;

import sunw.hotjava.doc.DocumentFormatter;

/**
 * The window, the global object of a page's scripts: window, self and parent
 * (itself, at the top), status, document, screen, navigator with its plugins,
 * and the Option constructor.
 */
public class WindowObject implements Init {
    DocumentFormatter formatter;

    public WindowObject(DocumentFormatter formatter) {
	this.formatter = formatter;
    }

    public void init(final ObjectType w) {
	w._initialized_ = true;
	w._classname_ = "Window";
	try {
	    w.declare("window", w);
	    w.declare("self", w);
	    w.declare("parent", w);
	    w.declare("status", StringType.emptyValue);
	    w.declare("document", new ObjectType(new DocumentObject(formatter, w)));
	    w.declare("screen", new ObjectType(new ScreenObject(w)));
	    // The navigator has no Init hook, so its class name and parent scope are set by hand. Its
	    // plugins property is declared read-only, so a script cannot replace the plugin array.
	    ObjectType navigator = new ObjectType((Init) null);
	    navigator._classname_ = "Navigator";
	    navigator.setParentScope(w);
	    ObjectType plugins = new ObjectType(new PluginArrayObject(navigator));
	    plugins.setParentScope(navigator);
	    navigator.declare("plugins", plugins, ScriptableObject.READONLY);
	    w.declare("navigator", navigator);
	    // new Option(text, value, defaultSelected, selected)
	    w.declare("Option", ObjectType.engineValue(new BaseFunction() {
		public org.mozilla.javascript.Scriptable construct(org.mozilla.javascript.Context cx,
			org.mozilla.javascript.Scriptable scope, Object[] args) {
		    // There are always four slots: arguments past the fourth are ignored and missing ones
		    // become undefined, so new Option('Three') leaves the value and both flags undefined.
		    ValueType[] v = new ValueType[4];
		    for (int i = 0; i < v.length; i++) {
			v[i] = i < args.length ? Translator.translate(args[i], w) : UndefinedType.undefinedValue;
		    }
		    return new ObjectType(new OptionObject(v[0], v[1], v[2], v[3]));
		}
	    }));
	} catch (JavaScriptException e) {
	    // Declaring can fail only with the checked JavaScriptException. init declares no
	    // exceptions, so that exception is rethrown unchecked with only its message text.
	    throw new RuntimeException(e.toString());
	}
    }

    public void destroy(ObjectType w) {
    }

    public URL getDocumentURL() throws JavaScriptException {
	return formatter.getDocument().getURL();
    }
}
