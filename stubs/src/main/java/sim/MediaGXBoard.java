/*
 * Simulated hardware (a device, not project code): a board with a MediaGXm processor and its
 * companion chip (CX5530 or CX5520) and a DDC monitor. It has the processor's configuration
 * registers (index/data at I/O 0x22), PCI configuration space (I/O 0xCF8/0xCFC) with the
 * companion at device 18, the graphics unit's registers at 0x40000000 (display controller
 * writes are dropped while it is locked; the palette index advances with each data write),
 * the companion's video registers at 0x40010000 (display configuration with the DDC lines,
 * dot clock) and 4 MB of graphics memory at 0x40800000 in 16 MB of RAM.
 */
package sim;

public class MediaGXBoard {
	public static final int GX_BASE = 0x40000000;
	private final boolean cx5530;
	private final DdcMonitor monitor;
	private int ccr3, gcr = 0x05, vgactl = 0x03, index;
	private int pciAddress;
	private final int[] gx = new int[0x10000 / 4], video = new int[0x10000 / 4], palette = new int[258];
	private int palIndex, lockedWrites;

	/** monitorTimings: the monitor's established timings word, or -1 for no monitor */
	public MediaGXBoard(boolean cx5530, int monitorTimings) {
		this.cx5530 = cx5530;
		monitor = monitorTimings < 0 ? null : new DdcMonitor(monitorTimings);
		gx[0x8408 / 4] = 0x00700200; // MC_BANK_CFG: one 16 MB bank
		gx[0x8414 / 4] = 0x18; // MC_GBASE_ADD: graphics memory from 12 MB
		AddressSpace.IO.map(0x22, 2, new AddressSpace.Device() {
			public int read(long off) {
				return off == 0 ? index : config(index, -1);
			}

			public void write(long off, int v) {
				if (off == 0) index = v;
				else config(index, v);
			}
		});
		AddressSpace.IO.map(0xCF8, 8, new Words() {
			public int readInt(long off) {
				return off == 0 ? pciAddress : pci(pciAddress);
			}

			public void writeInt(long off, int v) {
				if (off == 0) pciAddress = v;
			}
		});
		AddressSpace.MEMORY.map(GX_BASE, 0x10000, new Words() {
			public int readInt(long off) {
				return gx[(int) off / 4];
			}

			public void writeInt(long off, int v) {
				graphics((int) off, v);
			}
		});
		AddressSpace.MEMORY.map(GX_BASE + 0x10000, 0x10000, new Words() {
			public int readInt(long off) {
				int v = video[(int) off / 4];
				if (off == 4) v = v & 0x7FFFFFFF | (monitor == null || monitor.sda() ? 1 << 31 : 0);
				return v;
			}

			public void writeInt(long off, int v) {
				video[(int) off / 4] = v;
				if (off == 4 && monitor != null) monitor.lines((v & 1 << 22) != 0, (v & 1 << 24) == 0 || (v & 1 << 23) != 0);
			}
		});
		AddressSpace.MEMORY.map(GX_BASE + 0x800000, 0x400000, new AddressSpace.Device() {
			private final byte[] ram = new byte[0x400000];

			public int read(long off) {
				return ram[(int) off] & 0xFF;
			}

			public void write(long off, int v) {
				ram[(int) off] = (byte) v;
			}
		});
	}

	/** the processor's configuration registers; GCR and VGACTL answer only with CCR3 bit 4 set */
	private synchronized int config(int i, int v) {
		boolean mapped = (ccr3 & 0x10) != 0;
		if (i == 0xC3) {
			if (v >= 0) ccr3 = v;
			return ccr3;
		}
		if (i == 0xB8 && mapped) return gcr;
		if (i == 0xB9 && mapped) {
			if (v >= 0) vgactl = v;
			return vgactl;
		}
		return 0xFF;
	}

	private int pci(int address) {
		if ((address & 0x80FF0000) != 0x80000000 || (address >> 11 & 0x1F) != 18) return -1;
		int function = address >> 8 & 7, register = address & 0xFC;
		if (function == 0 && register == 0) return cx5530 ? 0x01001078 : 0x00021078;
		if (cx5530 ? function == 4 && register == 0x10 : function == 0 && register == 0x1C) return GX_BASE + 0x10000;
		return 0;
	}

	private synchronized void graphics(int off, int v) {
		if (off > 0x8300 && off < 0x8400 && gx[0x8300 / 4] != 0x4758) {
			lockedWrites++;
			return;
		}
		if (off == 0x8370) palIndex = v % palette.length;
		else if (off == 0x8374) {
			palette[palIndex] = v;
			palIndex = (palIndex + 1) % palette.length;
		} else if (off != 0x8408 && off != 0x8414) gx[off / 4] = v;
	}

	// ---- what a look at the board shows

	public synchronized int graphicsRegister(int offset) {
		return gx[offset / 4];
	}

	public synchronized int videoRegister(int offset) {
		return video[offset / 4];
	}

	public synchronized int paletteEntry(int i) {
		return palette[i];
	}

	/** display controller writes made while it was locked */
	public synchronized int lockedWrites() {
		return lockedWrites;
	}

	public synchronized int vgaControl() {
		return vgactl;
	}

	public synchronized int ccr3() {
		return ccr3;
	}

	/** a device of 32-bit registers; byte accesses reach the register they lie in */
	private abstract static class Words implements AddressSpace.Device {
		public int read(long off) {
			return readInt(off & ~3) >> (8 * (off & 3)) & 0xFF;
		}

		public void write(long off, int v) {
			int s = (int) (off & 3) * 8;
			writeInt(off & ~3, readInt(off & ~3) & ~(0xFF << s) | (v & 0xFF) << s);
		}

		public abstract int readInt(long off);

		public abstract void writeInt(long off, int v);
	}
}
