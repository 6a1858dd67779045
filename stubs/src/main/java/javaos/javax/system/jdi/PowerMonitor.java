/* Stand-in for the platform's power-managed device type (host platform); levels 40 on, 30 and 20 sleep, 10 off. */
package javaos.javax.system.jdi;

public interface PowerMonitor {
	int initializePowerMonitor(PowerMonitorEventHandler handler, int currentLevel);

	int getRequiredPowerLevel(int level);

	void setPowerLevel(int level) throws PowerMonitorException;
}
