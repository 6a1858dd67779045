/*
 * Builds the script document object from the formatter's flat list of page items. A FORM tag's
 * offset marks how many items belong to it. Each SELECT inside that span becomes a SelectObject
 * element, and the OPTION items inside the select's own span become its options. Forms are
 * declared by number and by name under forms, and a named form also becomes a property of the
 * document. Every collection gets a read-only length. A JavaScriptException from declaring turns
 * into a RuntimeException.
 */
package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;

import java.util.Vector;

import org.mozilla.javascript.ScriptableObject;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.forms.OPTION;

/**
 * The page's document: its forms, by number in forms and by name; each form has
 * its elements, by number in elements and by name. A select element is a
 * SelectObject holding the page's options.
 */
class DocumentObject implements Init {
    private final DocumentFormatter formatter;
    private final ObjectType window;

    DocumentObject(DocumentFormatter formatter, ObjectType window) {
	this.formatter = formatter;
	this.window = window;
    }

    public void init(ObjectType doc) {
	// Marking the object initialized keeps registerListeners from running init on it a second
	// time.
	doc._initialized_ = true;
	doc._classname_ = "Document";
	doc.setParentScope(window);
	Vector items = formatter.getItems();
	try {
	    ObjectType forms = new ObjectType((Init) null);
	    int formCount = 0;
	    for (int i = 0; i < items.size(); i++) {
		if (!isTag(items.elementAt(i), "FORM")) {
		    continue;
		}
		TagItem formTag = (TagItem) items.elementAt(i);
		ObjectType form = new ObjectType((Init) null);
		form._classname_ = "Form";
		form.setParentScope(doc);
		ObjectType elements = new ObjectType((Init) null);
		int count = 0;
		// Items i+1 through i+offset-1 belong to the form; for a FORM at 4 with offset 6 that is 5
		// to 9. A SELECT outside any form is never seen.
		for (int j = i + 1; j < i + formTag.getOffset(); j++) {
		    if (!isTag(items.elementAt(j), "SELECT")) {
			continue;
		    }
		    TagItem selectTag = (TagItem) items.elementAt(j);
		    // The formatter is passed twice, both as the document formatter and as the view that
		    // supplies the select's component.
		    SelectObject select = new SelectObject(formatter, formatter, selectTag, doc);
		    ObjectType element = new ObjectType(select);
		    element.setParentScope(form);
		    for (int k = j + 1; k < j + selectTag.getOffset(); k++) {
			if (items.elementAt(k) instanceof OPTION) {
			    select.addOption((OPTION) items.elementAt(k));
			}
		    }
		    // Elements are numbered 0, 1, 2 in page order, counting only selects.
		    elements.declare(count++, element);
		    declareByName(form, selectTag, element);
		}
		// length is declared after the loop, when count is final.
		elements.declare("length", new NumberType(count), ScriptableObject.READONLY);
		form.declare("elements", elements, ScriptableObject.READONLY);
		forms.declare(formCount++, form);
		declareByName(forms, formTag, form);
		// A named form is reachable both as forms.name and as a property of the document.
		declareByName(doc, formTag, form);
	    }
	    forms.declare("length", new NumberType(formCount), ScriptableObject.READONLY);
	    doc.declare("forms", forms, ScriptableObject.READONLY);
	} catch (JavaScriptException e) {
	    throw new RuntimeException(e.toString());
	}
    }

    public void destroy(ObjectType doc) {
    }

    private static boolean isTag(Object item, String name) {
	// Items that are not tags, and tags of another name, give false.
	return item instanceof TagItem && name.equals(((TagItem) item).getName());
    }

    private static void declareByName(ObjectType holder, TagItem tag, ObjectType value) throws JavaScriptException {
	// A form or select without a name attribute is reachable only by number.
	String name = tag.getAttributes().get("name");
	if (name != null) {
	    holder.declare(name, value);
	}
    }
}
