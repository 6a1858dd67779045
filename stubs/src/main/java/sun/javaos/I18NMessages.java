/* Stand-in for the system's message lookup (host platform), handing on to ResourceBundle. */
package sun.javaos;

import java.util.ResourceBundle;

public class I18NMessages {
	private final ResourceBundle bundle;

	public I18NMessages(String bundleName) {
		bundle = ResourceBundle.getBundle(bundleName);
	}

	public String getLocalMessage(String key) {
		return bundle.getString(key);
	}

	public String getString(String key) {
		return bundle.getString(key);
	}
}
