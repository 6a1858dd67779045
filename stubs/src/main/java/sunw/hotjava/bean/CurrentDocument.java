/* Stand-in for the value of the browser bean's "currentDocument" property (host): the page shown. */
package sunw.hotjava.bean;

import java.net.URL;

public class CurrentDocument {
	public URL documentURL;

	public CurrentDocument(URL documentURL) {
		this.documentURL = documentURL;
	}
}
