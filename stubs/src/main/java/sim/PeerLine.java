/*
 * Simulated hardware (not project code): a serial line from a simulated UART straight to an
 * ISP's PPP server, as a leased line is: carrier, DSR and CTS are on until hangup().
 */
package sim;

public class PeerLine implements SerialLine {
	private final UartChip port;
	private final IspPeer peer;

	public PeerLine(UartChip port, IspPeer peer) {
		this.port = port;
		this.peer = peer;
		peer.setWaker(() -> poke(port));
		port.connect(this);
		port.setModemStatus(0xB0);
	}

	public synchronized void poke(UartChip p) {
		int b;
		while ((b = port.takeTx()) >= 0)
			peer.input(b);
		while (port.hasRoom() && (b = peer.output()) >= 0)
			port.offer(b);
	}

	/** the line drops: no more carrier */
	public void hangup() {
		port.setModemStatus(0x30);
	}
}
