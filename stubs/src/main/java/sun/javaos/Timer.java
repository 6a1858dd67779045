/*
 * Stand-in for the system's one-shot timer (host platform): start(ms) arms it (again), stop()
 * disarms it, and callback(time) runs on the timer thread when it expires.
 */
package sun.javaos;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timer {
	private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "timer");
		t.setDaemon(true);
		return t;
	});
	private ScheduledFuture pending;

	public synchronized void start(int ms) {
		stop();
		pending = clock.schedule(() -> callback(System.currentTimeMillis()), ms, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop() {
		if (pending != null) pending.cancel(false);
		pending = null;
	}

	public void callback(long time) {
	}
}
