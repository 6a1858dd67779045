/* Stand-in for the system database (host platform): the one tree of entries. */
package javaos.javax.system.database;

public class SystemDatabase {
	private static final Tree tree = new Tree();

	public static Tree getSystemDatabase() {
		return tree;
	}
}
