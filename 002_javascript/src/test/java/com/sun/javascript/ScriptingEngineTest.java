/*
 * Tests the scripting engine through its browser-facing interface, on a page from the example
 * helper whose form holds a select listing One and Two. The constructor gives each test a new
 * engine and page and registers the page's listeners before any script runs. run evaluates a
 * script in that page and returns its value as a string, or null. The static browser container,
 * the system properties and the trust manager are shared by every test, so tests that change them
 * set them back.
 */
package com.sun.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import examples.JavaScriptExample;
import sunw.hotjava.bean.BrowserContainer;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.script.ScriptingEngineInterface;
import sunw.hotjava.security.CertificateTrust;
import sunw.hotjava.security.SSLTrustMgr;
import sunw.hotjava.security.TrustManager;

/** The scripting engine as the browser drives it, on a page with one form and one select. */
class ScriptingEngineTest {
	static final BrowserContainer browser = new BrowserContainer();
	final ScriptingEngineInterface engine = new ScriptingEngine();
	final DocumentFormatter page;

	/**
	 * Registering the listeners is what gives the page a script context: the unregistering test
	 * shows the context becomes null without it.
	 */
	ScriptingEngineTest() throws Exception {
		page = JavaScriptExample.page(browser, "One=1", "Two=2");
		engine.registerListeners(page);
	}

	String run(String script) {
		return JavaScriptExample.run(engine, page, script);
	}

	@Test
	void theEngineStartsWithItsQueueAndIsOnUnlessSwitchedOff() {
		assertNotNull(ScriptingEngine.getScriptQueue());
		HJBProperties props = HJBProperties.getHJBProperties("hjbrowser");
		assertEquals("com.netscape.javascript.gen", props.getDynamicProperties().get("scriptPackage"));
		assertTrue(ScriptingEngine.isJavaScriptEnabled());
		// The switch takes effect without a new engine. It is set back to true so later tests
		// still run scripts.
		props.put("hotjava.appletsJS.enableJavaScript", "false");
		assertFalse(ScriptingEngine.isJavaScriptEnabled());
		props.put("hotjava.appletsJS.enableJavaScript", "true");
	}

	@Test
	void theLanguagesOfTheScriptTagAreKnown() {
		// Names from JavaScript up to javascript1.4 are accepted whatever their letter case, while
		// 1.5, a non-numeric suffix and other languages are refused.
		for (String language : new String[] { "JavaScript", "ecmascript", "LiveScript", "mocha", "JavaScript1.0", "javascript1.4" })
			assertTrue(engine.isLanguageSupported(language), language);
		for (String language : new String[] { "javascript1.5", "javascript1.x", "vbscript" })
			assertFalse(engine.isLanguageSupported(language), language);
	}

	@Test
	void theContextIsThePagesAndAScriptGivesItsValueOrNullForUndefined() {
		assertNotNull(page.getScriptContext());
		assertSame(page.getScriptContext(), engine.getContext(page));
		// Variables persist between runs in one page's context, so the second run still sees x. A
		// script whose value is undefined yields null, not the string "undefined".
		assertEquals("3", run("var x = 1; x + 2"));
		assertEquals("3", run("x + 2"));
		assertNull(run("undefined"));
		assertEquals("[1,2]", run("'[' + [1, 2].join(',') + ']'"));
	}

	@Test
	void noScriptOrPageHandlerRunsOnASiteMadeUntrustedForTheSession() throws Exception {
		// A fresh temporary home directory keeps this test away from the user's real one.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		SSLTrustMgr trust = (SSLTrustMgr) SSLTrustMgr.getTrustManager();
		assertSame(trust, TrustManager.getTrustManager());
		CertificateTrust site = new CertificateTrust(2, 10, false);
		site.setKey("localhost");
		trust.setTrustForSite(site);
		// The site is keyed by localhost, the host of the test page. With mode 9 the script
		// returns null and later leaves window.ran unset; mode 10 lets scripts run again.
		assertEquals("1", run("1"));
		site.setMode(9);
		assertNull(run("window.ran = 1"));
		DocumentFormatter blocked = JavaScriptExample.page(browser, "One=1", "Two=2");
		engine.registerListeners(blocked);
		Choice sel = JavaScriptExample.select(blocked);
		sel.select(1);
		// This change event on the blocked page must run no handler, so its status is still empty
		// once scripts are allowed again.
		sel.dispatchEvent(new ItemEvent(sel, ItemEvent.ITEM_STATE_CHANGED, "Two", ItemEvent.SELECTED));
		site.setMode(10);
		assertEquals("undefined", run("typeof window.ran"));
		assertEquals("", JavaScriptExample.run(engine, blocked, "status"), "no page handler ran");
	}

	@Test
	void endlessRecursionEndsAsAStackOverflowThatOnerrorSees() {
		// The handler returns true, so the overflow is swallowed and run gives null, while the
		// message it stored is the engine's localized stack overflow text.
		run("window.onerror = function(message) { seen = message; return true }");
		assertNull(run("function f(n) { return f(n + 1) + 1 } f(0)"));
		assertEquals(ObjectType.getMessage("hotjava.javascript.error.stackoverflow"), run("seen"));
	}

