/* Stand-in for the platform's input activity event (host platform). */
package javaos.javax.system.jdi;

import java.util.EventObject;

public class ActivityMonitorEvent extends EventObject {
	public ActivityMonitorEvent(Object source) {
		super(source);
	}
}
