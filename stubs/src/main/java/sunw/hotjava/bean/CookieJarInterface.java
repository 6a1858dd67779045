/* Stand-in for the browser program's cookie jar type (host). */
package sunw.hotjava.bean;

import java.net.URL;
import java.net.URLConnection;

public interface CookieJarInterface {
	void applyRelevantCookies(URL url, URLConnection connection);

	void recordAnyCookies(URLConnection connection);
}
