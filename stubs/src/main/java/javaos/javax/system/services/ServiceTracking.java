/* Stand-in for the system's list of the instances made for one service (host platform). */
package javaos.javax.system.services;

import java.util.Enumeration;
import java.util.Vector;

public class ServiceTracking {
	private final Vector instances = new Vector();

	public synchronized Enumeration getInstances() {
		return ((Vector) instances.clone()).elements();
	}

	synchronized void add(Object instance) {
		if (!instances.contains(instance)) instances.addElement(instance);
	}
}
