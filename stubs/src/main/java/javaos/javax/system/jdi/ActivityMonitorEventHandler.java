/* Stand-in for the idle manager's receiver of activity events (host platform). */
package javaos.javax.system.jdi;

public interface ActivityMonitorEventHandler {
	void notifyActivityEvent(ActivityMonitorEvent ev);
}
