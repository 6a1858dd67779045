/* Stand-in for the system's event bus (host platform): it keeps the events sent (code 11: the network is up) for whoever waits for them. */
package sun.javaos;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SystemEvent {
	private static final LinkedBlockingQueue events = new LinkedBlockingQueue();

	public static void sendEvent(int code, Object source) {
		events.add(Integer.valueOf(code));
		CondDebug.println(2000, 3, "system event " + code + " from " + source);
	}

	/** the code of the next event sent, or -1 after the time given */
	public static int next(long ms) throws InterruptedException {
		Integer code = (Integer) events.poll(ms, TimeUnit.MILLISECONDS);
		return code == null ? -1 : code.intValue();
	}
}
