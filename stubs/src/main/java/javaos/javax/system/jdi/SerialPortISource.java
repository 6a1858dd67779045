/*
 * Stand-in for the system's native serial port layer (host platform), one per port: the
 * receive and transmit rings, the 16550's interrupt service, the transfer buffer, and the
 * read and notification monitors, and flow control. It works on the simulated machine's I/O
 * ports by number.
 */
package javaos.javax.system.jdi;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import sim.AddressSpace;
import sim.InterruptController;

public class SerialPortISource {
	private static final Vector ports = new Vector();

	private int base, irq, xferAddr;
	private final byte[] in = new byte[4096], out = new byte[2048];
	private int inHead, inCount, outHead, outCount;
	private int framingByte = -1, threshold = -1, flowMode, notifyMask;
	private int latched; // line errors not yet handed on by getLSR
	private static final int XON = 0x11, XOFF = 0x13;
	private boolean held; // the far end sent XOFF
	private boolean throttled; // the far end was asked to stop
	private int control = -1; // XON or XOFF waiting to go out

	private final ReentrantLock readLock = new ReentrantLock();
	private final Condition dataArrived = readLock.newCondition();
	private final ReentrantLock noteLock = new ReentrantLock();
	private final Condition noted = noteLock.newCondition();
	private long notes; // count of posted notifications
	private final ThreadLocal seen = new ThreadLocal(); // the count each waiter has seen

	private int reg(int r) {
		return AddressSpace.IO.read(base + r) & 0xFF;
	}

	private void reg(int r, int v) {
		AddressSpace.IO.write(base + r, v);
	}

	/** sets the port up; 0 when no UART answers at ioBase */
	public synchronized int serialInit(int ioBase, int irq, boolean shared) {
		base = ioBase;
		this.irq = irq;
		reg(7, 0x5A);
		if (reg(7) != 0x5A) return 0;
		reg(2, 0x07); // FIFO on, both FIFOs cleared
		reg(1, 0x0F); // receive, transmit, line and modem status interrupts
		reg(4, reg(4) | 0x08); // OUT2 lets the interrupt out
		if (!ports.contains(this)) ports.addElement(this);
		return 1;
	}

	public void serialSetAddr(int addr) {
		xferAddr = addr;
	}

	public int serialGetAddr() {
		return xferAddr;
	}

	public synchronized void setCommDeviceParams(int baud, int parity, int dataBits, int stopBits) {
		int div = 115200 / baud;
		int lcr = (reg(3) & 0x40) | (dataBits - 5) | (stopBits != 1 ? 0x04 : 0)
			| (parity == 1 ? 0x08 : parity == 2 ? 0x18 : 0);
		reg(3, lcr | 0x80);
		reg(0, div & 0xFF);
		reg(1, div >> 8);
		reg(3, lcr);
	}

	public void serialDisableInterrupt(int irq) {
		InterruptController.mask(irq, true);
	}

	public void serialEnableInterrupt(int irq) {
		InterruptController.mask(irq, false);
	}

	/** services the UART until it has nothing pending; true if it had an interrupt */
	public boolean serialInterruptHandler(int irq) {
		boolean any = false, data = false, note = false;
		synchronized (this) {
			int iir;
			while (((iir = reg(2)) & 0x01) == 0) {
				any = true;
				switch (iir & 0x0E) {
				case 0x06:
					latch(reg(5));
					break;
				case 0x04:
				case 0x0C:
					int lsr;
					while (((lsr = reg(5)) & 0x01) != 0) {
						latch(lsr);
						int b = reg(0);
						if ((flowMode & 8) != 0 && (b == XON || b == XOFF)) held = b == XOFF;
						else if (inCount == in.length) latched |= 0x02;
						else in[(inHead + inCount++) % in.length] = (byte) b;
					}
					throttle();
					transmit();
					data = true;
					break;
				case 0x02:
					transmit();
					break;
				default:
					reg(6);
					transmit(); // CTS may have come up
				}
			}
			note = any;
		}
		if (data) {
			readLock.lock();
			dataArrived.signalAll();
			readLock.unlock();
		}
		if (note) post();
		return any;
	}

	/** with RTS/CTS in (RTS) or XON/XOFF in, stops the far end while the ring is nearly full and lets it go on once drained */
	private void throttle() {
		if (throttled ? inCount >= in.length / 4 : inCount <= in.length * 3 / 4) return;
		throttled = !throttled;
		if ((flowMode & 1) != 0) reg(4, throttled ? reg(4) & ~0x02 : reg(4) | 0x02);
		if ((flowMode & 4) != 0) {
			control = throttled ? XOFF : XON;
			transmit();
		}
	}

	private void latch(int lsr) {
		latched |= lsr & 0x1E;
	}

	/**
	 * Moves bytes from the transmit ring to the UART while its FIFO is empty, a waiting XON or
	 * XOFF first; not while the far end holds them back (XOFF, or CTS down with RTS/CTS out).
	 */
	private void transmit() {
		if ((reg(5) & 0x20) == 0) return;
		if (control >= 0) reg(0, control);
		control = -1;
		if ((flowMode & 8) != 0 && held || (flowMode & 2) != 0 && (reg(6) & 0x10) == 0) return;
		for (int i = 0; i < 16 && outCount > 0; i++) {
			reg(0, out[outHead]);
			outHead = (outHead + 1) % out.length;
			outCount--;
		}
	}

