/*
 * Tests the application loader with entries naming App, whose main records its thread name, its
 * arguments and a system property in a shared queue. Each test starts the entry, creates an
 * instance and waits up to ten seconds for that record.
 */
package ibm.javaos.appload;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javaos.javax.system.database.Entry;
import org.junit.jupiter.api.Test;

class AppLoadTest {
	/**
	 * The capacity is four, and add throws once four runs are left unread.
	 */
	static final BlockingQueue<String> runs = new ArrayBlockingQueue<>(4);

	/** the application the entry names */
	public static class App {
		public static void main(String[] args) {
			runs.add(Thread.currentThread().getName() + " " + Arrays.toString(args)
				+ " " + System.getProperty("appload.test.key"));
		}
	}

	static Entry entry(String program, String... args) throws Exception {
		Entry e = new Entry(AppLoadService.strAppLoadPath);
		e.addProperty("mainProgram", program);
		e.addProperty("mainArgs", new Vector(Arrays.asList(args)));
		return e;
	}

	@Test
	void startSetsTheDPropertiesAndTheInstanceRunsMainWithTheRest() throws Exception {
		// The -D argument becomes a system property at start and is left out of the arguments main
		// receives, which run on a thread named ApplicationThread-.
		Entry e = entry(App.class.getName(), "a", "-Dappload.test.key=v1", "b");
		AppLoadService.start(e);
		assertEquals("v1", System.getProperty("appload.test.key"));
		assertNotNull(AppLoadInstance.createInstance(e, "appload", null, null, null));
		assertEquals("ApplicationThread- [a, b] v1", runs.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void anEntryWithoutArgumentsRunsMainWithAnEmptyArray() throws Exception {
		// An entry with no mainArgs property still runs main, with an empty array.
		Entry e = new Entry("bare");
		e.addProperty("mainProgram", App.class.getName());
		AppLoadService.start(e);
		AppLoadInstance.createInstance(e, "appload", null, null, null);
		assertTrue(runs.poll(10, TimeUnit.SECONDS).startsWith("ApplicationThread- []"));
	}
}
