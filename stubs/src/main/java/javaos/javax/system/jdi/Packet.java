/*
 * Stand-in for the platform's network packet (host platform): a buffer with a movable header
 * offset. length is the absolute end of the data; every get and put offset is relative to
 * hdr_offset; getShort and getByte are unsigned.
 */
package javaos.javax.system.jdi;

public abstract class Packet {
	public Packet next;
	public int length;
	public int hdr_offset;
	public int src_ip, src_port, dst_ip;

	protected Packet() {
	}

	public int dataLength() {
		return length - hdr_offset;
	}

	public void setDataLength(int n) {
		length = hdr_offset + n;
	}

	public void shiftHeader(int n) {
		hdr_offset += n;
	}

	public int getHeaderOffset() {
		return hdr_offset;
	}

	public void setHeaderOffset(int offset) {
		hdr_offset = offset;
	}

	public int length() {
		return length;
	}

	public abstract void recycle();

	public abstract Packet copy();

	public abstract int cksum(int offset, int length);

	public abstract long getEthAddr(int offset);

	public abstract int getInt(int offset);

	public abstract int getShort(int offset);

	public abstract int getByte(int offset);

	public abstract void getBytes(int offset, byte[] b, int bOff, int length);

	public abstract void putEthAddr(long e, int offset);

	public abstract void putInt(int i, int offset);

	public abstract void putShort(int i, int offset);

	public abstract void putByte(int i, int offset);

	public abstract void putBytes(byte[] b, int bOff, int offset, int length);

	public abstract void putBytes(Packet p, int pOff, int offset, int length);
}
