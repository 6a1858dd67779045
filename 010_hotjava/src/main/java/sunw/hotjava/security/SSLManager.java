/*
 * Constructing an SSLManager installs the SSL trust decider and a HostnameDialog as the HTTPS
 * hostname verifier.
 */
package sunw.hotjava.security;

import sun.security.AuthContext;

import sunw.hotjava.protocol.https.HttpsURLConnection;

public final class SSLManager {

    private static AuthContext defaultContext;
    private static Object keystoreIndex = new Object();

    public SSLManager() {

	// Installed before the hostname verifier, so it stays in place even when installing the
	// verifier throws an Error.
	SSLTrustMgr.setTrustDecider();
	try {
	    HttpsURLConnection.setHostnameVerifier(new HostnameDialog());
	} catch (Error e) {
	    // hostname verification is not available; continue without it
	}
    }
}
