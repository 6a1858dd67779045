/*
 * Stand-in for the browser program's view of one page (host): a Formatter with the page's
 * document, and the two slots where the browser keeps the page's script context and script
 * security support.
 */
package sunw.hotjava.doc;

import java.net.URL;

import sunw.hotjava.script.ScriptContextInterface;
import sunw.hotjava.script.ScriptSecuritySupportInterface;

public class DocumentFormatter extends Formatter {
	private final Document document;
	private ScriptContextInterface scriptContext;
	private ScriptSecuritySupportInterface securitySupport;

	public DocumentFormatter(URL url, String html) throws ReflectiveOperationException {
		super(html);
		document = new Document(url);
	}

	public Document getDocument() {
		return document;
	}

	public ScriptContextInterface getScriptContext() {
		return scriptContext;
	}

	public void setScriptContext(ScriptContextInterface scriptContext) {
		this.scriptContext = scriptContext;
	}

	public ScriptSecuritySupportInterface getSecuritySupport() {
		return securitySupport;
	}

	public void setSecuritySupport(ScriptSecuritySupportInterface securitySupport) {
		this.securitySupport = securitySupport;
	}
}
