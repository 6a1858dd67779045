/* Stand-in for the browser program's view of its scripting engine (host): what it calls for each page. */
package sunw.hotjava.script;

import java.net.URL;

import sunw.hotjava.doc.DocumentFormatter;

public interface ScriptingEngineInterface {
	ScriptContextInterface getContext(DocumentFormatter formatter);

	String evaluateString(ScriptContextInterface context, ScriptSecuritySupportInterface security, String source,
		String name, int lineno, String language);

	void registerListeners(DocumentFormatter formatter);

	void unregisterListeners(DocumentFormatter formatter);

	URL getCodebaseFromCaller();

	boolean isLanguageSupported(String language);

	Object preserveState(DocumentFormatter formatter);

	void unpreserveState(DocumentFormatter formatter, Object state);
}
