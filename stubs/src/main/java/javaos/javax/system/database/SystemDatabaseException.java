/* Stand-in for the system database's error type (host platform). */
package javaos.javax.system.database;

public class SystemDatabaseException extends Exception {
	public SystemDatabaseException(String s) {
		super(s);
	}
}
