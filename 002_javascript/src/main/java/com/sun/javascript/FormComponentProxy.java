package com.sun.javascript;

import java.awt.Choice;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.List;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * The AWT component of a select element (a Choice, or a List for a multiple
 * select), as its script objects see it: the items, the selection, and the
 * values that a form sends for them.
 */
public class FormComponentProxy {
    private final Component component;
    private final String name;
    private final Vector values = new Vector();
    private int defaultSelectedIndex;

    public FormComponentProxy(Component component, String name) {
	this.component = component;
	this.name = name;
	for (int i = 0; i < getItemCount(); i++) {
	    values.addElement(getItem(i));
	}
	defaultSelectedIndex = getSelectedIndex();
    }

    Component getComponent() {
	return component;
    }

    public int getSelectedIndex() {
	return component instanceof Choice ? ((Choice) component).getSelectedIndex() : ((List) component).getSelectedIndex();
    }

    public String getItem(int index) {
	return component instanceof Choice ? ((Choice) component).getItem(index) : ((List) component).getItem(index);
    }

    public int getItemCount() {
	return component instanceof Choice ? ((Choice) component).getItemCount() : ((List) component).getItemCount();
    }

    public void select(int index) {
	if (component instanceof Choice) {
	    ((Choice) component).select(index);
	} else {
	    ((List) component).select(index);
	}
    }

    /** the item a form's reset selects */
    public void setDefaultSelectedIndex(int index) {
	defaultSelectedIndex = index;
    }

    public void changeOptionText(String text, int index) {
	int selected = getSelectedIndex();
	String value = (String) values.elementAt(index);
	removeOption(index);
	addOption(text, value, index);
	if (selected >= 0) {
	    select(selected);
	}
    }

    public void changeOptionValue(String value, int index) {
	values.setElementAt(value, index);
    }

    public void addOption(String text, String value, int index) {
	int selected = getSelectedIndex();
	if (component instanceof Choice) {
	    ((Choice) component).insert(text, index);
	    // an item put in before the selected one leaves it selected
	    if (selected >= index) {
		select(selected + 1);
	    }
	} else {
	    ((List) component).add(text, index);
	}
	values.insertElementAt(value, index);
    }

    public void removeOption(int index) {
	if (component instanceof Choice) {
	    ((Choice) component).remove(index);
	} else {
	    ((List) component).remove(index);
	}
	values.removeElementAt(index);
    }

    public void addItemListener(ItemListener l) {
	((ItemSelectable) component).addItemListener(l);
    }

    public void removeItemListener(ItemListener l) {
	((ItemSelectable) component).removeItemListener(l);
    }

    /** the element as a form sends it: name=value */
    public String getValue() {
	int i = getSelectedIndex();
	return name + "=" + (i < 0 ? "" : values.elementAt(i));
    }
}
