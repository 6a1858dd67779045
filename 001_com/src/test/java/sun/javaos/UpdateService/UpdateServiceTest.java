/*
 * Runs UpdateService end to end against a local HTTP server, with the storage root, platform id
 * and machine id set as system properties before any test. Before each test the root is reset to
 * an older state with its own manifest. An update then runs on another thread through update, and
 * the root is checked with assertUpdated or assertUntouched. Where the service shows a question,
 * answer polls the open windows for a showing dialog and presses the labelled button. Exec.reboots
 * counts the reboots the service asks for.
 */
package sun.javaos.UpdateService;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import examples.UpdateServiceExample;
import javaos.javax.system.database.Entry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sun.javaos.Exec;

/** The update service against a local update server, on a scratch storage root, under Xvfb. */
class UpdateServiceTest {
	/**
	 * A static TempDir is shared by every test in the class and exists before the BeforeAll method
	 * runs.
	 */
	@TempDir
	static Path tmp;
	static Path root, server;
	static String url;
	/**
	 * Button labels come from the dialog's own resource bundle, so the tests find the text the
	 * dialog shows.
	 */
	static ResourceBundle text = ResourceBundle.getBundle("sun.javaos.UpdateService.UpdateServiceDialogResource");

	@BeforeAll
	static void startTheServer() throws Exception {
		root = tmp.resolve("root");
		server = tmp.resolve("server");
		System.setProperty("update.root", root + "/");
		System.setProperty("platform.id", "testplatform");
		System.setProperty("machine.id", "testmachine");
		System.setProperty("exec.reboot.exit", "false");
		write(server, "lib/a.txt", "new a");
		write(server, "lib/new.txt", "brand new");
		// The server serves the files under server; its port is whichever one it bound.
		url = "http://127.0.0.1:" + UpdateServiceExample.serve(server).getAddress().getPort();
	}

	/** the local storage before each update: an older a.txt, and old.txt that the server dropped */
	@BeforeEach
	void oldRoot() throws Exception {
		write(root, "lib/a.txt", "old a");
		write(root, "lib/old.txt", "to go");
		// new.txt is removed because an earlier test's update wrote it.
		Files.deleteIfExists(root.resolve("lib/new.txt"));
		// The local manifest lists the two old files; new.txt is not in it.
		write(root, "META-INF/MANIFEST.MF", "Name: lib/a.txt\nMD5-Digest: old\n\nName: lib/old.txt\nMD5-Digest: old\n");
		// The counter is static, so it is reset for each test to count only its own reboots.
		Exec.reboots = 0;
	}

	static void write(Path dir, String name, String s) throws IOException {
		Files.createDirectories(dir.resolve(name).getParent());
		Files.writeString(dir.resolve(name), s);
	}

	/**
	 * Builds the service's configuration entry with the URL (left out when null) and the policy,
	 * and registers it through createInstance. It then constructs the service on the common pool.
	 * The future completes when the constructor returns, or fails with a RuntimeException wrapping
	 * the IOException.
	 */
	static CompletableFuture<Void> update(String url, String policy) throws Exception {
		Entry card = new Entry("UpdateService");
		if (url != null) card.addProperty("updateURL", url);
		card.addProperty("updateValue", policy);
		UpdateService.createInstance(card, "UpdateService", null, null, null);
		return CompletableFuture.runAsync(() -> {
			try {
				new UpdateService();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
	}

	static void assertUpdated() throws IOException {
		assertEquals("new a", Files.readString(root.resolve("lib/a.txt")));
		assertEquals("brand new", Files.readString(root.resolve("lib/new.txt")));
		assertFalse(Files.exists(root.resolve("lib/old.txt")));
		assertTrue(Files.readString(root.resolve("META-INF/MANIFEST.MF")).contains("Name: lib/new.txt"));
		assertFalse(Files.exists(root.resolve(".dirty")));
		assertEquals(1, Exec.reboots);
	}

	static void assertUntouched() throws IOException {
		assertEquals("old a", Files.readString(root.resolve("lib/a.txt")));
		assertTrue(Files.exists(root.resolve("lib/old.txt")));
		assertFalse(Files.exists(root.resolve("lib/new.txt")));
		assertEquals(0, Exec.reboots);
	}

	/** presses a button of the question box on the screen */
	static void answer(String label) throws Exception {
		// Up to 200 tries 50 ms apart, about ten seconds, before the test fails.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows()) {
				Button b = w instanceof Dialog && w.isShowing() ? button(w, label) : null;
				if (b != null) {
					// The press is dispatched on the AWT event thread, not from the test thread.
					EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
					return;
				}
			}
		fail("no question with " + label);
	}

	/**
	 * Depth-first search of the container's children for a Button with that label.
	 */
	static Button button(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof Button && label.equals(((Button) k).getLabel())) return (Button) k;
			Button inner = k instanceof Container ? button((Container) k, label) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	@Test
	void anUpdateFetchesChangedAndNewFilesDropsTheRestAndReboots() throws Exception {
		// With the always policy the update runs without a question.
		update(url, "always").get(30, TimeUnit.SECONDS);
		assertUpdated();
	}

	@Test
	void theUserIsAskedAndNoLeavesTheStorageAsItIs() throws Exception {
		// The query policy shows a question; the URL is given here with a trailing slash.
		CompletableFuture<Void> run = update(url + "/", "query");
		answer(text.getString("flashupdatedialog.button.no"));
		run.get(30, TimeUnit.SECONDS);
		assertUntouched();

		run = update(url + "/", "query");
		answer(text.getString("flashupdatedialog.button.yes"));
		run.get(30, TimeUnit.SECONDS);
		assertUpdated();
	}

	@Test
	void aServerWithoutTheListedFilesShowsTheFailureAndWritesNothing() throws Exception {
		// Port 0 takes a free port. The handler answers the manifest path with an entry for
		// lib/a.txt and every other path with 404.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", x -> {
			byte[] cmf = "Name: lib/a.txt\nSize: 5\nMD5-Digest: x\n".getBytes();
			boolean manifest = x.getRequestURI().getPath().endsWith("/boot/testplatform.cmf");
			// A length of -1 sends the 404 with no body.
			x.sendResponseHeaders(manifest ? 200 : 404, manifest ? cmf.length : -1);
			try (OutputStream o = x.getResponseBody()) {
				if (manifest) o.write(cmf);
			}
		});
		bad.start();
		CompletableFuture<Void> run = update("http://127.0.0.1:" + bad.getAddress().getPort(), "always");
		// The failure is shown in a dialog whose dismiss button must be pressed before the run
		// ends.
		answer(text.getString("flashupdatedialog.button.dismiss"));
		Exception e = assertThrows(Exception.class, () -> run.get(30, TimeUnit.SECONDS));
		// get throws an ExecutionException whose cause is the RuntimeException from update, and
		// that one's cause is the IOException.
		assertTrue(e.getCause().getCause() instanceof IOException, String.valueOf(e));
		assertUntouched();
		bad.stop(0);
	}

	@Test
	void nothingChangesWithTheServerDownNoManifestPolicyNeverOrNoUrl() throws Exception {
		// A server that cannot be reached.
		update("http://127.0.0.1:1", "always").get(30, TimeUnit.SECONDS);
		// A platform id for which the server has no manifest.
		System.setProperty("platform.id", "otherplatform");
		update(url, "always").get(30, TimeUnit.SECONDS);
		System.setProperty("platform.id", "testplatform");
		update(url, "never").get(30, TimeUnit.SECONDS);
		// No updateURL property at all.
		update(null, "always").get(30, TimeUnit.SECONDS);
		assertUntouched();
	}
}
