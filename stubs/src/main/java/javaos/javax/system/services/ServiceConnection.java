/* Stand-in for the system's connection to a service (host platform), handed to createInstance as its cookie. */
package javaos.javax.system.services;

import javaos.javax.system.database.Entry;

public class ServiceConnection {
	private final Entry trackingEntry;

	ServiceConnection(Entry trackingEntry) {
		this.trackingEntry = trackingEntry;
	}

	public Entry getTrackingEntry() {
		return trackingEntry;
	}
}