	public void serialReadMonitorEnter() {
		readLock.lock();
	}

	public void serialReadMonitorExit() {
		readLock.unlock();
	}

	/**
	 * Bytes a read may take now: up to the last framing byte with framing on, the threshold,
	 * or any; a read that fills its count may always go.
	 */
	private synchronized int ready(int count) {
		int n = Math.min(count, inCount);
		if (framingByte >= 0 && n < count) {
			for (int i = n - 1; i >= 0; i--)
				if ((in[(inHead + i) % in.length] & 0xFF) == framingByte) return i + 1;
			return 0;
		}
		return threshold > 0 && inCount < threshold ? 0 : n;
	}

	/**
	 * Called with the read monitor held. Waits (at most timeoutMs, -1 for no limit) until
	 * bytes may be read, copies them to the transfer buffer and returns their count; 0 when
	 * the time ran out.
	 */
	public int serialGetData(int count, int timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		int n;
		while ((n = ready(count)) == 0) {
			try {
				if (timeoutMs < 0) dataArrived.await();
				else {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) return 0;
					dataArrived.await(left, TimeUnit.MILLISECONDS);
				}
			} catch (InterruptedException e) {
				return 0;
			}
		}
		synchronized (this) {
			for (int i = 0; i < n; i++) {
				AddressSpace.MEMORY.write(xferAddr + i, in[inHead]);
				inHead = (inHead + 1) % in.length;
			}
			inCount -= n;
			throttle();
		}
		return n;
	}

	/** copies what fits of b to the transmit ring and starts the transmitter; the count taken */
	public synchronized int serialOutputArray(byte[] b, int off, int n) {
		int c = Math.min(n, out.length - outCount);
		for (int i = 0; i < c; i++)
			out[(outHead + outCount++) % out.length] = b[off + i];
		transmit();
		return c;
	}

	public void serialOutputByte(int b) {
		serialOutputArray(new byte[] { (byte) b }, 0, 1);
	}

	/** waits, at most 10 seconds, until the ring and the transmitter are empty */
	public void serialFlushOutput() {
		for (int i = 0; i < 10000; i++) {
			synchronized (this) {
				if (outCount == 0 && (reg(5) & 0x40) != 0) return;
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public int serialOutbufSize() {
		return out.length;
	}

	public synchronized int serialOutbufAvailable() {
		return out.length - outCount;
	}

	public int serialInbufSize() {
		return in.length;
	}

	public synchronized int serialInbufAvailable() {
		return inCount;
	}

	public synchronized void serialEnableFraming(int flag) {
		framingByte = flag & 0xFF;
	}

	public synchronized void serialDisableFraming() {
		framingByte = -1;
	}

	public synchronized void serialSetRcvThreshold(int n) {
		threshold = n;
	}

	/**
	 * Flow control, the mode's bits: 1 RTS/CTS in, 2 RTS/CTS out, 4 XON/XOFF in, 8 XON/XOFF out
	 * (0 none: a receive ring left full overruns). RTS/CTS in raises RTS while there is room.
	 */
	public synchronized void serialSetFlowcontrolMode(int mode) {
		flowMode = mode;
		held = false;
		if ((mode & 1) != 0 && !throttled) reg(4, reg(4) | 0x02);
		transmit();
	}

	public synchronized void setsNotificationMask(int mask) {
		notifyMask = mask;
	}

	public void sNotificationMonitorEnter() {
		noteLock.lock();
	}

	public void sNotificationMonitorExit() {
		noteLock.unlock();
	}

	/**
	 * Returns once a notification has been posted since this thread last returned from here,
	 * so a notification posted while nobody waited is not lost.
	 */
	public void sNotificationMonitorWait() {
		Long last = (Long) seen.get();
		try {
			while (last != null && notes == last.longValue())
				noted.await();
		} catch (InterruptedException e) {
		}
		seen.set(Long.valueOf(notes));
	}

	private void post() {
		noteLock.lock();
		notes++;
		noted.signalAll();
		noteLock.unlock();
	}

	/** line errors (0x02 overrun, 0x04 parity, 0x08 framing, 0x10 break) since the last call */
	public synchronized byte getLSR() {
		int v = latched;
		latched = 0;
		return (byte) v;
	}

	public synchronized void dumpSerialPort() {
		System.err.println("serial port 0x" + Integer.toHexString(base) + " irq " + irq + ": IER "
			+ Integer.toHexString(reg(1)) + " LCR " + Integer.toHexString(reg(3)) + " MCR "
			+ Integer.toHexString(reg(4)) + ", in " + inCount + "/" + in.length + ", out " + outCount + "/"
			+ out.length + ", errors " + Integer.toHexString(latched) + ", notify mask "
			+ Integer.toHexString(notifyMask) + ", framing " + framingByte + ", threshold " + threshold
			+ ", flow control " + flowMode);
	}

	public void dumpAllSerialPorts() {
		for (int i = 0; i < ports.size(); i++)
			((SerialPortISource) ports.elementAt(i)).dumpSerialPort();
	}
}
