/*
 * Checks that NULLAuthenticator lets a user log on whatever the password, reporting one event with
 * the user name, and that cancel() interrupts the worker thread running the callback.
 */
package sun.javaos.logonfw.nauth;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ibm.javaos.logonfw.AuthenticationRequest;
import ibm.javaos.logonfw.StdRemoteRequest;
import org.junit.jupiter.api.Test;

class NULLAuthenticatorTest {
	@Test
	void anyUserLogsOnWithTheSuccessEvent() throws Exception {
		BlockingQueue<String> events = new ArrayBlockingQueue<>(2);
		// The wrong password is deliberate: one event with id 100002 and the user name is
		// expected, and no second one.
		AuthenticationRequest ar = new NULLAuthenticator().authenticate(
			new StdRemoteRequest("alice", "wrong"), (id, data) -> events.add(id + " " + data));
		ar.join();
		assertEquals("100002 alice", events.poll(5, TimeUnit.SECONDS));
		assertNull(events.poll());
	}

	@Test
	void cancelInterruptsTheWorker() throws Exception {
		CountDownLatch inWorker = new CountDownLatch(1);
		BlockingQueue<Boolean> interrupted = new ArrayBlockingQueue<>(1);
		AuthenticationRequest ar = new NULLAuthenticator().authenticate(new StdRemoteRequest("bob", ""),
			(id, data) -> {
				inWorker.countDown();
				try {
					Thread.sleep(10000);
					interrupted.add(false);
				} catch (InterruptedException e) {
					interrupted.add(true);
				}
			});
		// Cancels only once the callback is running, so the interrupt lands in its sleep.
		assertTrue(inWorker.await(5, TimeUnit.SECONDS));
		ar.cancel();
		assertTrue(interrupted.poll(5, TimeUnit.SECONDS));
	}
}
