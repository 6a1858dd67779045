package sunw.hotjava.security;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;

import examples.BrowserSecurityExample;
import sun.security.AuthContext;
import sun.security.CACertificateStoreImpl;
import sunw.hotjava.misc.HJBProperties;

/** The browser started as it starts, with a home of its own, and a user answering its windows; for the tests. */
abstract class Browser {
	static final String PAGE = "<html><body>secure page</body></html>";
	static File scratch;
	Thread user;
	final List<Exception> unanswered = new ArrayList<>();

	static {
		System.setProperty("http.keepAlive", "false"); // each fetch makes a connection of its own
		try {
			scratch = new File(Files.createTempDirectory("browser").toFile(), "browser-security");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		BrowserSecurityExample.startBrowser(new File(scratch, "home"));
	}

	static SSLTrustMgr trust() {
		return (SSLTrustMgr) TrustManager.getTrustManager();
	}

	/** the certificate store as the next run of the browser reads it */
	static CACertificateStoreImpl certStoreOnDisk() throws Exception {
		CACertificateStoreImpl store = new CACertificateStoreImpl(AuthContext.getDefault(), AuthContext.getPassphraseIndex());
		store.load(SSLUtils.getInputStream("certstore"));
		return store;
	}

	static void mode(String mode) {
		HJBProperties.getHJBProperties("hjbrowser").put("hotjava.securitymode", mode);
	}

	/** the user does these, in order, as the windows come up */
	void answering(String... answers) {
		user = new Thread(() -> {
			try {
				for (String answer : answers)
					BrowserSecurityExample.answer(answer, null);
			} catch (Exception e) {
				unanswered.add(e);
			}
		});
		user.start();
	}

	/** waits until the user has done all the answers */
	void answered() throws InterruptedException {
		user.join(60000);
		Thread.sleep(500);
		assertTrue(unanswered.isEmpty(), unanswered.toString());
	}

	@AfterEach
	void noDialogLeft() throws Exception {
		if (user != null) answered();
		assertNull(BrowserSecurityExample.showingDialog());
	}
}
