/* Stand-in for the system's small helpers (host platform). */
package sun.javaos;

public class Util {
	public static String hex(int v) {
		return "0x" + Integer.toHexString(v);
	}
}
