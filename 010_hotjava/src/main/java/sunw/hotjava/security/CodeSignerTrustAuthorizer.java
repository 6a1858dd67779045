package sunw.hotjava.security;

import javax.security.cert.X509Certificate;

public class CodeSignerTrustAuthorizer implements TrustAuthorizer {
  X509Certificate certs[][];

  public boolean authorize(Object o) {
    certs=(X509Certificate[][])o;

    SSLTrustMgr lt = (SSLTrustMgr) SSLTrustMgr.getTrustManager();

    CodeSignerTrustAuthorizerDialog trustDialog= new CodeSignerTrustAuthorizerDialog(certs);
    switch(trustDialog.handleDialog()){
    case 0:
      return false;
    case 1:
      return true;
    case 2:
      return true;
    }

    //we shouldn't get here - but it's better to say no than to say yes.
    return false;
  }
}
