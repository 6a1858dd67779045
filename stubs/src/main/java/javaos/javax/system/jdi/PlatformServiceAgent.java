/* Stand-in for the platform's base of platform service agents (host platform); the host asks them for device memory descriptors. */
package javaos.javax.system.jdi;

import javaos.javax.system.database.Entry;
import javaos.javax.system.memory.MemoryDescriptor;

public abstract class PlatformServiceAgent {
	public PlatformServiceAgent(Entry card, Bus bus) {
	}

	public abstract String getName();

	public abstract String[] getDeviceActions();

	public abstract void openDriver() throws DeviceException;

	public abstract void closeDriver() throws DeviceException;

	public abstract MemoryDescriptor[] createMemoryDescriptors(Entry device, ExpansionBus bus);
}
