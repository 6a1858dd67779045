/*
 * Simulated hardware (a device, not project code): an i8042 keyboard controller at ports 0x60
 * (data) and 0x64 (status / command), with a PS/2 keyboard (scan set 3) on irq 1 and a PS/2
 * mouse (3-byte packets) on irq 12. Commands are answered at once; what the devices send on
 * their own goes into the output buffer one byte at a time, while that device's clock is on,
 * no sooner than a millisecond after the previous byte was read.
 */
package sim;

import java.util.ArrayDeque;
import java.util.Timer;
import java.util.TimerTask;

public class I8042Chip implements AddressSpace.Device {
	private static final int MOUSE = 0x100;
	private final ArrayDeque replies = new ArrayDeque(); // controller and command replies
	private final ArrayDeque keyInput = new ArrayDeque(), mouseInput = new ArrayDeque();
	private final Timer pacer = new Timer("i8042 input", true);
	private int kccb = 0x47;
	private int out = -1; // the byte in the output buffer (MOUSE set when it came from the mouse)
	private long lastRead;
	private int pendingCommand = -1, keyboardCommand = -1;
	private boolean mouseReporting;
	private int scanSet = 2, leds, cpuResets;

	public I8042Chip() {
		AddressSpace.IO.map(0x60, 5, this);
	}

	public synchronized int read(long offset) {
		refill();
		int v;
		if (offset == 0) {
			v = out & 0xFF;
			if (out >= 0) lastRead = System.nanoTime();
			out = -1;
			refill();
			pacer.schedule(new TimerTask() {
				public void run() {
					synchronized (I8042Chip.this) {
						refill();
					}
				}
			}, 2);
		} else v = 0x04 | (out >= 0 ? 0x01 : 0) | (out >= 0 && (out & MOUSE) != 0 ? 0x20 : 0);
		updateIrq();
		return v;
	}

	public synchronized void write(long offset, int v) {
		if (offset == 4) command(v);
		else if (pendingCommand == 0x60) kccb = v;
		else if (pendingCommand == 0xD4) mouse(v);
		else keyboard(v);
		if (offset == 0) pendingCommand = -1;
		refill();
		updateIrq();
	}

	private void command(int c) {
		pendingCommand = c;
		switch (c) {
		case 0x20: reply(kccb); break;
		case 0xA7: kccb |= 0x20; break;
		case 0xA8: kccb &= ~0x20; break;
		case 0xA9: reply(0x00); break;
		case 0xAA: reply(0x55); break;
		case 0xAB: reply(0x00); break;
		case 0xAD: kccb |= 0x10; break;
		case 0xAE: kccb &= ~0x10; break;
		case 0xFE: cpuResets++; break;
		}
	}

	private void keyboard(int b) {
		int c = keyboardCommand;
		keyboardCommand = -1;
		if (c == 0xED) {
			leds = b;
			reply(0xFA);
			return;
		}
		if (c == 0xF0) {
			reply(0xFA);
			if (b == 0) reply(scanSet);
			else scanSet = b;
			return;
		}
		switch (b) {
		case 0xEE: reply(0xEE); break;
		case 0xED:
		case 0xF0:
			keyboardCommand = b;
			reply(0xFA);
			break;
		case 0xF2: reply(0xFA); reply(0xAB); reply(0x83); break;
		case 0xF4: case 0xF5: case 0xF6: case 0xF8: reply(0xFA); break;
		case 0xFF: reply(0xFA); reply(0xAA); break;
		default: reply(0xFE);
		}
	}

	private void mouse(int b) {
		reply(0xFA | MOUSE);
		if (b == 0xFF) {
			mouseReporting = false;
			reply(0xAA | MOUSE);
			reply(MOUSE);
		} else if (b == 0xF4) mouseReporting = true;
		else if (b == 0xF5) mouseReporting = false;
	}

	private void reply(int b) {
		replies.add(Integer.valueOf(b));
	}

	private void refill() {
		if (out >= 0) return;
		if (!replies.isEmpty()) out = ((Integer) replies.poll()).intValue();
		else if (System.nanoTime() - lastRead < 1000000) return;
		else if (!keyInput.isEmpty() && (kccb & 0x10) == 0) out = ((Integer) keyInput.poll()).intValue();
		else if (!mouseInput.isEmpty() && (kccb & 0x20) == 0) out = ((Integer) mouseInput.poll()).intValue() | MOUSE;
		updateIrq();
	}

	private void updateIrq() {
		InterruptController.setLine(this, 1, out >= 0 && (out & MOUSE) == 0 && (kccb & 0x01) != 0);
		InterruptController.setLine(this, 12, out >= 0 && (out & MOUSE) != 0 && (kccb & 0x02) != 0);
	}

	// ---- the user's side

	/** a key goes down (make code) or up (F0, code), scan set 3 */
	public synchronized void key(int scanCode, boolean press) {
		if (!press) keyInput.add(Integer.valueOf(0xF0));
		keyInput.add(Integer.valueOf(scanCode));
		refill();
	}

	/** the keyboard sends a byte of its own: 0xAA after it was plugged in again, 0x00 on overrun */
	public synchronized void keyboardSends(int b) {
		keyInput.add(Integer.valueOf(b));
		refill();
	}

	/** the mouse moves by dx, dy with the buttons (1 left, 2 right) held */
	public synchronized void mouse(int dx, int dy, int buttons) {
		if (!mouseReporting) return;
		mouseInput.add(Integer.valueOf(0x08 | buttons | (dx < 0 ? 0x10 : 0) | (dy < 0 ? 0x20 : 0)));
		mouseInput.add(Integer.valueOf(dx & 0xFF));
		mouseInput.add(Integer.valueOf(dy & 0xFF));
		refill();
	}

	/** true once all that the devices sent has been read from the output buffer */
	public synchronized boolean delivered() {
		return keyInput.isEmpty() && mouseInput.isEmpty() && out < 0;
	}

	public synchronized int commandByte() {
		return kccb;
	}

	/** the keyboard's LED mask: 1 scroll, 2 num, 4 caps */
	public synchronized int leds() {
		return leds;
	}

	public synchronized int scanSet() {
		return scanSet;
	}

	public synchronized int cpuResets() {
		return cpuResets;
	}
}
