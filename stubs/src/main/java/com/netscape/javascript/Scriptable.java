/* The old JavaScript engine's script object type, served by Mozilla Rhino's. */
package com.netscape.javascript;

public interface Scriptable extends org.mozilla.javascript.Scriptable {
}
