/* Stand-in for the platform's record of one interrupt (host platform): its time in microseconds. */
package javaos.javax.system.interrupts;

public class InterruptPacket {
	private final long timeStamp;

	public InterruptPacket(long microseconds) {
		timeStamp = microseconds;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
