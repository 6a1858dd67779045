/* Stand-in for the platform's name space under its device-interface name (host platform); the same store as sun.javaos.Env. */
package javaos.javax.system.jdi;

public class Env {
	public static void bind(String name, Object o) {
		sun.javaos.Env.bind(name, o);
	}

	public static String getProperty(String key) {
		return sun.javaos.Env.getProperty(key);
	}
}
