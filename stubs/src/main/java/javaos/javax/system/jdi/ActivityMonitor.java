/* Stand-in for the platform's input activity monitor type (host platform), polled by the idle manager. */
package javaos.javax.system.jdi;

public interface ActivityMonitor {
	void initializeActivityMonitor(ActivityMonitorEventHandler handler);

	boolean activitySinceLastQuery();

	int getActivityType();
}
