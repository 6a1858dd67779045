/* Stand-in for the platform's device operation failure (host platform). */
package javaos.javax.system.jdi;

public class DeviceException extends Exception {
	public DeviceException(String s) {
		super(s);
	}
}
