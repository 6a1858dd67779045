/*
 * Stand-in for the browser program's named property sets (host): each set is read once from the
 * resource <name>.properties on the class path (the "hjbrowser" one ships with 010_hotjava), and
 * puts stay in the set; the dynamic properties are those set while the browser runs. It also
 * tells which browser window last held the focus, the owner of the security dialogs.
 */
package sunw.hotjava.misc;

import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class HJBProperties extends Properties {
	private static final Hashtable<String, HJBProperties> sets = new Hashtable<>();
	private static Frame hiddenOwner;
	private final Properties dynamicProperties = new Properties();

	public static synchronized HJBProperties getHJBProperties(String name) {
		HJBProperties p = sets.get(name);
		if (p == null) {
			p = new HJBProperties();
			try (InputStream in = HJBProperties.class.getResourceAsStream("/" + name + ".properties")) {
				if (in != null) p.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			sets.put(name, p);
		}
		return p;
	}

	/** the browser window that last held the focus; with none on the screen, a hidden one */
	public static synchronized Frame getLastFocusHolder() {
		Frame last = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && (last == null || f.isFocused())) last = f;
		if (last != null) return last;
		if (hiddenOwner == null) hiddenOwner = new Frame();
		return hiddenOwner;
	}

	public Properties getDynamicProperties() {
		return dynamicProperties;
	}

	public int getInteger(String key, int def) {
		try {
			return Integer.decode(getProperty(key));
		} catch (RuntimeException e) {
			return def;
		}
	}

	public Font getFont(String key) {
		return Font.decode(getProperty(key));
	}

	/** the property with {0} and {1} replaced by the two values */
	public String getPropertyReplace(String key, String value0, String value1) {
		return getProperty(key, "").replace("{0}", String.valueOf(value0)).replace("{1}", String.valueOf(value1));
	}
}
