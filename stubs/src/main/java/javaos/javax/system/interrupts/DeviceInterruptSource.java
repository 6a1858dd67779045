/* Stand-in for the platform's device interrupt handler at one level (host platform). */
package javaos.javax.system.interrupts;

public class DeviceInterruptSource {
	private final String name;
	private int level;

	public DeviceInterruptSource(String name) {
		this.name = name;
	}

	public void setInterruptLevel(int level) {
		this.level = level;
	}

	public int getInterruptLevel() {
		return level;
	}

	/** called by the interrupt controller while the level is asserted */
	public boolean handleThirdOrderInterrupt(InterruptPacket packet) {
		return false;
	}

	public String toString() {
		return name + " at level " + level;
	}
}
