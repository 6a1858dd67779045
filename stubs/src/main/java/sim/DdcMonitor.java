/*
 * Simulated hardware (a device, not project code): a monitor's DDC2B side, an I2C EEPROM at
 * address 0xA0/0xA1 holding a 128-byte EDID whose established timings are given. It follows
 * the clock and data lines as the display chip drives them and drives the data line low to
 * acknowledge and to send zeros.
 */
package sim;

public class DdcMonitor {
	private static final int IDLE = 0, ADDRESS = 1, WRITE = 2, READ = 3;
	private final byte[] edid = new byte[128];
	private boolean scl = true, sda = true, drive = true; // drive: what this side puts on the data line
	private int state = IDLE, bits, shift, pointer;
	private boolean ackPhase, masterAck = true;

	/** timings: the 24-bit established timings word (bytes 0x23-0x25) */
	public DdcMonitor(int timings) {
		byte[] header = { 0, -1, -1, -1, -1, -1, -1, 0 };
		System.arraycopy(header, 0, edid, 0, 8);
		edid[0x12] = 1;
		edid[0x13] = 3;
		edid[0x23] = (byte) (timings >> 16);
		edid[0x24] = (byte) (timings >> 8);
		edid[0x25] = (byte) timings;
		int sum = 0;
		for (int i = 0; i < 127; i++) sum += edid[i];
		edid[127] = (byte) -sum;
	}

	/** the data line as it is: low when either side pulls it low */
	public synchronized boolean sda() {
		return sda && drive;
	}

	/** the chip drives the clock and (released = true) the data line */
	public synchronized void lines(boolean clock, boolean data) {
		boolean before = sda && drive, line = data && drive;
		if (scl && clock && before && !line) { // START
			state = ADDRESS;
			bits = shift = 0;
			ackPhase = false;
			drive = true;
		} else if (scl && clock && !before && line) { // STOP
			state = IDLE;
			drive = true;
		} else if (!scl && clock) { // rising clock: a bit is taken
			if (state == READ) {
				if (ackPhase) masterAck = !line;
				else bits++;
			} else if (state != IDLE && !ackPhase) {
				shift = shift << 1 | (line ? 1 : 0);
				bits++;
			}
		} else if (scl && !clock) { // falling clock: the next bit is put on the line
			fall();
		}
		scl = clock;
		sda = data;
	}

	private void fall() {
		if (state == IDLE) return;
		if (ackPhase) {
			ackPhase = false;
			drive = true;
			if (state == READ) {
				if (masterAck) load();
				else state = IDLE;
			}
		} else if (state == READ) {
			if (bits == 8) {
				ackPhase = true; // the chip acknowledges
				drive = true;
			} else drive = (shift >> (7 - bits) & 1) != 0;
		} else if (bits == 8) {
			int b = shift & 0xFF;
			bits = shift = 0;
			if (state == ADDRESS) {
				if ((b & 0xFE) != 0xA0) {
					state = IDLE;
					return;
				}
				state = (b & 1) != 0 ? READ : WRITE;
				masterAck = true;
			} else pointer = b & 0x7F;
			ackPhase = true;
			drive = false; // acknowledge
		}
	}

	private void load() {
		shift = edid[pointer++ & 0x7F] & 0xFF;
		bits = 0;
		drive = (shift & 0x80) != 0;
	}
}
