/*
 * Stand-in for the platform's bus connection of one device node (host platform): the
 * device's register ranges, its irq (property "irq" of its entry), its native helper object
 * and its interrupt sources, on the simulated machine.
 */
package javaos.javax.system.jdi;

import javaos.javax.system.database.Entry;
import javaos.javax.system.database.SystemDatabaseException;
import javaos.javax.system.interrupts.DeviceInterruptSource;
import javaos.javax.system.memory.AccessibleMemory;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.AllocationException;
import javaos.javax.system.memory.InvalidAddressException;
import javaos.javax.system.memory.MemoryConstraints;
import javaos.javax.system.memory.MemoryDescriptor;
import sim.AddressSpace;
import sim.InterruptController;

public class SimpleDeviceBusManager implements ExpansionBusManager {
	private final Entry deviceEntry;
	private final MemoryDescriptor[] descriptors;
	private final Object nativeObject;

	public SimpleDeviceBusManager(Entry deviceEntry, MemoryDescriptor[] descriptors, Object nativeObject) {
		this.deviceEntry = deviceEntry;
		this.descriptors = descriptors;
		this.nativeObject = nativeObject;
	}

	public MemoryDescriptor[] getMemoryDescriptors() {
		return descriptors;
	}

	public MemoryConstraints allocGenericMC(String space) {
		return new MemoryConstraints(space);
	}

	public AccessibleMemory allocAccessibleMemory(int index, MemoryConstraints mc) throws AllocationException {
		if (mc == null || index < 0 || index >= descriptors.length)
			throw new AllocationException("no range " + index + " for " + deviceEntry.getName());
		return descriptors[index].access();
	}

	public AccessibleMemory allocAccessibleMemory(Address32 size, MemoryConstraints mc) throws AllocationException {
		if (mc == null || !"memory".equals(mc.getSpace())) throw new AllocationException("not a memory request");
		long len = size.intValue() & 0xFFFFFFFFL;
		return new AccessibleMemory(AddressSpace.MEMORY, AddressSpace.MEMORY.allocRam(len), len);
	}

	public AccessibleMemory getSubRangeAM(AccessibleMemory am, Address32 offset, Address32 length)
		throws InvalidAddressException {
		return am.subRange(offset.intValue(), length.intValue());
	}

	public void connectInterruptSource(DeviceInterruptSource source) {
		InterruptController.connect(source);
	}

	public Object getNativeEncapsulatingObject() {
		return nativeObject;
	}

	public Entry getDeviceEntry() {
		return deviceEntry;
	}

	public AddressSpace getAddressSpace(String name) {
		return "memory".equals(name) ? AddressSpace.MEMORY : AddressSpace.IO;
	}

	public int getIrq(Entry card) {
		try {
			Object irq = card.getPropertyValue("irq");
			return irq == null ? -1 : ((Integer) irq).intValue();
		} catch (SystemDatabaseException e) {
			return -1;
		}
	}
}
