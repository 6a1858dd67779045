/* The old JavaScript engine's error reporter, served by Mozilla Rhino's; a runtime error is reported as this engine's exception. */
package com.netscape.javascript;

public interface ErrorReporter extends org.mozilla.javascript.ErrorReporter {
	EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset);
}
