/* Stand-in for the system's ISA bus device info (host platform): the name of a register or memory range. */
package sun.javaos.isa;

import javaos.javax.system.jdi.SimpleDeviceInfo;

public class ISADeviceInfo extends SimpleDeviceInfo {
	public ISADeviceInfo(String regName) {
		super(regName);
	}
}
