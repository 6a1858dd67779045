/* Stand-in for the platform's network driver contract, as the stand-in network stack calls it (host platform). */
package javaos.javax.system.jdi;

public interface NetworkDriver {
	BootConfiguration getConfig();

	int headerHint();

	Packet getTransmitPacket(int hint, int len);

	void output(Packet p, int dest);
}
