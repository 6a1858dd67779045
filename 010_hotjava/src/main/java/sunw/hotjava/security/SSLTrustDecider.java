package sunw.hotjava.security;

import java.util.Date;

import javax.security.cert.X509Certificate;

import sun.security.TrustDecider;
import sun.security.x509.X500Name;

public class SSLTrustDecider implements TrustDecider
{
  private static TrustAuthorizer trustAuthorizer = null;

  public static void setTrustAuthorizer(TrustAuthorizer authorizer) {
    trustAuthorizer = authorizer;
  }

  /* Asked which roots this verifier trusts (if any)
   */
  public X509Certificate[] getAcceptedCAs(String purpose) {
    System.err.println("asking for accepted CAs for: " + purpose);
    return null;
  }

  public boolean isTrustedFor(X509Certificate[] chain, String purpose, Date timestamp) {
     if (!purpose.equals("channel"))
          return false;

    SSLTrustMgr trustMgr = (SSLTrustMgr)SSLTrustMgr.getTrustManager();
    try {
	chain[0].checkValidity(timestamp);
	if (trustMgr.isTrustedForSSL(chain[0]))
	    return true;
    } catch (Exception e) {
	return false;
    }
    for (int i = 0; i < chain.length; i++) {
      X509Certificate cert = chain[i];

      try {
	cert.checkValidity(timestamp);
      }
      catch (Exception e) {
	return false;
      }
      
      X509Certificate issuerCert = null;

      X500Name issuerName = (X500Name)cert.getIssuerDN();
      if ((i+1) != chain.length) {
	issuerCert = chain[i+1];
	X500Name subjectName = (X500Name)issuerCert.getSubjectDN();
	if (!issuerName.equals(subjectName)) {
	  return false;
	}
      } else {
	issuerCert = trustMgr.getCertificate(issuerName);
      }

      if (issuerCert == null)
	break;	// issuer not found in the store
      try {
	cert.verify(issuerCert.getPublicKey());
      }
      catch (Exception e) {
	e.printStackTrace();
	return false;
      }

      if (i == 0) {
	if (trustMgr.isTrustedForSSL(chain[i]))
            return true;
      }

      if (trustMgr.isTrustedAsCA(issuerCert)) {
        return true;
      }
    }

    // give a chance to authorizer
    if (trustAuthorizer != null)
    	return trustAuthorizer.authorize(chain[0]);
	   
    return false;
  }

  public boolean isTrustedFor(X509Certificate[][] certLists, String usage, Date timestamp) {
    SSLTrustMgr trustMgr = (SSLTrustMgr)SSLTrustMgr.getTrustManager();

    /* The trust decider can receive multiple cert chains to
     * check against.  We only need to make sure that one is
     * acceptable.  We iterate through the certs chains
     * looking for an acceptable chain.
     */

    for (int i = 0; i < certLists.length; i++) {
      for (int j = 0; j < certLists[i].length; j++) {
	try {
	  // Check is the cert expired
	  certLists[i][j].checkValidity(timestamp);
	  // Accept the cert if it is trusted for signing code
	  if (trustMgr.isTrustedForSoftware(certLists[i][j]))
                return true;
	} 
	catch (Exception e) {
	  e.printStackTrace();
	  return false;
	}

	// If we get here, then the cert is okay.
	// Now make sure all the parents are acceptable
	X509Certificate tempCert =certLists[i][j];
        X500Name subjectDN = (X500Name)tempCert.getSubjectDN();
        X500Name issuerDN = (X500Name)tempCert.getIssuerDN();
	// We've reached the top of the chain
	if (issuerDN.equals(subjectDN))
	    break;	
	// Look up the next parent in the store; skip this cert if it isn't there
	X509Certificate newCert = trustMgr.getCertificate(issuerDN);
	if (newCert != null) {
	    // Verify the signature on the chain, give up we can't verify it
	    try {
                certLists[i][j].verify(newCert.getPublicKey());
	        // Finnally see if we trust the parent
                if (trustMgr.isTrustedAsCA(newCert)) {
	            // We've come to a parent we trust, lets trust the code and move on
	            CertificateTrust newTrust = new CertificateTrust(5, 13, false);
	            newTrust.setKey(certLists[i][j]);
	            trustMgr.setTrustForCert(newTrust);
	            return true;
	        }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	}
      }
    }

    CodeSignerTrustAuthorizer authorizer = new CodeSignerTrustAuthorizer();
    return authorizer.authorize(certLists);
  }
}
