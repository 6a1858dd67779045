package com.sun.javascript;

import com.netscape.javascript.Context;
import com.netscape.javascript.JavaScriptException;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;

/**
 * A form element: its name, form, type and value, and the handlers written in
 * the page for it (onfocus, onblur and those of the element's kind).
 */
public class InputObject implements Init, Get, Put, FocusListener {
    protected FormComponentProxy compProxy;
    /** the element as its form sends it */
    protected FormComponentProxy formPanel;
    protected DocItem item;
    protected ObjectType thisObject;
    protected boolean focusRegistered;
    private final DocumentFormatter formatter;
    /** the names of the handlers written in the page */
    private final Vector pageHandlers = new Vector();

    public InputObject(DocumentFormatter formatter, Formatter itemView, DocItem item, ObjectType doc, int type) {
	this.formatter = formatter;
	this.item = item;
	compProxy = formPanel = new FormComponentProxy(itemView.getComponent(item), getAttribute("name"));
    }

    private String getAttribute(String name) {
	return ((TagItem) item).getAttributes().get(name);
    }

    public void init(ObjectType obj) {
	thisObject = obj;
	obj._initialized_ = true;
	obj._classname_ = "Input";
	obj._get_ = this;
	obj._put_ = this;
	defineEventHandler("onfocus");
	defineEventHandler("onblur");
    }

    public void destroy(ObjectType obj) {
	if (focusRegistered) {
	    compProxy.getComponent().removeFocusListener(this);
	}
    }

    public ValueType get(ObjectType obj, String name) throws JavaScriptException {
	if (name.equals("name")) {
	    return new StringType(getAttribute("name"));
	} else if (name.equals("form")) {
	    return (ObjectType) obj.getParentScope();
	} else if (name.equals("type")) {
	    return getType();
	} else if (name.equals("value")) {
	    return getValue();
	}
	return UndefinedType.undefinedReference;
    }

    public ValueType put(ObjectType obj, String name, ValueType value) throws JavaScriptException {
	if (name.equals("value")) {
	    return putValue(value);
	} else if (name.equals("onfocus") || name.equals("onblur")) {
	    registerFocus();
	}
	return value;
    }

    protected ValueType getType() {
	return new StringType(getAttribute("type"));
    }

    protected ValueType getValue() {
	return new StringType(getAttribute("value"));
    }

    protected ValueType putValue(ValueType value) {
	return value;
    }

    /**
     * Makes the handler written in the page's attribute of that name a function
     * of the element; it listens once its window does (listen).
     */
    protected void defineEventHandler(String name) {
	String source = getAttribute(name);
	if (source == null) {
	    return;
	}
	Context cx = Context.getCurrentContext();
	boolean entered = false;
	try {
	    if (cx == null) {
		cx = new Context(null);
		cx.enter();
		entered = true;
	    }
	    try {
		thisObject.declare(name, Translator.translate(cx.compileFunction(thisObject,
		    "function " + name + "(event) {\n" + source + "\n}", formatter.getDocument().getURL().toString(), 1), thisObject));
		pageHandlers.addElement(name);
	    } finally {
		if (entered) {
		    cx.exit();
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /** the page's handlers, stored through put, so the element starts listening */
    void listen() {
	for (int i = 0; i < pageHandlers.size(); i++) {
	    String name = (String) pageHandlers.elementAt(i);
	    thisObject.put(name, thisObject.get(name));
	}
    }

    /** fires onfocus and onblur from the component */
    protected void registerFocus() {
	if (!focusRegistered) {
	    focusRegistered = true;
	    compProxy.getComponent().addFocusListener(this);
	}
    }

    public void focusGained(FocusEvent e) {
	thisObject.fireEvent(new EventObject(thisObject, "focus"), "onfocus");
    }

    public void focusLost(FocusEvent e) {
	thisObject.fireEvent(new EventObject(thisObject, "blur"), "onblur");
    }
}
