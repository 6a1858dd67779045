/*
 * Stand-in for the system's VESA DDC2B monitor reader (host platform): reads the EDID over
 * the monitor's I2C bus (address 0xA0/0xA1), bit-banged through the driver's line hooks. The
 * I2C START and STOP conditions are made here from the clock and data hooks.
 */
package sun.javaos;

public abstract class VESAstdDDC2B extends VESAstdDDC1 {
	protected abstract void delay();

	protected abstract void startXfer();

	protected abstract void endXfer();

	protected abstract void DDCclockHi();

	protected abstract void DDCclockLo();

	protected abstract void DDCdataHi();

	protected abstract void DDCdataLo();

	protected abstract int DDCsenseData();

	protected byte[] readEDID() {
		byte[] edid = new byte[128];
		startXfer();
		try {
			start();
			if (!send(0xA0) || !send(0x00)) throw new RuntimeException("no monitor answers on DDC");
			start();
			if (!send(0xA1)) throw new RuntimeException("no monitor answers on DDC");
			for (int i = 0; i < edid.length; i++)
				edid[i] = (byte) receive(i < edid.length - 1);
			stop();
		} finally {
			endXfer();
		}
		return edid;
	}

	private void start() {
		DDCdataHi();
		DDCclockHi();
		delay();
		DDCdataLo();
		delay();
		DDCclockLo();
	}

	private void stop() {
		DDCdataLo();
		DDCclockHi();
		delay();
		DDCdataHi();
		delay();
	}

	/** sends a byte, most significant bit first; true when the monitor acknowledged it */
	private boolean send(int b) {
		for (int i = 7; i >= 0; i--) {
			if ((b >> i & 1) != 0) DDCdataHi();
			else DDCdataLo();
			DDCclockHi();
			DDCclockLo();
		}
		DDCsenseData();
		DDCclockHi();
		boolean ack = DDCsenseData() == 0;
		DDCclockLo();
		return ack;
	}

	private int receive(boolean ack) {
		int b = 0;
		for (int i = 0; i < 8; i++) {
			DDCsenseData();
			DDCclockHi();
			b = b << 1 | DDCsenseData();
			DDCclockLo();
		}
		if (ack) DDCdataLo();
		else DDCdataHi();
		DDCclockHi();
		DDCclockLo();
		return b;
	}
}