	@Test
	void theSelectsPageHandlerFiresOnChangeUntilThePageIsUnregistered() throws Exception {
		Choice sel = JavaScriptExample.select(page);
		sel.select(1);
		// Dispatching the ItemEvent by hand stands in for a user's choice and drives the page's
		// change handler, which writes the status asserted next.
		sel.dispatchEvent(new ItemEvent(sel, ItemEvent.ITEM_STATE_CHANGED, "Two", ItemEvent.SELECTED));
		assertEquals("changed to Two", run("status"));
		run("status = ''");

		// Status was cleared first, so an empty status after re-registering shows that the change
		// dispatched while unregistered ran no handler.
		engine.unregisterListeners(page);
		assertNull(page.getScriptContext());
		sel.dispatchEvent(new ItemEvent(sel, ItemEvent.ITEM_STATE_CHANGED, "One", ItemEvent.SELECTED));
		engine.registerListeners(page);
		assertEquals("", run("status"));
	}

	@Test
	void aPagesScriptStateIsKeptAndRestoredWithItsCodebase() throws Exception {
		// Reads the codebase from a script through the Packages bridge; called from Java outside
		// any script, the engine answers null.
		String codebase = "String(Packages.com.sun.javascript.ObjectType.getCodebaseFromCaller())";
		assertEquals("http://localhost/page.html", run(codebase));
		assertNull(engine.getCodebaseFromCaller());
		run("var kept = 'still here'");
		// The new page's state is restored before its listeners are registered. The page still
		// sees kept and the old codebase, while document reflects its own select, whose single
		// option is Three.
		Object state = engine.preserveState(page);

		DocumentFormatter again = JavaScriptExample.page(browser, "Three");
		engine.unpreserveState(again, state);
		engine.registerListeners(again);
		assertEquals("still here", JavaScriptExample.run(engine, again, "kept"));
		assertEquals("http://localhost/page.html", JavaScriptExample.run(engine, again, codebase));
		assertEquals("Three", JavaScriptExample.run(engine, again, "document.f.sel.options[0].text"));
	}

	@Test
	void errorsGoToOnerrorWhichMaySuppressThemElseToTheStatusLineAndTheConsole() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured with the console shown, because errors that are not suppressed
		// get printed there; the finally block restores both.
		System.setOut(new PrintStream(printed, true));
		try {
			browser.setConsoleShown(true);
			assertNull(run("nosuch()"));
			assertTrue(printed.toString().contains("ReferenceError"), printed.toString());
			// An unsuppressed error also puts a fixed localized message on the status line.
			assertEquals(ObjectType.getMessage("hotjava.javascript.error.statusmsg"), run("status"));

			printed.reset();
			assertNull(run("var x = ;"));
			assertTrue(printed.toString().contains("syntax error"), printed.toString());

			printed.reset();
			run("window.onerror = function(message, url, line) { seen = message + '@' + line; return true }");
			assertNull(run("\nnosuch()"));
			assertEquals("ReferenceError: \"nosuch\" is not defined.@2", run("seen"));
			assertEquals("", printed.toString());

			run("window.onerror = function() { return false }");
			// A handler that returns false lets the error through, so the thrown string is
			// printed.
			assertNull(run("throw 'thrown'"));
			assertTrue(printed.toString().contains("thrown"), printed.toString());
		} finally {
			browser.setConsoleShown(false);
			System.setOut(out);
		}
	}

	@Test
	void theSelectAndItsOptionsReadAndChangeTheList() {
		Choice sel = JavaScriptExample.select(page);
		// s and o stay bound across runs, and o is the live options list, so changes made through
		// s show up in o.
		run("var s = document.forms[0].sel, o = s.options");
		assertEquals("select-one 2 0 One 1 true", run("s.type+' '+s.length+' '+s.selectedIndex+' '+o[0].text+' '+o[0].value+' '+o[0].selected"));
		// Assigning at index length appends, and the new option becomes the Choice's third item.
		assertEquals("3", run("s.options[s.length] = new Option('Three', '3'); o[2].value"));
		assertEquals("Three", sel.getItem(2));
		run("o[1].selected = true; o[0].selected = false; o[0].text = 'Uno'");
		assertEquals(1, sel.getSelectedIndex());
		assertEquals("Uno", sel.getItem(0));
		// Setting length to 1 truncates the AWT list, and s[0] still reads the first option, so
		// the comparison is false.
		assertEquals("1 false", run("s.selectedIndex = 0; s.length = 1; s.length + ' ' + (s[0] == undefined)"));
		assertEquals(1, sel.getItemCount());
		// Assigning at index 3 of a one-item list pads with empty options: o.length becomes 4, and
		// items 1 and 2 have empty text, as the spaces in the expected string show.
		assertEquals("4   ", run("o[3] = new Option('Four'); o.length + ' ' + o[1].text + o[2].text"));
		assertEquals("Four", sel.getItem(3));
	}

	@Test
	void screenAndPluginsTellTheDisplayAndHoldNoPlugins() {
		java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int depth = Toolkit.getDefaultToolkit().getColorModel().getPixelSize();
		// Width and height come from the toolkit's screen size for both the full and the available
		// area. Both depths come from the colour model's pixel size.
		assertEquals(d.width + "x" + d.height + " " + d.width + "x" + d.height + " " + depth + " " + depth,
			run("screen.width+'x'+screen.height+' '+screen.availWidth+'x'+screen.availHeight+' '+screen.colorDepth+' '+screen.pixelDepth"));
		// Writes to screen.width and plugins.length have no effect, and refresh leaves the list
		// empty.
		assertEquals("0 0", run("screen.width = 1; navigator.plugins.length = 5; navigator.plugins.refresh(); "
			+ "(screen.width == " + d.width + " ? 0 : 1) + ' ' + navigator.plugins.length"));
	}
}
