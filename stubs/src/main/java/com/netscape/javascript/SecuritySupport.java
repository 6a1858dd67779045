/* The old JavaScript engine's type of a context's security support (the browser's page identity). */
package com.netscape.javascript;

public interface SecuritySupport {
}
