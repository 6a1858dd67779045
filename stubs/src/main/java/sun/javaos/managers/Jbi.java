/*
 * Stand-in for the system's boot PROM interface (host platform): the machine's own ID and its
 * hardware platform's ID, from the settings machine.id and platform.id, by default this
 * machine's host name and processor architecture.
 */
package sun.javaos.managers;

import java.net.InetAddress;

public class Jbi {
	public String getMachineID() {
		String id = System.getProperty("machine.id");
		if (id != null) return id;
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (java.io.IOException e) {
			return "localhost";
		}
	}

	public String getPlatformID() {
		return System.getProperty("platform.id", System.getProperty("os.arch"));
	}
}
