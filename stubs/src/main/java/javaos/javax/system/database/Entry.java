/*
 * Stand-in for an entry of the system database (host platform): a named set of properties,
 * as the host hands it to services and drivers. A missing property reads as null.
 */
package javaos.javax.system.database;

import java.util.Hashtable;

public class Entry {
	private final String name;
	private final Hashtable properties = new Hashtable();

	public Entry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Object getPropertyValue(String key) throws SystemDatabaseException {
		return properties.get(key);
	}

	public String toString() {
		return "Entry " + name + " " + properties;
	}
}
