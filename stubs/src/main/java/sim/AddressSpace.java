/*
 * Simulated hardware (a stand-in for the machine, not project code): an address space, the
 * I/O ports or the physical memory, in which devices and RAM are mapped byte by byte.
 */
package sim;

import java.util.Vector;

public class AddressSpace {
	/** a device's registers or memory, as the address space reaches them */
	public interface Device {
		int read(long offset);

		void write(long offset, int value);

		/** a 32-bit access, little-endian; a device whose registers are 32 bits wide takes it whole */
		default int readInt(long offset) {
			return read(offset) | read(offset + 1) << 8 | read(offset + 2) << 16 | read(offset + 3) << 24;
		}

		default void writeInt(long offset, int v) {
			for (int i = 0; i < 4; i++)
				write(offset + i, (v >> (8 * i)) & 0xFF);
		}
	}

	public static final AddressSpace IO = new AddressSpace("io");
	public static final AddressSpace MEMORY = new AddressSpace("memory");

	private final String name;
	private final Vector ranges = new Vector();
	private long nextFree = 0x100000;

	private AddressSpace(String name) {
		this.name = name;
	}

	/** maps a device at base, replacing what was mapped at that base before */
	public synchronized void map(long base, long length, Device d) {
		for (int i = 0; i < ranges.size(); i++)
			if (((long[]) ((Object[]) ranges.elementAt(i))[0])[0] == base) ranges.removeElementAt(i--);
		ranges.addElement(new Object[] { new long[] { base, length }, d });
	}

	/** maps new RAM of the given size at a free address and returns that address */
	public synchronized long allocRam(long size) {
		long base = nextFree;
		nextFree += (size + 0xFFF) & ~0xFFF;
		final byte[] ram = new byte[(int) size];
		map(base, size, new Device() {
			public int read(long off) {
				return ram[(int) off] & 0xFF;
			}

			public void write(long off, int v) {
				ram[(int) off] = (byte) v;
			}
		});
		return base;
	}

	private synchronized Object[] find(long addr) {
		for (int i = 0; i < ranges.size(); i++) {
			Object[] r = (Object[]) ranges.elementAt(i);
			long[] range = (long[]) r[0];
			if (addr >= range[0] && addr < range[0] + range[1]) return r;
		}
		return null;
	}

	/** a byte at addr; 0xFF where nothing answers, as on an open bus */
	public int read(long addr) {
		Object[] r = find(addr);
		return r == null ? 0xFF : ((Device) r[1]).read(addr - ((long[]) r[0])[0]) & 0xFF;
	}

	public void write(long addr, int value) {
		Object[] r = find(addr);
		if (r != null) ((Device) r[1]).write(addr - ((long[]) r[0])[0], value & 0xFF);
	}

	public int readInt(long addr) {
		Object[] r = find(addr);
		return r == null ? -1 : ((Device) r[1]).readInt(addr - ((long[]) r[0])[0]);
	}

	public void writeInt(long addr, int value) {
		Object[] r = find(addr);
		if (r != null) ((Device) r[1]).writeInt(addr - ((long[]) r[0])[0], value);
	}

	public String toString() {
		return name;
	}
}
