/* Stand-in for the system's executive (host platform): a panic stops the caller with an Error. */
package sun.javaos;

public class Exec {
	public static void panic(String why) {
		throw new Error("panic: " + why);
	}
}
