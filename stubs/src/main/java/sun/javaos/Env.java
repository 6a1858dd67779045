/*
 * Stand-in for the system's name space (host platform): objects bound by name (an unbound name
 * resolves to null) and the boot properties, which are the JVM's system properties.
 */
package sun.javaos;

import java.util.Hashtable;

public class Env {
	private static final Hashtable names = new Hashtable();

	public static void bind(String name, Object o) {
		names.put(name, o);
	}

	public static Object resolve(String name) {
		return names.get(name);
	}

	public static String getProperty(String key) {
		return System.getProperty(key);
	}

	public static void setProperty(String key, String value) {
		System.setProperty(key, value);
	}
}
