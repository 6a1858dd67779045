/*
 * The old JavaScript engine's context, handing the work to Mozilla Rhino (interpreted mode).
 * A context is entered on one thread at a time, and the current one is kept per thread; its
 * error reporter is kept as set. Errors reach the reporter only once Rhino has stopped: the
 * syntax errors are handed to its error() as the parser finds them, and a run that fails ends
 * in one runtimeError(), whose exception is thrown. A script's throw and a Java exception out
 * of host code come out as this engine's JavaScriptException and WrappedException. A global
 * that is not one of Rhino's own objects gets the standard objects as its prototype. Rhino is
 * given no security domain (it would need a security controller); the page's identity is the
 * context's security support. Rhino's interpreter keeps its calls on the heap, so their depth is
 * bounded here, and a run past the bound ends in a StackOverflowError as the old engine's did.
 */
package com.netscape.javascript;

import java.util.function.Supplier;

import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

public class Context {
	private static final ThreadLocal<Context> current = new ThreadLocal<>();
	/** the calls a run may nest; Rhino's message for a run past them */
	private static final int MAX_DEPTH = 10000;
	private static final String TOO_DEEP = "Exceeded maximum stack depth";
	private final SecuritySupport securitySupport;
	private ErrorReporter errorReporter;
	private org.mozilla.javascript.Context cx;
	private Thread thread;

	public Context(SecuritySupport securitySupport) {
		this.securitySupport = securitySupport;
	}

	public static Context getCurrentContext() {
		return current.get();
	}

	public void enter() throws ThreadLinkException, InterruptedException {
		if (thread != null || current.get() != null)
			throw new ThreadLinkException("a context is already entered on " + (thread != null ? thread : Thread.currentThread()));
		cx = ContextFactory.getGlobal().enterContext();
		cx.setOptimizationLevel(-1);
		cx.setMaximumInterpreterStackDepth(MAX_DEPTH);
		cx.setErrorReporter(collector);
		thread = Thread.currentThread();
		current.set(this);
	}

	public void exit() throws ThreadLinkException {
		if (thread != Thread.currentThread()) throw new ThreadLinkException("the context is not entered on " + Thread.currentThread());
		org.mozilla.javascript.Context.exit();
		current.remove();
		thread = null;
		cx = null;
	}

	public void setErrorReporter(ErrorReporter reporter) {
		errorReporter = reporter;
	}

	public ErrorReporter getErrorReporter() {
		return errorReporter;
	}

	public SecuritySupport getSecuritySupport() {
		return securitySupport;
	}

	public void setLanguageVersion(int version) {
		cx.setLanguageVersion(version);
	}

	public Object initStandardObjects(Scriptable scope) {
		if (scope instanceof ScriptableObject) return cx.initStandardObjects((ScriptableObject) scope);
		ScriptableObject standard = cx.initStandardObjects();
		scope.setPrototype(standard);
		return standard;
	}

	public Object evaluateString(Scriptable scope, String source, String sourceName, int lineno, Object securityDomain) {
		return run(() -> cx.evaluateString(scope, source, sourceName, lineno, null));
	}

	/** calls a script function */
	public Object callFunction(org.mozilla.javascript.Scriptable function, Scriptable scope,
		org.mozilla.javascript.Scriptable thisObj, Object[] args) {
		return run(() -> ((Function) function).call(cx, scope, thisObj, args));
	}

	/** compiles a function from its source, such as an event handler written in a page */
	public Object compileFunction(Scriptable scope, String source, String sourceName, int lineno) {
		return run(() -> cx.compileFunction(scope, source, sourceName, lineno, null));
	}

	private Object run(Supplier<Object> work) {
		try {
			return work.get();
		} catch (EvaluatorException | JavaScriptException | WrappedException e) { // this engine's own
			throw e;
		} catch (org.mozilla.javascript.JavaScriptException e) {
			throw new JavaScriptException(e.details());
		} catch (org.mozilla.javascript.WrappedException e) {
			throw new WrappedException(e.getWrappedException());
		} catch (RhinoException e) { // runtime and syntax errors
			if (TOO_DEEP.equals(e.details())) throw new StackOverflowError(e.details());
			if (errorReporter == null) throw e;
			throw errorReporter.runtimeError(e.details(), e.sourceName(), e.lineNumber(), e.lineSource(), e.columnNumber());
		}
	}

	/** Rhino's reporter: warnings and syntax errors go on to this context's reporter; a runtime error is thrown back to run() */
	private final org.mozilla.javascript.ErrorReporter collector = new org.mozilla.javascript.ErrorReporter() {
		public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
			if (errorReporter != null) errorReporter.warning(message, sourceName, line, lineSource, lineOffset);
		}

		public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
			if (errorReporter != null) errorReporter.error(message, sourceName, line, lineSource, lineOffset);
		}

		public org.mozilla.javascript.EvaluatorException runtimeError(String message, String sourceName, int line,
			String lineSource, int lineOffset) {
			return new org.mozilla.javascript.EvaluatorException(message, sourceName, line, lineSource, lineOffset);
		}
	};
}
