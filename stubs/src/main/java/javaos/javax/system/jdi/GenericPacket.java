/* Stand-in for the platform's plain heap-backed packet (host platform). */
package javaos.javax.system.jdi;

/**
 * Holds each packet in its own heap array of header offset plus data length, read and written
 * big-endian at offsets past hdr_offset. recycle does nothing, and the instance cksum inverts the
 * static sum.
 */
public class GenericPacket extends Packet {
	private final byte[] buf;

	private GenericPacket(int hdrOffset, int len) {
		buf = new byte[hdrOffset + len];
		hdr_offset = hdrOffset;
		length = hdrOffset + len;
	}

	public static GenericPacket get(int hdrOffset, int len) {
		return new GenericPacket(hdrOffset, len);
	}

	/** the 16-bit ones' complement sum of the bytes, big-endian, not inverted */
	public static int cksum(byte[] b, int off, int len) {
		int sum = 0;
		for (int i = 0; i < len; i++)
			sum += (b[off + i] & 0xFF) << ((i & 1) == 0 ? 8 : 0);
		while ((sum >> 16) != 0)
			sum = (sum & 0xFFFF) + (sum >> 16);
		return sum;
	}

	public void recycle() {
	}

	public Packet copy() {
		GenericPacket p = new GenericPacket(hdr_offset, dataLength());
		System.arraycopy(buf, 0, p.buf, 0, length);
		p.src_ip = src_ip;
		p.src_port = src_port;
		p.dst_ip = dst_ip;
		return p;
	}

	public int cksum(int offset, int len) {
		return ~cksum(buf, hdr_offset + offset, len) & 0xFFFF;
	}

	public long getEthAddr(int offset) {
		return (long) getShort(offset) << 32 | getInt(offset + 2) & 0xFFFFFFFFL;
	}

	public int getInt(int offset) {
		return getShort(offset) << 16 | getShort(offset + 2);
	}

	public int getShort(int offset) {
		return getByte(offset) << 8 | getByte(offset + 1);
	}

	public int getByte(int offset) {
		return buf[hdr_offset + offset] & 0xFF;
	}

	public void getBytes(int offset, byte[] b, int bOff, int len) {
		System.arraycopy(buf, hdr_offset + offset, b, bOff, len);
	}

	public void putEthAddr(long e, int offset) {
		putShort((int) (e >> 32), offset);
		putInt((int) e, offset + 2);
	}

	public void putInt(int i, int offset) {
		putShort(i >>> 16, offset);
		putShort(i, offset + 2);
	}

	public void putShort(int i, int offset) {
		putByte(i >> 8, offset);
		putByte(i, offset + 1);
	}

	public void putByte(int i, int offset) {
		buf[hdr_offset + offset] = (byte) i;
	}

	public void putBytes(byte[] b, int bOff, int offset, int len) {
		System.arraycopy(b, bOff, buf, hdr_offset + offset, len);
	}

	public void putBytes(Packet p, int pOff, int offset, int len) {
		p.getBytes(pOff, buf, hdr_offset + offset, len);
	}
}
