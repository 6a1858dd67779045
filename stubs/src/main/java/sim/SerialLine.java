/*
 * Simulated hardware (not project code): what sits at the far end of a simulated UART's line,
 * another port through a null-modem cable or a simulated modem.
 */
package sim;

public interface SerialLine {
	/**
	 * The port's line side changed: bytes wait to be sent, its receiver has room again, or
	 * its modem control (DTR, RTS) or break state changed. Called outside the port's lock.
	 */
	void poke(UartChip port);
}
