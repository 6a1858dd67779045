/*
 * Simulated hardware (not project code): a null-modem cable between two simulated UARTs.
 * TX goes to the other side's RX, held back while that FIFO is full; DTR drives the other
 * side's DSR and DCD, RTS its CTS; a break is seen on the other side.
 */
package sim;

public class NullModem implements SerialLine {
	private final UartChip a, b;
	private boolean breakA, breakB;

	public NullModem(UartChip a, UartChip b) {
		this.a = a;
		this.b = b;
		a.connect(this);
		b.connect(this);
	}

	public synchronized void poke(UartChip port) {
		breakA = carry(a, b, breakA);
		breakB = carry(b, a, breakB);
	}

	private static boolean carry(UartChip from, UartChip to, boolean wasBreak) {
		int c;
		while (to.hasRoom() && (c = from.takeTx()) >= 0)
			to.offer(c);
		int mcr = from.modemControl();
		to.setModemStatus(((mcr & 0x02) != 0 ? 0x10 : 0) | ((mcr & 0x01) != 0 ? 0xA0 : 0)
			| (to.modemStatus() & 0x40));
		boolean brk = from.sendingBreak();
		if (brk && !wasBreak) to.lineBreak();
		return brk;
	}
}
