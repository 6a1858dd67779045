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

	/** sets a property; a null value removes it */
	public void addProperty(String key, Object value) throws SystemDatabaseException {
		if (value == null) properties.remove(key);
		else properties.put(key, value);
	}

	public Object getPropertyValue(String key) throws SystemDatabaseException {
		return properties.get(key);
	}

	public String toString() {
		return "Entry " + name + " " + properties;
	}
}
