/*
 * Checks that the certificate store written into a fresh home at the browser's start opens with
 * the passphrase put into the browser's properties beforehand, and that loading it with a
 * different passphrase fails with an IOException.
 */
package sunw.hotjava.security;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import examples.BrowserSecurityExample;
import sun.security.AuthContext;
import sun.security.CACertificateStoreImpl;
import sunw.hotjava.misc.HJBProperties;

/** The certificate store the browser writes in the user's home at its first start. */
class CertificateStoreTest {
	/**
	 * Loads the store from the current home with a new AuthContext holding only the given
	 * passphrase, so each call tests exactly one passphrase.
	 */
	static CACertificateStoreImpl storeOnDisk(String passphrase) throws Exception {
		AuthContext keys = new AuthContext();
		keys.put(AuthContext.getPassphraseIndex(), passphrase);
		CACertificateStoreImpl store = new CACertificateStoreImpl(keys, AuthContext.getPassphraseIndex());
		store.load(SSLUtils.getInputStream("certstore"));
		return store;
	}

	@Test
	void theStoreIsKeyedByThePassphraseSetForTheBrowserAndNoOther() throws Exception {
		// The passphrase is set before startBrowser because the store is written during that
		// start.
		HJBProperties.getHJBProperties("hjbrowser").put("security.certstore.passphrase", "this browser's own");
		BrowserSecurityExample.startBrowser(Files.createTempDirectory("home").toFile());
		assertTrue(storeOnDisk("this browser's own").getAliases().hasMoreElements());
		assertThrows(IOException.class, () -> storeOnDisk("hotjava_gromit"));
	}
}
