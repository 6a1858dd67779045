package com.sun.javascript;

import com.netscape.javascript.JavaScriptException;
import com.netscape.javascript.SecuritySupport;

import java.net.URL;
import java.util.ResourceBundle;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.misc.RequestProcessor;
import sunw.hotjava.script.ScriptContextInterface;
import sunw.hotjava.script.ScriptSecuritySupportInterface;
import sunw.hotjava.script.ScriptingEngineInterface;
import sunw.hotjava.security.CertificateTrust;
import sunw.hotjava.security.TrustManager;

/**
 * Bridges the browser to the JavaScript runtime. All script work is queued on one shared static
 * request queue and shares one static properties object.
 */
public class ScriptingEngine implements ScriptingEngineInterface {

    private static final boolean debug  = false;
    private static final boolean timeEngine = false;

    public static RequestProcessor getScriptQueue() {
	return scriptQueue;
    }

    public static boolean isJavaScriptEnabled() {
        if (properties == null)
            properties = HJBProperties.getHJBProperties("hjbrowser");
        // Only the first character is checked. Any value not starting with a lowercase 't', such
        // as "false" or "True", disables scripting. A missing property counts as enabled.
        String enableJavaScript = properties.getProperty("hotjava.appletsJS.enableJavaScript", "true");
        if (enableJavaScript.charAt(0) != 't')
            return false;
        return true;
    }

    private static boolean loadedMessages = false;

    public ScriptingEngine() {

        // Static queue, created by the first engine instance and shared by every later one.
        if (scriptQueue == null)
            scriptQueue = new RequestProcessor("ScriptingEngine request queue");

	// The message bundle is looked up once per class load, and the result is discarded.
	if (!loadedMessages) {
	    loadedMessages = true;
	    ResourceBundle.getBundle("com.netscape.javascript.resources.Messages");
	}

        if (properties == null)
            properties = HJBProperties.getHJBProperties("hjbrowser");
        
        String pkg = "com.netscape.javascript.gen";
        
        properties.getDynamicProperties().put("scriptPackage", pkg);
        // Restricts class definition in the generated script package.
        properties.put("package.restrict.definition." + pkg, "true");
    }

    private static RequestProcessor scriptQueue = null;
    private static HJBProperties    properties  = null;

    //
    // Create a new script context when necessary for the specified
    // formatter.  Execution of scripts is limited to a single context
    // at a time by having only a single synchronized context routine.
    //
    public synchronized ScriptContextInterface getContext(DocumentFormatter formatter) {
	ScriptContextInterface context = formatter.getScriptContext();
	if (context == null) {
            ObjectType ws = new ObjectType(new WindowObject(formatter));
            // A security support is created from the document URL only when the formatter has
            // none, so an existing one is reused.
            if (formatter.getSecuritySupport() == null) {
                URL formatterURL = formatter.getDocument().getURL();
                formatter.setSecuritySupport(new JavaScriptSecuritySupport(formatterURL, ws));
            }
            ws.setSecuritySupport((SecuritySupport)formatter.getSecuritySupport());
	    ScriptContext scriptContext = new ScriptContext(ws, (SecuritySupport)formatter.getSecuritySupport(), formatter);
	    // The context is released even if initialising the standard objects throws.
	    try {
		scriptContext.getContext().initStandardObjects(ws);
	    } finally {
		scriptContext.releaseContext();
	    }
	    context = scriptContext;
        }
	return context;
    }

    /**
     * Evaluate a String of JavaScript source in the given context,
     * using the given security support.
     *
     * @param context  The opaque context object.
     * @param security The security support to use.
     * @param source   The source text to evaluate.
     * @param name     The script name to use in error messages (optional).
     * @param lineno   The starting line number for error messages (optional).
     * @param language The language name and version (optional).
     *
     * @return The value of the expression, or null.
     */
    public String evaluateString(ScriptContextInterface context, ScriptSecuritySupportInterface security, String source, String name, int lineno, String language) {
        Object secContext = null;
        ScriptContext sc = (ScriptContext) context;
        JavaScriptSecuritySupport scs = (JavaScriptSecuritySupport)security;
        // Returns null without evaluating when the page's host is a matching session site.
        if (checkSpecialSecurity(sc)) {
            return null;
        }
        secContext = scs.getCurrentSecurityContext();
        ValueType result = null;
        try {
            result = sc.evaluateString(source, name, lineno, secContext, getLanguageVersion(language));
	    // An undefined result, a blocked script and a thrown error all give null.
	    if (result == UndefinedType.undefinedValue) {
                return null;
            }
            return result.toStringType().toString();
        } catch (Throwable e) {
            sc.error(e);
        } finally {
            // Pending errors are shown on every path, including success.
            sc.showErrors();
        }
	return null;
    }

    //
    // The Formatter has requested that events be registered for this
    // object.
    //
    public void registerListeners(DocumentFormatter formatter) {
	ScriptContext context = (ScriptContext) formatter.getScriptContext();
	if (context == null) {
	  context = (ScriptContext) getContext(formatter);
          formatter.setScriptContext(context);
        }
        if (checkSpecialSecurity(context)) {
            return;
        }
	try {
	    ObjectType wobj = (ObjectType) context.getObject();
	    wobj.registerListeners();
	} catch (Throwable e) {
	    context.error(e);
	} finally {
	    context.showErrors();
	}
    }

