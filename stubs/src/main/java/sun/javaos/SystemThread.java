/* Stand-in for the system's thread class under its core name (host platform); the same as the device interface's SystemThread. */
package sun.javaos;

public class SystemThread extends javaos.javax.system.jdi.SystemThread {
	public SystemThread(String name, int priority) {
		super(name, priority);
	}
}
