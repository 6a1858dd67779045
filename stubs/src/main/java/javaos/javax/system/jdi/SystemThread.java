/* Stand-in for the platform's system thread (host platform): a daemon thread of a given priority. */
package javaos.javax.system.jdi;

public class SystemThread extends Thread {
	public SystemThread(String name, int priority) {
		super(name);
		setPriority(priority);
		setDaemon(true);
	}
}
