/* Stand-in for the old SSL layer's hook that decides whether a certificate chain is trusted. */
package sun.security;

import java.util.Date;

import javax.security.cert.X509Certificate;

public interface TrustDecider {
	X509Certificate[] getAcceptedCAs(String purpose);

	boolean isTrustedFor(X509Certificate[] chain, String purpose, Date timestamp);
}
