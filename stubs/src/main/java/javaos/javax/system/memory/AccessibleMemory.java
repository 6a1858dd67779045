/* Stand-in for the platform's accessible window on device registers or memory (host platform). */
package javaos.javax.system.memory;

import sim.AddressSpace;

public class AccessibleMemory implements Memory {
	final AddressSpace space;
	final long base;
	final long length;

	public AccessibleMemory(AddressSpace space, long base, long length) {
		this.space = space;
		this.base = base;
		this.length = length;
	}

	public Address32 getMemBaseAddr() {
		return new Address32((int) base, 32);
	}

	public byte getByte(long off) {
		return (byte) space.read(base + off);
	}

	public void setByte(long off, byte b) {
		space.write(base + off, b);
	}

	public int getInt(long off) {
		return space.readInt(base + off);
	}

	public void setInt(long off, int v) {
		space.writeInt(base + off, v);
	}

	public void getBytes(long off, byte[] dst, int dstOff, int len) {
		for (int i = 0; i < len; i++)
			dst[dstOff + i] = getByte(off + i);
	}

	/** a sub-window of this one */
	public AccessibleMemory subRange(long off, long len) throws InvalidAddressException {
		if (off < 0 || len < 0 || off + len > length) throw new InvalidAddressException("0x" + Long.toHexString(off) + " outside " + this);
		return new AccessibleMemory(space, base + off, len);
	}

	public String toString() {
		return space + " 0x" + Long.toHexString(base) + " length " + length;
	}
}
