/*
 * Stand-in for the old SSL layer's authentication context, handing on to JDK 17's javax.net.ssl:
 * it keeps key material by index (the certificate store's passphrase), and a trust decider set
 * on it becomes the default SSL context's trust manager, asked for purpose "channel" when a
 * server presents its certificate chain during the handshake.
 */
package sun.security;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

public class AuthContext {
	private static final AuthContext defaultContext = new AuthContext();
	private static final Object passphraseIndex = new Object();
	private final Hashtable<Object, Object> material = new Hashtable<>();

	public static AuthContext getDefault() {
		return defaultContext;
	}

	public static Object getPassphraseIndex() {
		return passphraseIndex;
	}

	public void put(Object index, Object value) {
		material.put(index, value);
	}

	public Object get(Object index) {
		return material.get(index);
	}

	public void setTrustDecider(TrustDecider decider) {
		X509TrustManager tm = new X509TrustManager() {
			public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
				throws CertificateException {
				javax.security.cert.X509Certificate[] old = new javax.security.cert.X509Certificate[chain.length];
				try {
					for (int i = 0; i < chain.length; i++)
						old[i] = javax.security.cert.X509Certificate.getInstance(chain[i].getEncoded());
				} catch (javax.security.cert.CertificateException e) {
					throw new CertificateException(e.getMessage(), e);
				}
				if (!decider.isTrustedFor(old, "channel", new Date()))
					throw new CertificateException("server certificate not trusted");
			}

			public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
				throws CertificateException {
				throw new CertificateException("no client certificates are trusted");
			}

			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new java.security.cert.X509Certificate[0];
			}
		};
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new javax.net.ssl.TrustManager[] { tm }, null);
			SSLContext.setDefault(context);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
