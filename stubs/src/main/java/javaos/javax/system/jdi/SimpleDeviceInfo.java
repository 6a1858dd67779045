/* Stand-in for the platform's name of a simple device's register range (host platform). */
package javaos.javax.system.jdi;

public class SimpleDeviceInfo {
	private final String regName;

	public SimpleDeviceInfo(String regName) {
		this.regName = regName;
	}

	public String getRegName() {
		return regName;
	}

	public String toString() {
		return regName;
	}
}
