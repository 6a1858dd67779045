package com.sun.javascript;

import com.netscape.javascript.Context;
import com.netscape.javascript.JavaScriptException;
import com.netscape.javascript.Scriptable;
import com.netscape.javascript.SecuritySupport;
import com.netscape.javascript.WrappedException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;

import sunw.hotjava.misc.HJBProperties;

/**
 * A script object. Its properties are kept in a table, each read-only or not
 * (attribute ScriptableObject.READONLY); a property named by a number is the
 * same as the one named by its decimal string. A host object is made by an
 * Init, which may hook reading (_get_) and writing (_put_) its properties: the
 * hooks come first, and what they leave goes to the table. An ObjectType may
 * also stand for one of the engine's own objects, such as a script function,
 * where the host holds it as a value.
 */
public class ObjectType extends ValueType implements Scriptable {
    public Init _init_;
    public Get _get_;
    public Put _put_;
    public String _classname_ = "Object";
    public boolean _initialized_;

    private final Hashtable properties = new Hashtable();
    private final Vector readOnly = new Vector();
    private org.mozilla.javascript.Scriptable prototype;
    private org.mozilla.javascript.Scriptable parent;
    private SecuritySupport securitySupport;
    private org.mozilla.javascript.Scriptable engineObject;

    public ObjectType(Init init) {
	_init_ = init;
	if (init != null) {
	    init.init(this);
	}
    }

    /** the host's hold on one of the engine's objects */
    static ObjectType engineValue(org.mozilla.javascript.Scriptable engineObject) {
	ObjectType o = new ObjectType((Init) null);
	o.engineObject = engineObject;
	return o;
    }

    public ValueType get(String name) throws JavaScriptException {
	if (engineObject != null) {
	    return Translator.translate(ScriptableObject.getProperty(engineObject, name), this);
	}
	if (_get_ != null) {
	    ValueType value = _get_.get(this, name);
	    if (value != UndefinedType.undefinedReference) {
		return value;
	    }
	}
	ValueType value = (ValueType) properties.get(name);
	return value == null ? UndefinedType.undefinedReference : value;
    }

    public ValueType put(String name, ValueType value) throws JavaScriptException {
	if (_put_ != null) {
	    value = _put_.put(this, name, value);
	    if (value == null) {
		return null;
	    }
	}
	if (!readOnly.contains(name)) {
	    properties.put(name, value);
	}
	return value;
    }

    public void declare(String name, ValueType value) throws JavaScriptException {
	declare(name, value, 0);
    }

    public void declare(String name, ValueType value, int attributes) throws JavaScriptException {
	properties.put(name, value);
	readOnly.removeElement(name);
	if ((attributes & ScriptableObject.READONLY) != 0) {
	    readOnly.addElement(name);
	}
    }

    public void declare(int index, ValueType value) throws JavaScriptException {
	declare(String.valueOf(index), value);
    }

    /**
     * Declares a method of the host object: calling it calls the Init's public
     * method of that name, taking the script context and the arguments.
     */
    public void declareHostMethod(String name) throws JavaScriptException {
	final Method method;
	try {
	    method = _init_.getClass().getMethod(name, new Class[] { ScriptContext.class, ListType.class });
	} catch (NoSuchMethodException e) {
	    throw new JavaScriptException("no host method " + name);
	}
	declare(name, engineValue(new BaseFunction() {
	    public Object call(org.mozilla.javascript.Context cx, org.mozilla.javascript.Scriptable scope,
			       org.mozilla.javascript.Scriptable thisObj, Object[] args) {
		ListType list = new ListType();
		for (int i = 0; i < args.length; i++) {
		    list.push(Translator.translate(args[i], ObjectType.this));
		}
		try {
		    return ((ValueType) method.invoke(_init_, new Object[] { getScriptContext(), list })).translate();
		} catch (InvocationTargetException e) {
		    throw new WrappedException(e.getCause());
		} catch (IllegalAccessException e) {
		    throw new WrappedException(e);
		}
	    }
	}));
    }

    /** calls this function with the window as this */
    public ValueType call(ScriptContext sc, ListType args) throws JavaScriptException {
	return call(sc, args, sc.getObject());
    }

    ValueType call(ScriptContext sc, ListType args, org.mozilla.javascript.Scriptable thisObj) {
	Context cx = sc.getContext();
	try {
	    Scriptable scope = sc.getObject();
	    return Translator.translate(cx.callFunction(engineObject, scope, thisObj, args.translate()), scope);
	} finally {
	    sc.releaseContext();
	}
    }

    /** calls the handler of the event, if there is one; its errors go to the page's script context */
    public void fireEvent(EventObject event, String handlerName) {
	ValueType handler = get(handlerName);
	if (!(handler instanceof ObjectType)) {
	    return;
	}
	ScriptContext sc = getScriptContext();
	try {
	    ((ObjectType) handler).call(sc, new ListType().push(new ObjectType(event)), this);
	} catch (Throwable t) {
	    sc.error(t);
	} finally {
	    sc.showErrors();
	}
    }

