/* Stand-in for the error type of service starts and instance calls (host platform). */
package javaos.javax.system.services;

import javaos.javax.system.database.Entry;

public class ServiceException extends Exception {
	public ServiceException(String s) {
		super(s);
	}

	public ServiceException(Entry entry, String s) {
		super(s + " (" + entry + ")");
	}
}
