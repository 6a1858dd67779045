/* Stand-in for the platform's name of a PCI device's address range (host platform). */
package javaos.javax.system.jdi;

public class PCIDeviceInfo {
	private final String name;

	public PCIDeviceInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
