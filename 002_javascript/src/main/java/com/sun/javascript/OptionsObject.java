package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

import sunw.hotjava.forms.OPTION;
import sunw.html.Attributes;

/**
 * OptionsObject corresponds to the option list of a single HTML select element.
 *
 */
class OptionsObject implements Init, Get, Put {
    /**
     * debug messages
     */
    private static final boolean debug = false;
    /** The parent. */
    private ObjectType parent;
    /** The select object. */
    private SelectObject selectObject;
    /** The comp proxy. */
    private FormComponentProxy compProxy;
    /** The this object. */
    private ObjectType thisObject;
    /** The number of options. */
    private int numberOfOptions;
    
    /**
     * Constructor.
     *
     * @param compProxy the comp proxy
     * @param parent the parent
     */
    public OptionsObject(FormComponentProxy compProxy, ObjectType parent) {
        this.parent = parent;
        this.compProxy = compProxy;
    }

    /**
     * Method used by ObjectType to initialize an Object to an OptionsObject.
     */
    public void init(ObjectType obj) {
	obj._initialized_ = true;
	thisObject = obj;
	obj._classname_ = "Options";
	obj._init_ = this;
	obj._get_ = this;
	obj._put_ = this;
    }
    
    /**
     * Does nothing.
     */
    public void destroy(ObjectType obj) {
    }

    /**
     * get value of property with the given name.
     *
     * @param obj the obj
     * @param name the name
     * @return the value type
     * @exception JavaScriptException the java script exception
     */
    public ValueType get(ObjectType obj, String name) throws JavaScriptException {
        ValueType answer = UndefinedType.undefinedReference;
        if (name.equals("length")) {
            answer = Translator.translate(new Integer(compProxy.getItemCount()), obj);
        } else if (name.equals("selectedIndex")) {
            answer = parent.get("selectedIndex");
        }
        return answer;
    }

    /**
     * put value of property of the given name
     *
     * @param obj the obj
     * @param name the name
     * @param value the value
     * @return the value type
     * @exception JavaScriptException the java script exception
     */
    public ValueType put(ObjectType obj, String name, ValueType value) throws JavaScriptException {
	ValueType answer = value;
        if (name.equals("length")) {
            answer = putLength(obj, value);
	} else {
	    try {
        	int i = Integer.parseInt(name);
		if (value instanceof StringType) {
		    throw new JavaScriptException("cannot set Input.options to incompatible String.");
		} else if (value instanceof ObjectType) {
		    ObjectType option = (ObjectType) value;
		    ValueType textValue = option.get("text");
		    ValueType valueValue = option.get("value");
		    String text;
		    if (textValue == UndefinedType.undefinedReference || textValue == UndefinedType.undefinedValue) {
			text = "---???---";
		    } else {
			text = textValue.toString();
		    }
		    String valueString;
		    if (valueValue == UndefinedType.undefinedReference || valueValue == UndefinedType.undefinedValue) {
			valueString = text;
		    } else {
			valueString = valueValue.toString();
		    }
		    if (i >= compProxy.getItemCount()) {
			int k = compProxy.getItemCount();
			while (k < i) {
			    compProxy.addOption(" ", " ", k);
			    obj.put(k, obj, new ObjectType(new OptionObject(compProxy, k, " ")));
			    k++;
			}
		    } else {
			compProxy.removeOption(i);
		    }
		    compProxy.addOption(text, valueString, i);
		    answer = new ObjectType(new OptionObject(compProxy, i, valueString));
		}
	    } catch (NumberFormatException nfe) {
		// do nothing
	    }
	}
	return answer;
    }

    /**
     * Resizes the option list to the new length.
     *
     * @param obj the obj
     * @param value the value
     * @return the value type
     * @exception JavaScriptException the java script exception
     */
    private ValueType putLength(ObjectType obj, ValueType value) throws JavaScriptException {
        int oldLength = obj.get("length").toNumberType().intValue();
        int newLength = value.toNumberType().intValue();
        if (oldLength > newLength) {
	    for (int i = oldLength - 1; i >= newLength; i--) {
	        compProxy.removeOption(i);
	        obj.delete(i);
	    }
	    return value;
        } else if (oldLength < newLength){
	    for (int i = oldLength; i < newLength; i++) {
	        compProxy.addOption("", "", i);
	        obj.put(i, obj, new ObjectType(new OptionObject(compProxy, i, "")));
	    }
	    return value;
        }
        return value;
     }

    /**
     * Adds the option.
     *
     * @param option the option
     * @return true, if successful
     */
    public boolean addOption(OPTION option) {
      if (thisObject != null && !thisObject._initialized_) {
        init(thisObject);
      }
      try {
        String valueText = null;
	Attributes attributes = option.getAttributes();
	if (attributes == null) {
	    valueText = null;
	} else {
	    valueText = attributes.get("value");
	}
        ObjectType optionObject = new ObjectType(new OptionObject(compProxy, numberOfOptions, valueText));
        thisObject.declare(numberOfOptions, optionObject);
	numberOfOptions++;
	thisObject.declare("length", new NumberType(numberOfOptions));
      } catch(JavaScriptException ex){
	  ex.printStackTrace();
      }
      return true;
    }
}
