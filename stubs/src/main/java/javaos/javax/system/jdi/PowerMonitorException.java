/* Stand-in for the platform's unknown power level failure (host platform). */
package javaos.javax.system.jdi;

public class PowerMonitorException extends Exception {
	public PowerMonitorException() {
		super("unknown power level");
	}
}
