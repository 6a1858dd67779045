package sunw.hotjava.security;

/**
 * The trust manager that the browser and its scripting engine ask about trusted
 * certificates and sites. There is one; SSLTrustMgr sets itself when it loads.
 */
public abstract class TrustManager {
    private static TrustManager trustManager;

    public static synchronized TrustManager getTrustManager() {
	return trustManager;
    }

    public static synchronized void setTrustManager(TrustManager tm) {
	trustManager = tm;
    }

    /** the certificate trusts of this session */
    public abstract CertificateTrust[] getSessionCerts();

    /** the site trusts of this session, named after their sites */
    public abstract CertificateTrust[] getSessionSites();
}