    /** the window at the top of this object's parents */
    public ObjectType getRootObject() {
	ObjectType o = this;
	while (o.getParentScope() instanceof ObjectType) {
	    o = (ObjectType) o.getParentScope();
	}
	return o;
    }

    private ScriptContext getScriptContext() {
	return (ScriptContext) ((WindowObject) getRootObject()._init_).formatter.getScriptContext();
    }

    public void setSecuritySupport(SecuritySupport securitySupport) {
	this.securitySupport = securitySupport;
    }

    /** makes this object anew with another Init, keeping its properties */
    public void setInit(Init init) {
	_init_ = init;
	init.init(this);
    }

    /**
     * Makes the objects let go of by unregisterListeners anew; the page's form
     * elements start listening to their components.
     */
    public void registerListeners() {
	if (!_initialized_ && _init_ != null) {
	    _init_.init(this);
	}
	for (java.util.Iterator i = reachable(new IdentityHashMap()).keySet().iterator(); i.hasNext();) {
	    ObjectType o = (ObjectType) i.next();
	    if (o._init_ instanceof InputObject) {
		((InputObject) o._init_).listen();
	    }
	}
    }

    /** lets every host object reachable from this one go of its page */
    public void unregisterListeners() {
	for (java.util.Iterator i = reachable(new IdentityHashMap()).keySet().iterator(); i.hasNext();) {
	    ObjectType o = (ObjectType) i.next();
	    if (o._init_ != null) {
		o._init_.destroy(o);
	    }
	    o._initialized_ = false;
	}
    }

    /** this object and every host object reachable from it, added to done */
    private IdentityHashMap reachable(IdentityHashMap done) {
	done.put(this, this);
	for (java.util.Enumeration e = properties.elements(); e.hasMoreElements();) {
	    Object value = e.nextElement();
	    if (value instanceof ObjectType && ((ObjectType) value).engineObject == null && !done.containsKey(value)) {
		((ObjectType) value).reachable(done);
	    }
	}
	return done;
    }

    /** the URL of the page whose script is running, or null */
    public static URL getCodebaseFromCaller() {
	Context cx = Context.getCurrentContext();
	SecuritySupport ss = cx == null ? null : cx.getSecuritySupport();
	if (ss instanceof JavaScriptSecuritySupport) {
	    return (URL) ((JavaScriptSecuritySupport) ss).getCurrentSecurityContext();
	}
	return null;
    }

    /** the browser's message of that key */
    public static String getMessage(String key) {
	return getMessage(key, new Object[0]);
    }

    public static String getMessage(String key, Object[] args) {
	return MessageFormat.format(HJBProperties.getHJBProperties("hjbrowser").getProperty(key, key), args);
    }

    // the engine's side

    public String getClassName() {
	return _classname_;
    }

    public Object get(String name, org.mozilla.javascript.Scriptable start) {
	return get(name).translate();
    }

    public Object get(int index, org.mozilla.javascript.Scriptable start) {
	return get(String.valueOf(index), start);
    }

    public boolean has(String name, org.mozilla.javascript.Scriptable start) {
	return get(name) != UndefinedType.undefinedReference;
    }

    public boolean has(int index, org.mozilla.javascript.Scriptable start) {
	return has(String.valueOf(index), start);
    }

    public void put(String name, org.mozilla.javascript.Scriptable start, Object value) {
	put(name, Translator.translate(value, this));
    }

    public void put(int index, org.mozilla.javascript.Scriptable start, Object value) {
	put(String.valueOf(index), start, value);
    }

    public void delete(String name) {
	if (!readOnly.contains(name)) {
	    properties.remove(name);
	}
    }

    public void delete(int index) {
	delete(String.valueOf(index));
    }

    public org.mozilla.javascript.Scriptable getPrototype() {
	return prototype;
    }

    public void setPrototype(org.mozilla.javascript.Scriptable prototype) {
	this.prototype = prototype;
    }

    public org.mozilla.javascript.Scriptable getParentScope() {
	return parent;
    }

    public void setParentScope(org.mozilla.javascript.Scriptable parent) {
	this.parent = parent;
    }

    public Object[] getIds() {
	return properties.keySet().toArray();
    }

    public Object getDefaultValue(Class hint) {
	return hint == ScriptRuntime.NumberClass ? (Object) Double.valueOf(Double.NaN) : "[object " + _classname_ + "]";
    }

    public boolean hasInstance(org.mozilla.javascript.Scriptable instance) {
	return false;
    }

    // the value's side

    public StringType toStringType() {
	if (engineObject == null) {
	    return new StringType("[object " + _classname_ + "]");
	}
	ContextFactory.getGlobal().enterContext();
	try {
	    return new StringType(ScriptRuntime.toString(engineObject));
	} finally {
	    org.mozilla.javascript.Context.exit();
	}
    }

    public BooleanType toBooleanType() {
	return new BooleanType(true);
    }

    public NumberType toNumberType() {
	return toStringType().toNumberType();
    }

    public Object translate() {
	return engineObject != null ? engineObject : this;
    }
}
