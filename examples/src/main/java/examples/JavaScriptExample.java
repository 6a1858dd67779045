package examples;

import java.awt.Choice;
import java.awt.Component;
import java.net.URL;

import com.sun.javascript.ScriptingEngine;

import sunw.hotjava.bean.BrowserContainer;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.script.ScriptingEngineInterface;

/**
 * The browser's part for 002_javascript: it makes the scripting engine as the browser does, a
 * page (http://localhost/page.html) in the browser bean holding one form "f" with a select
 * "sel" of the options given (text, or text=value), whose page handler onchange writes the
 * status line; it registers the page, opens the console, runs the script given and prints its
 * value, the window's status and the select's options afterwards.
 * Usage: JavaScriptExample script [option[=value]]...
 */
public class JavaScriptExample {
	/** the page of one form with a select of these options, as the browser's formatter lays it out */
	public static DocumentFormatter page(BrowserContainer browser, String... options) throws Exception {
		StringBuilder html = new StringBuilder("<html><body><form name=f><select name=sel "
			+ "onchange=\"status = 'changed to ' + this.options[this.selectedIndex].text\">");
		for (String option : options) {
			String[] o = option.split("=", 2);
			html.append("<option value=\"").append(o[o.length - 1]).append("\">").append(o[0]);
		}
		DocumentFormatter page = new DocumentFormatter(new URL("http://localhost/page.html"), html + "</select></form></body></html>");
		browser.add(page);
		return page;
	}

	/** the select's AWT widget */
	public static Choice select(DocumentFormatter page) {
		for (Component c : page.getComponents())
			if (c instanceof Choice) return (Choice) c;
		return null;
	}

	public static String run(ScriptingEngineInterface engine, DocumentFormatter page, String script) {
		return engine.evaluateString(page.getScriptContext(), page.getSecuritySupport(), script,
			page.getDocument().getURL().toString(), 1, "JavaScript1.2");
	}

	public static void main(String[] args) throws Exception {
		if (!ScriptingEngine.isJavaScriptEnabled()) {
			System.out.println("scripts are switched off");
			return;
		}
		BrowserContainer browser = new BrowserContainer();
		DocumentFormatter page = page(browser, java.util.Arrays.copyOfRange(args, 1, args.length));
		ScriptingEngineInterface engine = new ScriptingEngine();
		engine.registerListeners(page);
		browser.setConsoleShown(true);
		System.out.println("result: " + run(engine, page, args[0]));
		System.out.println("status: " + run(engine, page, "window.status"));
		Choice sel = select(page);
		for (int i = 0; i < sel.getItemCount(); i++)
			System.out.println("option " + i + ": " + sel.getItem(i) + (i == sel.getSelectedIndex() ? " (selected)" : ""));
		System.exit(0);
	}
}
