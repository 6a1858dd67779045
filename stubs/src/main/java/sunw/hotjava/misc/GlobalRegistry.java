/* Stand-in for the browser program's registry of shared objects (host); this browser keeps no cookie jar. */
package sunw.hotjava.misc;

import sunw.hotjava.bean.CookieJarInterface;

public class GlobalRegistry {
	public static CookieJarInterface getCookiesManager() {
		return null;
	}
}
