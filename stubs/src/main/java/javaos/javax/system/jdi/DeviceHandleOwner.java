/* Stand-in for the platform's record of who owns a device handle (host platform). */
package javaos.javax.system.jdi;

public class DeviceHandleOwner {
	private final Object owner;

	public DeviceHandleOwner(Object context, Object owner) {
		this.owner = owner;
	}

	public String toString() {
		return String.valueOf(owner);
	}
}
