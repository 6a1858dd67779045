/* Stand-in for the system's record of one advertised service (host platform). */
package javaos.javax.system.services;

import javaos.javax.system.database.Entry;

public class ServiceAdvertisement {
	final String logicalName, className, interfaceName;
	final Entry card;

	ServiceAdvertisement(String logicalName, String className, String interfaceName, Entry card) {
		this.logicalName = logicalName;
		this.className = className;
		this.interfaceName = interfaceName;
		this.card = card;
	}

	public String getLogicalName() {
		return logicalName;
	}

	public String toString() {
		return logicalName + " (" + interfaceName + ", " + className + ")";
	}
}
