/* Stand-in for the power manager's receiver of power requests (host platform). */
package javaos.javax.system.jdi;

public interface PowerMonitorEventHandler {
	void notifyPowerEvent(PowerMonitorEvent ev);
}
