/* Stand-in for the platform's expansion bus connection of one device (host platform). */
package javaos.javax.system.jdi;

import javaos.javax.system.database.Entry;
import javaos.javax.system.interrupts.DeviceInterruptSource;
import javaos.javax.system.memory.AccessibleMemory;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.AllocationException;
import javaos.javax.system.memory.InvalidAddressException;
import javaos.javax.system.memory.MemoryConstraints;
import javaos.javax.system.memory.MemoryDescriptor;
import sim.AddressSpace;

/**
 * Declares a device's bus connection: memory descriptors, accessible memory ranges and subranges,
 * interrupt hookup, IRQ lookup and named address spaces.
 */
public interface ExpansionBus extends Bus {
	MemoryDescriptor[] getMemoryDescriptors();

	MemoryConstraints allocGenericMC(String space);

	AccessibleMemory allocAccessibleMemory(int descriptorIndex, MemoryConstraints mc)
		throws AllocationException, InvalidAddressException;

	AccessibleMemory allocAccessibleMemory(Address32 size, MemoryConstraints mc)
		throws AllocationException, InvalidAddressException;

	AccessibleMemory getSubRangeAM(AccessibleMemory am, Address32 offset, Address32 length)
		throws InvalidAddressException, AllocationException;

	void connectInterruptSource(DeviceInterruptSource source);

	Object getNativeEncapsulatingObject();

	int getIrq(Entry card);

	/** the address space named "memory", "io" or "portio" (the same as "io") */
	AddressSpace getAddressSpace(String name);
}
