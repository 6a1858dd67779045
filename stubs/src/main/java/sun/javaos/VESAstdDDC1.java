/*
 * Stand-in for the system's VESA DDC monitor reader (host platform): reads the monitor's
 * 128-byte EDID once, checks its header and checksum, and answers from its established
 * timings (bytes 0x23-0x25 as one 24-bit word). A failed read throws a RuntimeException.
 */
package sun.javaos;

public abstract class VESAstdDDC1 {
	private byte[] edid;

	/** the EDID as the monitor sends it */
	protected abstract byte[] readEDID();

	public boolean modeIsSupported(int bits) {
		if (edid == null) {
			byte[] e = readEDID();
			int sum = 0;
			for (int i = 0; i < 128; i++) sum += e[i];
			if ((sum & 0xFF) != 0 || e[0] != 0 || e[1] != (byte) 0xFF || e[7] != 0)
				throw new RuntimeException("bad EDID from the monitor");
			edid = e;
		}
		int timings = (edid[0x23] & 0xFF) << 16 | (edid[0x24] & 0xFF) << 8 | (edid[0x25] & 0xFF);
		return (timings & bits) != 0;
	}
}
