/* Stand-in for the platform's unsupported device setting failure (host platform). */
package javaos.javax.system.jdi;

public class DeviceOpNotSuppException extends DeviceException {
	public DeviceOpNotSuppException(String s) {
		super(s);
	}
}
