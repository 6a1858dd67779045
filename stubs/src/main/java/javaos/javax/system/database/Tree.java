/* Stand-in for the system database's tree of entries by path (host platform). */
package javaos.javax.system.database;

import java.util.Hashtable;

public class Tree {
	private final Hashtable entries = new Hashtable();

	public Entry findEntry(String path) throws SystemDatabaseException {
		Entry e = (Entry) entries.get(path);
		if (e == null) throw new SystemDatabaseException("no entry " + path);
		return e;
	}

	/** the host puts an entry at a path */
	public void addEntry(String path, Entry entry) {
		entries.put(path, entry);
	}
}
