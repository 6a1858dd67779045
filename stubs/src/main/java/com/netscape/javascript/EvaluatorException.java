/* The old JavaScript engine's evaluation error, served by Mozilla Rhino's. */
package com.netscape.javascript;

public class EvaluatorException extends org.mozilla.javascript.EvaluatorException {
	public EvaluatorException(String detail) {
		super(detail);
	}
}
