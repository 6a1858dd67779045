package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

import org.mozilla.javascript.ScriptableObject;

/**
 * plugin array object has the length property and a refresh method.
 *
 */
class PluginArrayObject implements Init {    
    /** The debug flag. */
    private static boolean debug;
    /** The parent. */
    private ObjectType parent;
    
    /**
     * Constructor.
     *
     * @param parent the parent
     */
    public PluginArrayObject(ObjectType parent){
	this.parent = parent;	
    }
    
    /**
     * Method used by ObjectType to initialize an Object to a PluginArrayObject.
     */
    public void init (ObjectType obj) {
	obj._initialized_ = true;
	obj._classname_ = "PluginArray";		
	try {
 	    obj.declareHostMethod("refresh");
	    obj.declare("length", new NumberType(0.0), ScriptableObject.READONLY);
	} catch (JavaScriptException jse) {
	    throw new RuntimeException("error in init: " + jse.getMessage());
	}
    }

    /**
     * Does nothing.
     */
    public void destroy(ObjectType obj) {
    }

    /**
     * Does nothing.
     *
     * @param context the context
     * @param args the args
     * @return the undefined value
     */
    public ValueType refresh(ScriptContext context, ListType args) {
	return UndefinedType.undefinedValue;
    }
}
