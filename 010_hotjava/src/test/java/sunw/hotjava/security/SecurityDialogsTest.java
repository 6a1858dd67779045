/*
 * Covers trust for signed code through SSLTrustDecider, certifying authorities imported through
 * the x-x509-ca-cert content handler from a local HTTP server, and the dialogs behind
 * SecurityMonitorListener's security button. Answers are queued before the call that brings up a
 * dialog, and Browser's @AfterEach waits for them and checks that no dialog is left.
 */
package sunw.hotjava.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URL;
import java.util.Date;

import javax.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import examples.BrowserSecurityExample;
import sun.security.CACertificateStoreImpl;
import sunw.hotjava.bean.CurrentDocument;

/** Trust for signed code, certifying authorities imported from the web, and the current page's security. */
class SecurityDialogsTest extends Browser {
	static X509Certificate certificate(String name, String... extra) throws Exception {
		// Key stores are cached in scratch by name. The extra keytool options "-ext bc:c" make the
		// certificate a CA.
		return BrowserSecurityExample.certificate(BrowserSecurityExample.keyStore(new File(scratch, name + ".p12"), name, extra));
	}

	static boolean runCode(X509Certificate[][] chains) {
		// Each inner array is one signer's chain, and the decider is asked about "code" for the
		// current date.
		return new SSLTrustDecider().isTrustedFor(chains, "code", new Date());
	}

	@Test
	void theCodeSignersCheckedAreTrustedForFutureSessionsTheOthersNot() throws Exception {
		mode("Admin");
		X509Certificate a = certificate("Signer A"), b = certificate("Signer B");
		// Only Example Signer A is checked before choosing this and future sessions, so B gets no
		// trust.
		answering("Continue", "Example Signer A", "this and future sessions", "OK");
		assertTrue(runCode(new X509Certificate[][] { { a }, { b } }));
		assertTrue(trust().isTrustedForSoftware(a));
		assertFalse(trust().isTrustedForSoftware(b));

		CACertificateStoreImpl onDisk = certStoreOnDisk();
		// The stored annotation carries the trust values as text. B is not checked, so it is not
		// written to disk.
		assertEquals("3 13 false", onDisk.getAnnotations(String.valueOf(a.hashCode())));
		assertNull(onDisk.getCertificate(String.valueOf(b.hashCode())));
	}

	@Test
	void basicYesTrustsEverySignerForTheSessionAndNoTrustsNone() throws Exception {
		mode("Basic");
		X509Certificate c = certificate("Signer C"), d = certificate("Signer D");
		answering("No");
		assertFalse(runCode(new X509Certificate[][] { { c } }));
		// Waits for No before answering() replaces the user thread, or the first thread would
		// escape the @AfterEach join.
		answered();
		assertFalse(trust().isTrustedForSoftware(c));

		answering("Yes");
		assertTrue(runCode(new X509Certificate[][] { { c }, { d } }));
		// In Basic mode one Yes gives every signer in the request the same session trust type.
		assertEquals(5, trust().getTrustForCert(c).getType());
		assertEquals(5, trust().getTrustForCert(d).getType());
		assertTrue(trust().isTrustedForSoftware(d));
	}

	@Test
	void aCertifyingAuthorityFromTheWebIsViewedImportedAndThenTrusted() throws Exception {
		X509Certificate ca = certificate("Web CA", "-ext", "bc:c");
		HttpServer http = BrowserSecurityExample.serveHttp(ca);
		// The user views the certificate, closes it, imports it and then closes the dialog.
		// getContent returns the handler's string.
		answering("View Certificate...", "Close", "Import", "Close");
		assertEquals("x_x509_ca_cert handler", new URL(BrowserSecurityExample.url(http, "http"), "ca.crt").getContent());
		assertTrue(trust().isTrustedAsCA(ca));
		http.stop(0);
	}

	@Test
	void aDamagedCertificateFileOrCancelImportsNothing() throws Exception {
		X509Certificate ca = certificate("Refused CA", "-ext", "bc:c");
		HttpServer http = BrowserSecurityExample.serveHttp(ca);
		int before = trust().getSessionCerts().length;
		// bad.crt is not a certificate, so no dialog comes up. The second of waiting lets one
		// appear before the check.
		new URL(BrowserSecurityExample.url(http, "http"), "bad.crt").getContent();
		Thread.sleep(1000);
		assertNull(BrowserSecurityExample.showingDialog());

		answering("Cancel");
		new URL(BrowserSecurityExample.url(http, "http"), "ca.crt").getContent();
		// Cancel leaves the number of session certificates unchanged.
		assertEquals(before, trust().getSessionCerts().length);
		assertNull(trust().getTrustForCert(ca));
		http.stop(0);
	}

	/** presses the security button on a thread of its own (the dialog blocks it) and returns the dialog shown */
	Dialog securityButton(SecurityMonitorListener monitor, URL url) throws Exception {
		// The dialog blocks the calling thread, so the press runs on its own thread. The loop
		// polls up to 100 times, 100 ms apart.
		new Thread(() -> monitor.actionPerformed(new ActionEvent(url, ActionEvent.ACTION_PERFORMED, "security"))).start();
		for (int i = 0; i < 100 && BrowserSecurityExample.showingDialog() == null; i++)
			Thread.sleep(100);
		return BrowserSecurityExample.showingDialog();
	}

	@Test
	void theSecurityButtonShowsTheCipherAndCertificateOfAnEncryptedPageAndThatAPlainOneIsNot() throws Exception {
		mode("Basic");
		HttpsServer https = BrowserSecurityExample.serve(BrowserSecurityExample.keyStore(new File(scratch, "page.p12"), "page"), PAGE);
		URL secure = BrowserSecurityExample.url(https, "https");
		answering("Yes", "Accept");
		assertEquals(PAGE, BrowserSecurityExample.fetch(secure));
		answered();

		SecurityMonitorListener monitor = new SecurityMonitorListener();
		monitor.propertyChange(new PropertyChangeEvent(this, "currentDocument", null, new CurrentDocument(secure)));
		// The events come in the bean's order, page first and then the secure connection. The
		// cipher and certificate come from the connection the fetch above made.
		monitor.propertyChange(new PropertyChangeEvent(this, "secureConnection", null, secure));
		assertNotNull(monitor.cipher);
		assertEquals("CN=page, OU=Examples, O=Example, L=Here, ST=There, C=US", monitor.cert.getSubjectDN().getName());
		assertTrue(securityButton(monitor, secure) instanceof EncriptedDialog);
		// The user views the certificate, closes it and then closes the encrypted-page dialog.
		answering("View Certificate...", "Close", "Close");
		answered();

		URL plain = new URL("http://127.0.0.1/");
		// A plain page gets only the currentDocument event, with no secureConnection, and the
		// button shows NonEncriptedDialog. The URL is never fetched, so no server is needed.
		monitor.propertyChange(new PropertyChangeEvent(this, "currentDocument", null, new CurrentDocument(plain)));
		assertTrue(securityButton(monitor, plain) instanceof NonEncriptedDialog);
		answering("Close");
		https.stop(0);
	}
}
