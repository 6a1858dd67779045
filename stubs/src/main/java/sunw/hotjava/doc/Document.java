/* Stand-in for the browser program's parsed page (host): its URL. */
package sunw.hotjava.doc;

import java.net.URL;

public class Document {
	private final URL url;

	public Document(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}
}
