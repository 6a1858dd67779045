/*
 * Stand-in for the system's executive (host platform): a panic stops the caller with an Error;
 * a reboot says so and ends the process (with exec.reboot.exit=false it only counts, for tests).
 */
package sun.javaos;

public class Exec {
	public static int reboots;

	public static void panic(String why) {
		throw new Error("panic: " + why);
	}

	public static void reboot() {
		System.out.println("reboot: the machine restarts");
		reboots++;
		if (!"false".equals(System.getProperty("exec.reboot.exit"))) System.exit(0);
	}
}
