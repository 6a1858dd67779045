/*
 * Turns a script object into the read-only "Screen" object: init marks it initialized, puts it in
 * the parent's scope and declares six numeric properties taken from the default AWT toolkit. Both
 * depth values come from the pixel size of the toolkit's color model.
 */
package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.mozilla.javascript.ScriptableObject;

/**
 * 
 * The Class ScreenObject.
 */
public class ScreenObject implements Init {
    
    /** The Constant debug. */
    private final static boolean debug = false;

    /** The parent. */
    private ObjectType parent;
    
    /**
     * Constructor.
     *
     * @param parent the parent
     */
    public ScreenObject(ObjectType parent) {
	this.parent = parent;
    }
    
    /**
     * Method used by ObjectType to initialize an Object to a ScreenObject.
     */
    public void init(ObjectType o) {
	o._initialized_ = true;
	o.setParentScope(parent);
	o._classname_ = "Screen";
	try {
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
	    Dimension d = toolkit.getScreenSize();
	    // The avail sizes reuse the full screen size d, so nothing is subtracted from them and
	    // they always equal width and height.
	    o.declare("availHeight", new NumberType(d.height), ScriptableObject.READONLY);	    
	    o.declare("availWidth", new NumberType(d.width), ScriptableObject.READONLY);
	    o.declare("colorDepth", new NumberType(toolkit.getColorModel().getPixelSize()), ScriptableObject.READONLY);
	    o.declare("height", new NumberType(d.height), ScriptableObject.READONLY);
	    o.declare("pixelDepth", new NumberType(toolkit.getColorModel().getPixelSize()), ScriptableObject.READONLY);
	    o.declare("width", new NumberType(d.width), ScriptableObject.READONLY);
	} catch (JavaScriptException e) {
	    // init declares no checked exceptions, so a failed declare is rethrown unchecked.
	    throw new RuntimeException(e.toString());
	}
    }
	
    /**
     * Does nothing.
     */
    public void destroy(ObjectType obj) {
    }
}
