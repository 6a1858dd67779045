package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

/**
 * OptionObject: Corresponds to option tag in HTML and 
 * describes a single choice.  
 * 
 */
public class OptionObject implements Init, Get, Put {

    /**
     * debug messages
     */
    private static final boolean debug = false;
    /** The comp. */
    private FormComponentProxy compProxy;
    /** The index. */
    private int index;
    /** The defaultSelected. */
    private ValueType defaultSelected;
    /** The selected. */
    private ValueType selected;
    /** The text. */
    private ValueType text;
    /** The value. */
    private ValueType value;
    /** The this object. */
    private ObjectType thisObject;
    /** The init finished. */
    private boolean initFinished = false;

    /**
     * Constructor.
     *
     * @param compProxy the comp proxy
     * @param index the index
     * @param value the value
     */
    public OptionObject(FormComponentProxy compProxy, int index,
            String value) {
        this.compProxy = compProxy;
        this.index = index;
        this.value = (value == null ) ? StringType.emptyValue : new StringType(value);
        defaultSelected = new BooleanType(compProxy.getSelectedIndex() == index);
    }

    /**
     * Constructor.
     *
     * @param text the text
     * @param value the value
     * @param defaultSelected the default selected
     * @param selected the selected
     */
    public OptionObject(ValueType text, ValueType value,
            ValueType defaultSelected, ValueType selected) {
        this.defaultSelected = defaultSelected;
        this.selected = selected;
        this.text = text;
        this.value = value;
    }
    
    /**
     * Method used by ObjectType to initialize an Object to an OptionObject.
     */
    public void init(ObjectType obj) {
	obj._initialized_ = true;
	thisObject = obj;
	obj._get_ = this;
	obj._put_ = this;
	obj._classname_ = "Option";
	try {
	    obj.declare("defaultSelected", getDefaultSelected());
	    obj.declare("selected", getSelected());
	    obj.declare("text", getText());
	    obj.declare("value", getValue());
	} catch (JavaScriptException jse) {
	    throw new RuntimeException(jse.toString());
	}
	initFinished = true;
    }
    
    /**
     * Does nothing.
     */
    public void destroy(ObjectType obj) {
    }

    /**
     * get property value for the given name.
     *
     * @param obj the obj
     * @param name the name
     * @return the value type
     * @exception JavaScriptException the java script exception
     */
    public ValueType get(ObjectType obj, String name) throws JavaScriptException {
	ValueType answer = UndefinedType.undefinedReference;
	if (name.equals("selected"))
	    answer = getSelected();
	else if (name.equals("defaultSelected"))
	    answer = getDefaultSelected();
	else if (name.equals("text"))
	    answer = getText();
	else if (name.equals("value"))
	    answer = getValue();
	return answer;
    }

    /**
     * Gets the selected.
     *
     * @return the selected
     */
    private ValueType getSelected() {
        if (compProxy == null)
            return (selected);
        int i = compProxy.getSelectedIndex();
        return new BooleanType(i == index);
    }

    /**
     * Gets the default selected.
     *
     * @return the default selected
     */
    private ValueType getDefaultSelected() {
        return defaultSelected;
    }

    /**
     * Gets the text.
     *
     * @return the text
     */
    private ValueType getText() {
        if (compProxy == null)
            return text;
        return new StringType(compProxy.getItem(index));
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    private ValueType getValue() {
        return value;
    }

    /**
     * Put value of property to given name.
     *
     * @param obj the obj
     * @param name the name
     * @param value the value
     * @return the value type
     * @exception JavaScriptException the java script exception
     */
    public ValueType put(ObjectType obj, String name, ValueType value) throws JavaScriptException {
	ValueType answer = value;
	if (name.equals("selected"))
	    answer = putSelected(value);
	else if (name.equals("defaultSelected"))
	    answer = putDefaultSelected(value);
	else if (name.equals("text"))
	    answer = putText(value);
	else if (name.equals("value"))
	    answer = putValue(value);
	return answer;
    }

    /**
     * Put selected.
     *
     * @param value the value
     * @return the value type
     */
    private ValueType putSelected(ValueType value) {
        if (compProxy == null)
            selected = value;
        else if (value.toBooleanType().booleanValue())
            compProxy.select(index);
        return null;
    }

    /**
     * Put default selected.
     *
     * @param value the value
     * @return the value type
     */
    private ValueType putDefaultSelected(ValueType value) {
        try {
            if (compProxy != null && value.toBooleanType().booleanValue()) {
                compProxy.setDefaultSelectedIndex(index);
            }
        } catch (JavaScriptException jse) {
            return null;
        }

        defaultSelected = value;
        return null;
    }

    /**
     * Put text.
     *
     * @param value the value
     * @return the value type
     */
    private ValueType putText(ValueType value) {
        try {
            if (compProxy == null)
                text = value;
            else
                compProxy.changeOptionText(value.toStringType().toString(), index);
        } catch (JavaScriptException jse) {
        }
        return null;
    }

    /**
     * Put value.
     *
     * @param value the value
     * @return the value type
     */
    private ValueType putValue(ValueType value) {
        this.value = value;
        if (compProxy != null)
            compProxy.changeOptionValue(value.toString(), index);
        return null;
    }
}