    //
    // The Formatter has requested that events should no longer be registered for
    // this object.  This will release any references that the object holds to
    // the formatter.
    //
    public void unregisterListeners(DocumentFormatter formatter) {
	ScriptContext context = (ScriptContext) formatter.getScriptContext();
        
        if (context != null && context.getObject() != null) {
            // Listeners are removed before the formatter links are cleared, so the window object
            // stops firing into this formatter. A RuntimeException is only printed.
            try {
                ObjectType wobj = (ObjectType) context.getObject();
                wobj.unregisterListeners();
                // remove links
                formatter.setScriptContext(null);
                JavaScriptSecuritySupport securitySupport = (JavaScriptSecuritySupport)formatter.getSecuritySupport();
                if (securitySupport != null) {
                    securitySupport.destroy();
                }
                formatter.setSecuritySupport(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the codebase of the calling script.
     */
    public URL getCodebaseFromCaller() {
        return ObjectType.getCodebaseFromCaller();
    }
    
    /**
     * Check if a given scripting language is supported.
     */
    public boolean isLanguageSupported(String language) {
        if (getLanguageVersion(language) == -1)
            return false;
        else return true;
    }

    private final  int MINOR_VERSION = 4;
    /**
     * Maps a language attribute to an internal version, or -1 if unsupported. Null or plain names
     * give 0, and livescript or mocha give 100. For a "javascript1.N" or "ecmascript1.N" name with
     * N from 0 to MINOR_VERSION, the result is 100 + 10 * N; "javascript1.2" gives 120.
     * "javascript1.5" and "javascript1.x" give -1.
     */
    private int getLanguageVersion(String language) {
	int languageVersion = -1;
	if (language == null) {
	    languageVersion = 0;
	} else {
	    language = language.toLowerCase();
	    if (language.equals("ecmascript") || language.equals("javascript")) {
		languageVersion = 0;
	    } else if (language.equals("livescript") || language.equals("mocha")) {
		languageVersion = 100;
	    } else if (language.startsWith("javascript1.") || language.startsWith("ecmascript1.")) {
		try {
		    // Both prefixes are 12 characters long, so one substring offset serves both.
		    int version = Integer.parseInt(language.substring("javascript1.".length()));
		    if (version >= 0 && version <= MINOR_VERSION) {
			languageVersion = 100 + 10 * version;
		    }
		} catch (NumberFormatException e) {
		}
	    }
	}
	return languageVersion;
    }
    
    /**
     * Returns true when the nearest document URL's host matches a session site with mode 9. The
     * walk stops at the top window, whose parent is itself. If no URL is found, or a
     * JavaScriptException occurs, this returns false.
     */
    private boolean checkSpecialSecurity(ScriptContext sc) {
        WindowObject wobj;
	ObjectType obj = (ObjectType) sc.getObject();
	obj = obj.getRootObject();
	URL url = null;
	try {
	    // walk up the parent chain until a document URL is found
	    while (url == null) {
		wobj = (WindowObject)obj._init_;
		url = wobj.getDocumentURL();
		if (url == null) {
		    ObjectType parent = (ObjectType) obj.get("parent");
		    if (obj != parent)
			obj = parent;
		    else
			break;
		}
	    }
        } catch (JavaScriptException e) { }
	TrustManager currentTrust = TrustManager.getTrustManager();
        if (currentTrust != null && url != null) {
	    String host = url.getHost();
	    CertificateTrust [] trustList = currentTrust.getSessionSites();
	    for (int i = 0; i < trustList.length; i++) {
		if ((host.equals(trustList[i].getKey())) &&
		    (trustList[i].getMode() == 9))
		    {
			return true;
		    }
	    }
        }
	return false;
    }

    public Object preserveState(DocumentFormatter formatter) {
        if (formatter != null && formatter.getScriptContext() != null) {
            ScriptContext context = (ScriptContext) formatter.getScriptContext();
            JavaScriptSecuritySupport sec = (JavaScriptSecuritySupport)formatter.getSecuritySupport();
            ObjectType wobj = (ObjectType) context.getObject();
            // Listeners are detached and the security support is cleared from the formatter. The
            // state object now holds both.
            wobj.unregisterListeners();
            formatter.setSecuritySupport(null);
            return new JavaScriptPreservedState(wobj, sec);
        }
        return null;
    }
    
    public void unpreserveState(DocumentFormatter formatter, Object state) {
        JavaScriptPreservedState jps = (JavaScriptPreservedState)state;
        WindowObject newwindow = new WindowObject(formatter);
        ObjectType retrievedGlobalObject = jps.getGlobalObject();
        JavaScriptSecuritySupport sec = jps.getSupport();
        
        // The saved global object is rebound to a fresh window for the new formatter.
        retrievedGlobalObject.setInit(newwindow);

        // The saved support is reattached first, so the context runs with it.
        formatter.setSecuritySupport(sec);
        formatter.setScriptContext(new ScriptContext(
            retrievedGlobalObject, (SecuritySupport) formatter.getSecuritySupport()));
    }

    /**
     * The JavaScriptPreservedState holds important information in order to be able to 
     * retrieve the state back from a "disabled" state.
     */
    private class JavaScriptPreservedState {
        
        private ObjectType globalObject; // global object hierarchy
        private JavaScriptSecuritySupport support;
        
        /**
         * Construct a JavaScriptPreservedState.
         */
        public JavaScriptPreservedState(ObjectType g, JavaScriptSecuritySupport s) {
            globalObject = g;
            support = s;
        }
        
        /**
         * Return the global object hierarchy.
         */
        public ObjectType getGlobalObject() {
                return globalObject;
        }
        
        /**
         * Return the security support flavor associated with this disabled context.
         */
        public JavaScriptSecuritySupport getSupport() {
                return support;
        }
        
    }
}
