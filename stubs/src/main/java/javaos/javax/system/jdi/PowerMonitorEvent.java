/* Stand-in for the platform's power level request of a device (host platform). */
package javaos.javax.system.jdi;

import java.util.EventObject;

public class PowerMonitorEvent extends EventObject {
	private final int level;

	public PowerMonitorEvent(Object source, int level) {
		super(source);
		this.level = level;
	}

	public int getPowerLevel() {
		return level;
	}
}
