/* Stand-in for the system's state dump (host platform): prints every thread with its stack. */
package sun.javaos;

import java.util.Map;

public class Debug {
	public static void dump() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			System.err.println(e.getKey());
			for (StackTraceElement s : e.getValue())
				System.err.println("\tat " + s);
		}
	}
}
