/*
 * Asks the user through SSLTrustAuthorizerDialog whether to trust an X.509 certificate, and on a
 * yes records a CertificateTrust for it in the SSL trust manager; authorize returns whether the
 * certificate is trusted.
 */
package sunw.hotjava.security;

import javax.security.cert.X509Certificate;

public class SSLTrustAuthorizer implements TrustAuthorizer {

    X509Certificate cert;

    public boolean authorize(Object x509) {

	boolean trusted = false;

        cert = (X509Certificate)x509;
	SSLTrustMgr trustManager = (SSLTrustMgr) SSLTrustMgr.getTrustManager();
	SSLTrustAuthorizerDialog dialog = new SSLTrustAuthorizerDialog(cert);
        CertificateTrust ct;

	switch(dialog.handleDialog()) {
	case 0:
	    trusted = false;
	    break;
	case 1:
	    // Result 1 is the dialog's session choice; the trust is stored without calling apply.
	    ct = new CertificateTrust
		(4,
		 6,
		 false);
	    ct.setKey(cert);
	    trustManager.setTrustForCert(ct);
	    trusted = true;
	    break;
	case 2:
	    ct = new CertificateTrust
		(2,
		 6,
		 false);
	    ct.setKey(cert);
	    trustManager.setTrustForCert(ct);
	    // Result 2 is an OK with any choice other than session; unlike case 1, this also calls
	    // apply on the trust manager after storing the trust.
	    trustManager.apply();
	    trusted = true;
	    break;
	default:
	    trusted = false;
	    break;
	}
	
	return trusted;
    }
};
