/*
 * Simulated hardware (a device, not project code): a 16550 UART register file at 8 I/O ports,
 * with 16-byte receive and transmit FIFOs, raising its interrupt line while OUT2 is set and an
 * interrupt is pending. The far end of its line is a SerialLine.
 */
package sim;

import java.util.ArrayDeque;

public class UartChip implements AddressSpace.Device {
	private static final int FIFO = 16;
	private final int irq;
	private final ArrayDeque rx = new ArrayDeque(), tx = new ArrayDeque();
	private int ier, lcr, mcr, scr, dll, dlm, lsrErrors, msr;
	private boolean fifoOn, threPending = true;
	private SerialLine line;

	public UartChip(int base, int irq) {
		this.irq = irq;
		AddressSpace.IO.map(base, 8, this);
	}

	public void connect(SerialLine line) {
		this.line = line;
		poke();
	}

	private void poke() {
		if (line != null) line.poke(this);
	}

	// ---- the register file, as the processor sees it

	public int read(long offset) {
		int v;
		boolean room;
		synchronized (this) {
			room = false;
			switch ((int) offset) {
			case 0:
				if ((lcr & 0x80) != 0) v = dll;
				else {
					room = rx.size() == FIFO;
					v = rx.isEmpty() ? 0 : ((Integer) rx.poll()).intValue();
				}
				break;
			case 1: v = (lcr & 0x80) != 0 ? dlm : ier; break;
			case 2:
				v = iir();
				if ((v & 0x0F) == 0x02) threPending = false;
				break;
			case 3: v = lcr; break;
			case 4: v = mcr; break;
			case 5:
				v = (rx.isEmpty() ? 0 : 0x01) | lsrErrors | (tx.isEmpty() ? 0x60 : 0);
				lsrErrors = 0;
				break;
			case 6:
				v = msr;
				msr &= 0xF0;
				break;
			default: v = scr;
			}
			updateIrq();
		}
		if (room) poke();
		return v;
	}

	public void write(long offset, int v) {
		boolean line = false;
		synchronized (this) {
			switch ((int) offset) {
			case 0:
				if ((lcr & 0x80) != 0) dll = v;
				else {
					if (tx.size() < FIFO) tx.add(Integer.valueOf(v));
					threPending = false;
					line = true;
				}
				break;
			case 1:
				if ((lcr & 0x80) != 0) dlm = v;
				else {
					ier = v & 0x0F;
					if ((ier & 0x02) != 0 && tx.isEmpty()) threPending = true;
				}
				break;
			case 2:
				fifoOn = (v & 0x01) != 0;
				if ((v & 0x02) != 0) rx.clear();
				if ((v & 0x04) != 0) tx.clear();
				break;
			case 3:
				line = ((lcr ^ v) & 0x40) != 0;
				lcr = v;
				break;
			case 4:
				line = true;
				mcr = v & 0x1F;
				break;
			case 7: scr = v; break;
			}
			updateIrq();
		}
		if (line) poke();
	}

	private int iir() {
		int fifo = fifoOn ? 0xC0 : 0;
		if ((ier & 0x04) != 0 && lsrErrors != 0) return fifo | 0x06;
		if ((ier & 0x01) != 0 && !rx.isEmpty()) return fifo | 0x04;
		if ((ier & 0x02) != 0 && threPending) return fifo | 0x02;
		if ((ier & 0x08) != 0 && (msr & 0x0F) != 0) return fifo;
		return fifo | 0x01;
	}

	private void updateIrq() {
		InterruptController.setLine(this, irq, (mcr & 0x08) != 0 && (iir() & 0x01) == 0);
	}

	// ---- the line side, as the far end sees it

	/** the next byte the port sends, or -1 when its transmitter is empty */
	public synchronized int takeTx() {
		if (tx.isEmpty()) return -1;
		int b = ((Integer) tx.poll()).intValue();
		if (tx.isEmpty()) threPending = true;
		updateIrq();
		return b;
	}

	public synchronized boolean hasRoom() {
		return rx.size() < FIFO;
	}

	/** a byte arrives on the line; false (and the byte is held back) while the FIFO is full */
	public synchronized boolean offer(int b) {
		if (!hasRoom()) return false;
		rx.add(Integer.valueOf(b & 0xFF));
		updateIrq();
		return true;
	}

	/** modem control lines: 0x01 DTR, 0x02 RTS, 0x04 OUT1, 0x08 OUT2 */
	public synchronized int modemControl() {
		return mcr;
	}

	/** the line speed the divisor latch is set to */
	public synchronized int baud() {
		int divisor = dlm << 8 | dll;
		return divisor == 0 ? 0 : 115200 / divisor;
	}

	public synchronized boolean sendingBreak() {
		return (lcr & 0x40) != 0;
	}

	/** modem status lines from the far end: 0x10 CTS, 0x20 DSR, 0x40 RI, 0x80 DCD */
	public synchronized void setModemStatus(int lines) {
		int old = msr & 0xF0;
		int d = old ^ lines;
		msr |= ((d & 0x10) != 0 ? 0x01 : 0) | ((d & 0x20) != 0 ? 0x02 : 0)
			| ((old & 0x40) != 0 && (lines & 0x40) == 0 ? 0x04 : 0) | ((d & 0x80) != 0 ? 0x08 : 0);
		msr = (msr & 0x0F) | (lines & 0xF0);
		updateIrq();
	}

	public synchronized int modemStatus() {
		return msr & 0xF0;
	}

	/** line errors seen by the receiver: 0x02 overrun, 0x04 parity, 0x08 framing, 0x10 break */
	public synchronized void lineError(int bits) {
		lsrErrors |= bits & 0x1E;
		updateIrq();
	}

	/** the far end holds the line in break: BI and a 0x00 byte */
	public synchronized void lineBreak() {
		lineError(0x10);
		offer(0);
	}
}
