/*
 * Fetches https: pages through the browser's handler from local TLS servers, while a user thread
 * inherited from Browser answers the trust and hostname dialogs in the order queued. Each test
 * gets its server from site(), which also sets the security mode, and stop() closes it afterwards.
 * The tests check the page or the IOException message, the trust kept for the session, a second
 * JVM that reuses the same home, and tunnelling through a proxy that the system properties name.
 */
package sunw.hotjava.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import examples.BrowserSecurityExample;
import sunw.hotjava.protocol.https.HttpsClient;

/** https: URLs through the part's handler, against local TLS servers whose certificates name other hosts. */
class HttpsTest extends Browser {
	/**
	 * Set by site(). A test that stops it early sets it to null so stop() leaves it alone.
	 */
	HttpsServer server;

	/** a server with a certificate of its own for the name (the example's server's for localhost), the browser in the mode */
	java.net.URL site(String name, String mode) throws Exception {
		mode(mode);
		// Key stores are kept in scratch by name. localhost shares server.p12 with the example's
		// own serve run, so a later JVM sees the same certificate.
		server = BrowserSecurityExample.serve(BrowserSecurityExample.keyStore(
			new File(scratch, name.equals("localhost") ? "server.p12" : name + ".p12"), name), PAGE);
		return BrowserSecurityExample.url(server, "https");
	}

	@AfterEach
	void stop() {
		if (server != null) server.stop(0);
	}

	@Test
	void basicYesTrustsTheSiteForThisSessionAndAcceptGoesOnToThePage() throws Exception {
		java.net.URL url = site("basic-yes", "Basic");
		answering("Yes", "Accept");
		assertEquals(PAGE, BrowserSecurityExample.fetch(url));
		// Yes answers the trust dialog and Accept the hostname dialog, and the test expects
		// exactly one temporary trust for the site, with these type and mode values.
		CertificateTrust[] temp = trust().getTempCerts();
		assertEquals(1, temp.length);
		assertEquals(4, temp[0].getType());
		assertEquals(6, temp[0].getMode());
	}

	@Test
	void noRefusesThePage() throws Exception {
		java.net.URL url = site("basic-no", "Basic");
		answering("No");
		IOException e = assertThrows(IOException.class, () -> BrowserSecurityExample.fetch(url));
		assertTrue(e.getMessage().contains("not verified"), e.getMessage());
	}

	@Test
	void cancelInTheHostnameDialogRefusesThePage() throws Exception {
		// The certificate names other-host, so after Yes the hostname dialog comes up, and Cancel
		// there fails the fetch.
		java.net.URL url = site("other-host", "Basic");
		answering("Yes", "Cancel");
		IOException e = assertThrows(IOException.class, () -> BrowserSecurityExample.fetch(url));
		assertTrue(e.getMessage().contains("hostname wrong"), e.getMessage());
	}

	@Test
	void aSiteTrustedForFutureSessionsIsNotAskedAboutInTheNextRun() throws Exception {
		java.net.URL url = site("localhost", "Admin");
		// In Admin mode the user views the certificate and closes it, then chooses this and future
		// sessions, confirms with OK and accepts the hostname.
		answering("Continue", "View Certificate...", "Close", "this and future sessions", "OK", "Accept");
		assertEquals(PAGE, BrowserSecurityExample.fetch(url));
		// The child JVM starts its own server. server is set to null so stop() does not stop this
		// one twice.
		server.stop(0);
		server = null;

		// the next run: the example in a JVM of its own, with the same home and server certificate;
		// it answers only the hostname dialog, so a trust dialog would leave it hanging
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		// With java.io.tmpdir set to scratch's parent, the child's SCRATCH is this scratch, so it
		// reads the same home/certstore and server.p12; it inherits this JVM's arguments and class
		// path.
		cmd.addAll(List.of("-Djava.io.tmpdir=" + scratch.getParent(), "-cp", System.getProperty("java.class.path"),
			"examples.BrowserSecurityExample", "serve", "Admin", "Accept"));
		Process run = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// A child stuck on a trust dialog is killed after 90 seconds, and the failed assertion
		// then shows its output.
		boolean ended = run.waitFor(90, TimeUnit.SECONDS);
		if (!ended) run.destroyForcibly();
		String out = new String(run.getInputStream().readAllBytes());
		assertTrue(ended, "the next run still waits: " + out);
		assertTrue(out.contains("Hello from the local TLS server"), out);
	}

	@Test
	void theProxySettingsTunnelTheConnectionExceptForNonProxyHosts() throws Exception {
		// connects counts CONNECT requests. It is an array, so the lambda can change it.
		int[] connects = new int[1];
		AtomicLong relayed = new AtomicLong(); // what the proxy brought back from the site
		ServerSocket proxy = new ServerSocket(0);
		Thread tunnel = new Thread(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					InputStream in = client.getInputStream();
					StringBuilder head = new StringBuilder();
					// Reads the request head one byte at a time up to the blank line, whether that
					// line ends with CRLF or a bare LF.
					while (!head.toString().endsWith("\r\n\r\n") && !head.toString().endsWith("\n\r\n"))
						head.append((char) in.read());
					String[] target = head.toString().split(" ")[1].split(":");
					connects[0]++;
					Socket far = new Socket(target[0], Integer.parseInt(target[1]));
					client.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
					// Two pipe threads relay the two directions. Only the bytes coming back from
					// the site are counted.
					pipe(far.getInputStream(), client.getOutputStream(), relayed);
					pipe(in, far.getOutputStream(), new AtomicLong());
				}
			} catch (IOException e) {
			}
		});
		// As a daemon, the accept loop does not keep the JVM alive. It ends when proxy.close()
		// makes accept throw.
		tunnel.setDaemon(true);
		tunnel.start();
		try {
			java.net.URL url = site("proxied", "Basic");
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
			HttpsClient.resetSecureProperties();
			answering("Yes", "Accept");
			assertEquals(PAGE, BrowserSecurityExample.fetch(url));
			assertEquals(1, connects[0]);
			// The relayed bytes include TLS records and HTTP headers, so a count above the page's
			// length shows the response went through the tunnel.
			assertTrue(relayed.get() > PAGE.length(), "the page came through the tunnel");

			System.setProperty("http.nonProxyHosts", "localhost|127.*");
			HttpsClient.resetSecureProperties();
			assertEquals(PAGE, BrowserSecurityExample.fetch(url));
			assertEquals(1, connects[0]);
		} finally {
			// The proxy properties are cleared and the client reset, so later tests connect
			// directly.
			System.clearProperty("https.proxyHost");
			System.clearProperty("http.nonProxyHosts");
			HttpsClient.resetSecureProperties();
			proxy.close();
		}
	}

	/**
	 * Copies until read returns -1 (or 0), then closes out so the far side sees end of stream. An
	 * IOException ends the copy quietly.
	 */
	static void pipe(InputStream in, OutputStream out, AtomicLong count) {
		Thread t = new Thread(() -> {
			try {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0; out.write(b, 0, n))
					count.addAndGet(n);
				out.close();
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
