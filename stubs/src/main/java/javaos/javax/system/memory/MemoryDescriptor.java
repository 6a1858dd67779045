/* Stand-in for the platform's description of one register or memory range of a device (host platform). */
package javaos.javax.system.memory;

import sim.AddressSpace;

public class MemoryDescriptor implements Memory {
	final Address32 base;
	final Address32 size;
	final AddressSpace space;
	private final Object devInfo;

	public MemoryDescriptor(Address32 base, Address32 size, AddressSpace space, Object devInfo)
		throws InvalidAddressException {
		if (size.intValue() == 0) throw new InvalidAddressException("empty range at " + base);
		this.base = base;
		this.size = size;
		this.space = space;
		this.devInfo = devInfo;
	}

	public Address32 getMemBaseAddr() {
		return base;
	}

	public Object getDevInfo() {
		return devInfo;
	}

	/** a window on the whole range */
	public AccessibleMemory access() {
		return new AccessibleMemory(space, base.intValue() & 0xFFFFFFFFL, size.intValue() & 0xFFFFFFFFL);
	}

	public String toString() {
		return space + " " + base + " size " + size + " " + devInfo;
	}
}
