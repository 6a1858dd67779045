/*
 * Drives the preferences window that BrowserSecurityExample builds, in Admin mode, through the
 * same answering user as the dialogs. Each test opens its own window and presses a sequence with
 * press(), which returns only after every answer is done. It then checks SSLTrustMgr, the store on
 * disk, or the properties. page() and checkboxes() walk the component tree depth first to reach
 * the pages and their check boxes, and each window is disposed after its test.
 */
package sunw.hotjava.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.URL;

import javax.security.cert.X509Certificate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import examples.BrowserSecurityExample;
import sun.security.CACertificateStoreImpl;
import sunw.hotjava.misc.HJBProperties;

/** The security preference pages in the browser's preferences window: OK applies them, Cancel resets them. */
class PreferencesTest extends Browser {
	/**
	 * JUnit makes a new instance per test method, so each test starts with a new window.
	 */
	Frame prefs = BrowserSecurityExample.preferences();

	static {
		// Runs after Browser's static block, so the mode is set on a started browser before any
		// window is built.
		mode("Admin"); // the pages with all their buttons
	}

	@AfterEach
	void close() {
		prefs.dispose();
	}

	/**
	 * Returns the first component of the type in depth-first child order, or null if there is
	 * none.
	 */
	static <T> T page(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			T inner = k instanceof Container ? page((Container) k, type) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	static void checkboxes(Container c, java.util.List<Checkbox> boxes) {
		for (Component k : c.getComponents())
			if (k instanceof Checkbox) boxes.add((Checkbox) k);
			else if (k instanceof Container) checkboxes((Container) k, boxes);
	}

	/**
	 * Blocks until every answer has been done, so the assertions after it see their effects.
	 */
	void press(String... answers) throws Exception {
		answering(answers);
		answered();
	}

	/** the user presses Enter on the dialog's check box of the label */
	static void enterOn(String label) throws Exception {
		// Dispatches the key on the event thread and waits, so the effect of Enter is done when
		// this returns.
		java.util.List<Checkbox> boxes = new java.util.Vector<>();
		checkboxes(BrowserSecurityExample.showingDialog(), boxes);
		for (Checkbox box : boxes)
			if (box.getLabel().equals(label)) java.awt.EventQueue.invokeAndWait(() -> box.dispatchEvent(new java.awt.event.KeyEvent(
				box, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n')));
	}

	@Test
	void aSiteMadeUntrustedIsKeptByOkOverCancelAndCanBeEditedAndRemoved() throws Exception {
		// Adds blocked.example.com as a special case set to Untrusted. Pressing the window's OK
		// before Cancel must keep it.
		press("Special Cases", "New...", "type:blocked.example.com", "Untrusted", "OK");
		assertEquals(9, trust().getTrustForSite("blocked.example.com").getMode());
		press("OK", "Cancel");
		assertEquals(9, trust().getTrustForSite("blocked.example.com").getMode());

		// The edit is confirmed by Enter on the Trusted check box, not by a button.
		press("Edit...", "Trusted");
		enterOn("Trusted");
		assertEquals(11, trust().getTrustForSite("blocked.example.com").getMode());
		// Remove drops the site at once, and the window's Cancel brings it back.
		press("Remove");
		assertNull(trust().getTrustForSite("blocked.example.com"));
		press("Cancel");
		assertNotNull(trust().getTrustForSite("blocked.example.com"));
	}

	@Test
	void aPublisherGivenASpecialCaseKeepsTheLevelChosenIsListedAndCanBeEditedAndRemoved() throws Exception {
		X509Certificate publisher = BrowserSecurityExample.certificate(
			BrowserSecurityExample.keyStore(new File(scratch, "publisher.p12"), "Publisher"));
		// The publisher starts with trust values (3, 13, false) that make it trusted for software.
		// The special case changes that, and removing the special case restores mode 13.
		CertificateTrust trusted = new CertificateTrust(3, 13, false);
		trusted.setKey(publisher);
		trust().setTrustForCert(trusted);
		assertTrue(trust().isTrustedForSoftware(publisher));

		press("Special Cases", "New...", "Software publisher:", "pick:Example Publisher", "Untrusted", "OK");
		assertEquals(9, trust().getTrustForCert(publisher).getMode());
		assertFalse(trust().isTrustedForSoftware(publisher));

		press("pick:Example Publisher", "Edit...", "Trusted", "OK");
		assertEquals(11, trust().getTrustForCert(publisher).getMode());
		press("pick:Example Publisher", "Remove");
		assertEquals(13, trust().getTrustForCert(publisher).getMode());
		// After Remove the publisher also leaves the Special Cases list.
		assertFalse(java.util.Arrays.asList(page(prefs, SpecialCases.class).list.getItems()).contains("Example Publisher"));
	}

	@Test
	void aCertifyingAuthorityRemovedIsBackAfterCancelAndGoneFromDiskAfterOk() throws Exception {
		CertifyingAuthorityCertificates cas = page(prefs, CertifyingAuthorityCertificates.class);
		// The list's selected item at start names a CA, and getCertificate looks it up by that
		// name.
		String first = cas.list.getSelectedItem();
		X509Certificate ca = trust().getCertificate(first);
		// Remove takes the CA's trust away at once, and Cancel restores it as a CA.
		press("Certifying Authorities", "Remove");
		assertNull(trust().getTrustForCert(ca));
		press("Cancel");
		assertTrue(trust().isTrustedAsCA(ca));

		press("Remove", "OK");
		assertNull(trust().getTrustForCert(ca));
		assertFalse(java.util.Arrays.asList(cas.list.getItems()).contains(first));
		CACertificateStoreImpl onDisk = certStoreOnDisk();
		// The on-disk store is looked up under the certificate's hashCode as text.
		assertNull(onDisk.getCertificate(String.valueOf(ca.hashCode())));
	}

	@Test
	void theCipherSuitesCheckedAreTheOnesTheClientUsesAndCancelShowsThemAgain() throws Exception {
		// label is the suite's name as its check box shows it.
		String suite = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", label = SSLCipher.convert(suite);
		SSLCipher ciphers = page(prefs, SSLCipher.class);
		int supported = ((javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault()).getSupportedCipherSuites().length;
		java.util.List<Checkbox> boxes = new java.util.Vector<>();
		// The cipher boxes can appear after the page does. This polls up to 100 times, 100 ms
		// apart, until there is one per supported suite.
		for (int i = 0; i < 100 && boxes.size() < supported; i++, Thread.sleep(100)) {
			boxes.clear();
			checkboxes(ciphers, boxes);
		}
		java.awt.EventQueue.invokeAndWait(() -> boxes.forEach(box -> box.setState(box.getLabel().equals(label))));
		press("OK");
		// OK writes the checked suites as a comma-terminated list, here the one suite followed by
		// a comma.
		assertEquals(suite + ",", System.getProperty("https.cipherSuites"));

		// Flips every box so that Cancel has to put back the saved states.
		boxes.forEach(box -> box.setState(!box.getState()));
		press("Cancel");
		for (Checkbox box : boxes)
			assertEquals(box.getLabel().equals(label), box.getState(), box.getLabel());
		// a suite named in the setting that this JDK does not have gets no checkbox
		System.setProperty("https.cipherSuites", suite + ",SSL_RSA_EXPORT_WITH_RC4_40_MD5,");
		// reset() reads the property with a suite this JDK lacks. The property is then set back to
		// the one suite for the connection below.
		java.awt.EventQueue.invokeAndWait(ciphers::reset);
		System.setProperty("https.cipherSuites", suite + ",");

		HttpsServer server = BrowserSecurityExample.serve(BrowserSecurityExample.keyStore(new File(scratch, "rsa.p12"), "rsa"), PAGE);
		// Continue and OK answer the Admin trust dialog, and Accept answers the hostname dialog,
		// since the certificate names rsa.
		answering("Continue", "OK", "Accept");
		sunw.hotjava.protocol.https.HttpsURLConnection c = (sunw.hotjava.protocol.https.HttpsURLConnection)
			BrowserSecurityExample.url(server, "https").openConnection();
		assertEquals(PAGE, new String(c.getInputStream().readAllBytes()));
		// The connection has to negotiate the one suite left checked.
		assertEquals(suite, c.getCipherSuite());
		server.stop(0);
	}

	@Test
	void aWarningSwitchedOffIsKeptByOk() throws Exception {
		// Pressing the check box switches the leaving warning off. The entering warning's property
		// stays "true", so only the box pressed changes.
		press("Warnings", "Warn me when I leave a secure site", "OK");
		assertEquals("false", HJBProperties.getHJBProperties("hjbrowser").getProperty("hotjava.warning.leaving.securewebsite"));
		assertEquals("true", HJBProperties.getHJBProperties("hjbrowser").getProperty("security.preference.tosecuresite.warn"));
	}
}
