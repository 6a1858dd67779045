/*
 * Exposes an HTML select control to scripts as a "Select" object whose selectedIndex reads and
 * drives the component proxy. Reads and writes of length and of numeric names go to one shared
 * options object built over the same proxy, so select[2] maps to options[2]. Assigning onchange
 * subscribes this object for item events once, after which each item change fires a "change" event
 * at the script object. destroy drops that subscription before the superclass teardown.
 */
package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.mozilla.javascript.ScriptableObject;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.forms.OPTION;
import sunw.html.Attributes;

//
// This class handles the select object
//

public class SelectObject extends InputObject implements Init, Get, Put, ItemListener {

    private static final boolean debug  = false;

    public SelectObject(DocumentFormatter formatter, Formatter itemView,
			DocItem item, ObjectType doc) {
	super(formatter, itemView, item, doc, 0);
    }

    public void init(ObjectType obj) {
	super.init(obj);
	// If the superclass init left the object uninitialized, no Select properties or onchange
	// handler are declared.
	if (!obj._initialized_) {
	    return;
	}
	obj._classname_ = "Select";
	try {
	    obj.declare("length", getLength(), ScriptableObject.READONLY);
	    obj.declare("options", getOptions(), ScriptableObject.READONLY);
	    obj.declare("selectedIndex", getSelectedIndex());
	} catch (JavaScriptException e) {
	    // this should never happen
	    throw new RuntimeException(e.toString());
	}
	defineEventHandler("onchange");
    }

    public void destroy(ObjectType obj) {
        if (itemRegistered) {
            compProxy.removeItemListener(this);
        }
	super.destroy(obj);
    }

    public ValueType get(ObjectType obj, String name) throws JavaScriptException {
	ValueType value = UndefinedType.undefinedReference;
	if (name.equals("selectedIndex")) {
	    value = getSelectedIndex();
	} else if (name.equals("length")) {
	    value = getLength();
	} else {
	    value = super.get(obj, name);
	    // Only names the superclass leaves undefined are tried as an index; "2" yields the
	    // translated option at index 2, while a non-numeric name stays undefined.
	    if (value == UndefinedType.undefinedReference) {
		try {
		    int index = Integer.parseInt(name);
		    ObjectType options = getOptions();
		    value = Translator.translate(options.get(index, options), obj);
		} catch (NumberFormatException e) {
		}
	    }
	}
	return value;
    }

    protected ValueType getType() {
	Attributes a = ((TagItem)item).getAttributes();
	boolean isMultiple = false;
	// Presence of a multiple attribute alone decides the type, matched case-insensitively; its
	// value is never read.
	for (int i = 0; i < a.length(); i++) {
	    if (a.getName(i).equalsIgnoreCase("multiple")) {
	        isMultiple = true;
		break;
	    }
	}
	if (isMultiple) {
	    return new StringType("select-multiple");
	} else {
	    return new StringType("select-one");
	}
    }

    protected ValueType getValue() {
	return UndefinedType.undefinedReference;
    }

    private ValueType getLength()  throws JavaScriptException {
	return getOptions().get("length");
    }

    private ObjectType optionsObject = null;

    private ObjectType getOptions() {
        // Created on first use and then reused, so get, put, getLength and addOption all work on
        // the same options object.
        if (optionsObject == null) {
            optionsObject = new ObjectType(new OptionsObject(compProxy, thisObject));
        }
	return optionsObject;
    }

    private ValueType getSelectedIndex() {
	return new NumberType(compProxy.getSelectedIndex());
    }

    public ValueType put(ObjectType obj, String name, ValueType value) throws JavaScriptException {
	if (name.equals("selectedIndex")) {
	    value = putSelectedIndex(value);
	} else if (name.equals("length")) {
	    getOptions().put("length", value);
	    value = null;
	} else if (name.equals("onchange")) {
	    registerItem();
	} else {
	    try {
		int index = Integer.parseInt(name);
		getOptions().put(index, getOptions(), value.translate());
		value = null;
	    } catch (NumberFormatException e) {
		value = super.put(obj, name, value);
	    }
	}
	return value;
    }

    protected ValueType putValue(ValueType value) {
	return value;
    }
    
    private ValueType putSelectedIndex(ValueType value) throws JavaScriptException {
	int index = value.toNumberType().intValue();
	compProxy.select(index);
	return null;
    }

    //
    // Register focus and remember the current value of the component.
    //
    protected void registerFocus() {
	if (focusRegistered) {
	    return;
	}
	super.registerFocus();
        lastValue = formPanel.getValue();
        // Keeps the text from the first '=' onwards, '=' included; for example "size=large"
        // becomes "=large".
        if (lastValue.indexOf('=') >= 0) {
            lastValue = lastValue.substring(lastValue.indexOf('='));
        }
    }

    private boolean itemRegistered = false;

    private void registerItem() {
	// The flag keeps repeated onchange assignments from adding the listener more than once, and
	// destroy checks it before removing the listener.
	if (itemRegistered) {
	    return;
	}
	itemRegistered = true;
	compProxy.addItemListener(this);
    }

    public void itemStateChanged(ItemEvent evt) {
        thisObject.fireEvent(
            new EventObject(thisObject, "change"), "onchange");
    }

    private String lastValue;

    public boolean addOption(OPTION o) {        
        // The cast holds because getOptions always wraps an OptionsObject.
        return ((OptionsObject)getOptions()._init_).addOption(o);
    }

}
