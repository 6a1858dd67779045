package sunw.hotjava.security;

import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.security.cert.X509Certificate;

import sun.security.AuthContext;
import sun.security.CACertificateStore;
import sun.security.CACertificateStoreImpl;
import sun.security.VeriSign;
import sun.security.jsafe.Provider;
import sun.security.x509.X500Name;
import sunw.hotjava.misc.HJBProperties;

public class SSLTrustMgr extends TrustManager
{
  private static SSLTrustMgr trustMgr = null;
  private static SSLTrustDecider trustDecider = null;

  static
  {
    Provider.install();

    trustMgr = new SSLTrustMgr();
    trustMgr.reset();

    // Override the java.security.TrustManager
    TrustManager.setTrustManager(trustMgr);
  }

  Hashtable sessionCert;
  Hashtable sessionSite;
  Hashtable tempCert;

  Hashtable converter = new Hashtable();

  //  Global cert and site stores
  Hashtable siteStore;
  CACertificateStore certStore;

  private static final String CertStore = "certstore";
  private static final String SiteStore = "sitestore";

  // The TrustMgr can fire propertyChange events so cert and site trust
  // panels can update their tables dynamically.
  PropertyChangeSupport boundSupport;

  public static synchronized TrustManager getTrustManager()
  {
    return trustMgr;
  }

  private SSLTrustMgr()
  {
    AuthContext ac = AuthContext.getDefault();

    // the store's passphrase is the browser's setting
    ac.put (AuthContext.getPassphraseIndex(),
	    HJBProperties.getHJBProperties("hjbrowser").getProperty("security.certstore.passphrase"));
    certStore = new CACertificateStoreImpl(ac, 
		AuthContext.getPassphraseIndex());

    ////////////////// Load the cert cert store for the system

    InputStream si = null;
    OutputStream so = null;

    try 
       {
        si = SSLUtils.getInputStream(CertStore);

	// If there is no certificate store, then create default one
        if (si == null)
        {
           X509Certificate[] authCerts = VeriSign.getCerts();

	    CertificateTrust certTrust = null;

	    for (int i = 0; i < authCerts.length; i++)
	    {
		// trusted signing CA
		certTrust = new CertificateTrust(1, 6, true);
		certStore.setCertificate(authCerts[i],
		                         String.valueOf(authCerts[i].hashCode()),
					 certTrust.toAnnots() );
	    }
	    so = SSLUtils.getOutputStream(CertStore);
	    if(so != null)
		{
		certStore.save(so);
		so.close();
		}
	    else
		System.out.println("output stream is null");
	   }
	else 
	    {
	  // load previous cert store
             certStore.load(si);
            si.close();
	    }
       }
    catch(Exception e) {
         e.printStackTrace();
        }

    ///// Read the global site store 
    try 
       {
        si = SSLUtils.getInputStream(SiteStore);
        if (si != null)
        {
               ObjectInputStream ois = new ObjectInputStream(si);
                siteStore = (Hashtable)ois.readObject();
               si.close();
        } 
       } catch(Exception e) {
               e.printStackTrace();
           }
       if(siteStore == null) 
         siteStore = new Hashtable(); 

    // Create session cert store for unsaved changes
    // By keeping the modified cert and site info separate, we can
    // restore them if the user hits cancel
    sessionCert = new Hashtable();	// Hashtable of X509Cert/CertTrust tuples
    sessionSite = new Hashtable();	// Hashtable of siteName/CertTrust tuples
    tempCert    = new Hashtable();      // Hashtable of temporary certificates

    boundSupport = new PropertyChangeSupport(this);
  }

  public boolean isTrustedFor(Certificate[][] certs, String algorithm,
					 Date timestamp)
        {
    X509Certificate[][] x509certs = new X509Certificate[certs.length][];

      for (int i = 0; i < certs.length; i++) {
      x509certs[i] = new X509Certificate[certs[i].length];
      for (int j = 0; j < certs[i].length; j++) {
         x509certs[i][j] = convertToX509(certs[i][j]);
    }
  }

   return trustDecider.isTrustedFor(x509certs, algorithm, timestamp);
  }

  public static synchronized void setTrustDecider()
  {
    SSLTrustAuthorizer authorizer = new SSLTrustAuthorizer();
    SSLTrustDecider.setTrustAuthorizer(authorizer);

    trustDecider = new SSLTrustDecider();

    AuthContext.getDefault().setTrustDecider(trustDecider);
  }

  /**
    * Add a listener for the PropertyChange event. SSLTrustMgr initiates
    * the Reset event.
    * @param listener The listener to acknolwedge the mods in the Trust Mgr.
    */
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
        boundSupport.addPropertyChangeListener(listener);
  }
  /**
    * Remove a listener for the propertyChange event. 
    * @param listener The listener to acknolwedge the mods in the Trust Mgr.
    */
  public void removePropertyChangeListener(PropertyChangeListener listener) 
  {
          boundSupport.removePropertyChangeListener(listener);

  }
  /**
    * The session Certificate Hashtable contains Cert/CertTrust tuples. 
    * Return the session cert as an array of CertificateTrust objects.
    * CertificateTrust has a name and key
    * @returns array of CertificateTrust objects
    */
  public CertificateTrust[] getSessionCerts()
  {
    return getCerts(sessionCert);
  }
  
  public CertificateTrust[] getTempCerts()
    {
      return getCerts(tempCert);
  }

  private CertificateTrust[] getCerts(Hashtable certStore)
  {
    Vector tempVector = new Vector();

    Enumeration entries = certStore.keys();
    X509Certificate cert = null;
    CertificateTrust tuple = null;
    X500Name name = null;
    String names = null;
    while (entries.hasMoreElements())
    {
      Object e = entries.nextElement();
      cert = (X509Certificate)e ;
      tuple = (CertificateTrust)certStore.get(e);

      name = (X500Name)cert.getSubjectDN();

      // generate names string for name of issuer
      names = SSLUtils.getCommonName(name);
      if(names.equals("Unknown Name"))
	names = SSLUtils.getOrgUnit(name);
      tuple.setName(SSLUtils.getOrg(name) + " " + names);
      tuple.setKey(e);

      tempVector.addElement(tuple);
    }

    CertificateTrust tempTuples[] = new CertificateTrust[tempVector.size()];
    for (int i = 0; i < tempTuples.length; i++)
    {
      tempTuples[i] = (CertificateTrust)tempVector.elementAt(i);
    }

    return tempTuples;
  }

  /**
    * The session Site Hashtable contains site/siteTrust tuples. 
    * Return the site cert as an array of CertificateTrust objects
    * @returns array of CertificateTrust objects named after their sites
    */
  public CertificateTrust[] getSessionSites()
    {
    Vector tempVector = new Vector();

    Enumeration entries = sessionSite.keys();
    CertificateTrust tuple = null;
    String sitename = null;
    while (entries.hasMoreElements())
    {
      Object e = entries.nextElement();
      sitename = (String)e;
      tuple = (CertificateTrust)sessionSite.get(e);

      tuple.setName(sitename);
      tuple.setKey(e);

      tempVector.addElement(tuple);
    }

    CertificateTrust tempTuples[] = new CertificateTrust[tempVector.size()];
    for (int i = 0; i < tempTuples.length; i++)
    {
      tempTuples[i] = (CertificateTrust)tempVector.elementAt(i);
    }

    return tempTuples;
  }

  // Accept the session changes
  public void apply()
  {
    // save session cert and site into local store
    //
    CertificateTrust certTrust = null; 

    // save session Cert contents
    OutputStream so = null;
    try 
      {
         // Remove all the entries in the certstore
         Enumeration e =  certStore.getAliases(); 
         while(e.hasMoreElements())
         {
           certStore.removeCertificate((String)e.nextElement());
         } 
        
	// Write the local version of the certstore and siteStore
         Enumeration keys = sessionCert.keys();
	while (keys.hasMoreElements())
	{
             X509Certificate c = (X509Certificate)keys.nextElement();
             certTrust = (CertificateTrust)sessionCert.get(c);

	     certStore.setCertificate(c,String.valueOf(c.hashCode()),certTrust.toAnnots());
	}

      so = SSLUtils.getOutputStream(CertStore);
        if(so != null)
        {
          certStore.save(so);
          so.close();
        }
       } catch(Exception e) 
        {
          e.printStackTrace();
        }

    // save the changes to the global sites
     
     try 
       {
         so = SSLUtils.getOutputStream(SiteStore);
         if(so != null)
         {
 	   ObjectOutputStream oos = new ObjectOutputStream(so);
            oos.writeObject(sessionSite);
           so.close();
           siteStore = (Hashtable)sessionSite.clone();
         }
         else 
          System.out.println("output stream is null for:" + SiteStore); 
       } catch(Exception e) 
           {
             e.printStackTrace();
           }
  }

 // Replace the current session with the global store
  public void reset()
  {
    // CERTIFICATES
    sessionCert.clear();
    for (Enumeration e = certStore.getAliases(); e.hasMoreElements(); )
    {
      String alias = (String)e.nextElement();
      X509Certificate cert = certStore.getCertificate(alias);
      CertificateTrust trust = null;
      try
      {
        trust = new CertificateTrust(certStore.getAnnotations(alias));
	sessionCert.put(cert, trust);
      }
      catch (Exception ee)
      {
          // entries with unusable annotations are skipped
      }
    }

    // Sites
    sessionSite = (Hashtable)siteStore.clone();

    boundSupport.firePropertyChange("Reset", null, null);
  }

  // Return the user's trust level for the cert.
  // The current (user level) trust for the certificate that the caller has requested.
  public CertificateTrust getTrustForCert(X509Certificate cert)
  {
    CertificateTrust trust = null;
    X500Name name = null;
    String names = null;

    if (cert == null)
      return null;

    trust = (CertificateTrust)tempCert.get(cert);
    if (null == trust) {
      trust = (CertificateTrust)sessionCert.get(cert);
    }
    if (trust != null) {
      name = (X500Name)cert.getSubjectDN();
      // generate names string for name of issuer
      names = SSLUtils.getCommonName(name);
      if(names.equals("Unknown Name"))
        names = SSLUtils.getOrgUnit(name);
      trust.setName(SSLUtils.getOrg(name) + " " + names);
    }

    return trust;
  }

  public CertificateTrust getTrustForCert(Certificate cert)
  {
    return getTrustForCert(convertToX509(cert));
  }
  
  boolean isTrustedForSSL(X509Certificate cert) {
       
       boolean trusted = false;
       CertificateTrust certTrust = getTrustForCert(cert);
       if (certTrust != null) {
          if ((certTrust.type == 2 ||
               certTrust.type == 4)&&
               certTrust.mode  != 7)

	  trusted = true;
	}
        return trusted;
  }
  
   boolean isTrustedAsCA(X509Certificate cert) {

       boolean trusted = false;

       // Trust the cert only as a CA in signing mode

       CertificateTrust certTrust = getTrustForCert(cert);
       if (certTrust != null) {
          if ((certTrust.type == 1)&&
               certTrust.mode  == 6)
	  trusted = true;
      	}
        return trusted;
  }
  
  public boolean isTrustedForSoftware(Certificate cert) {
    return isTrustedForSoftware(convertToX509(cert));
  }

  public boolean isTrustedForSoftware(X509Certificate cert) {
       
       boolean trusted = false;
       CertificateTrust certTrust = getTrustForCert(cert);
       if (certTrust != null) {
          if ((certTrust.type == 3 ||
              certTrust.type == 5 )&&
               certTrust.mode  != 9 )
	  trusted = true;
	}
        return trusted;
  }

  public boolean isTrustedCert(Certificate cert) {
    return isTrustedCert(convertToX509(cert));
  }

  // When testing a new certificate is trust we need to handle the following cases:
  // 
  // 1) User-ncknowledged cases - if the user has verify the certificate, they are
  //    trusting it.  If checked our data store will show a verified field which
  //    we can check.
  //
  // 2) Otherwise the certificate is trusted only if its issuer is trusted.
  //    A self-signed certificate that is not verified is not trusted.

  public boolean isTrustedCert(X509Certificate cert) {

    if (cert == null)
      return false;

    CertificateTrust certTrust = getTrustForCert(cert);

    if (certTrust == null)
      return false;

    if (certTrust.verified == true)
      return true;

    boolean value = false;

    String certIssuer = cert.getIssuerDN().getName();
    String certSubject = cert.getSubjectDN().getName();

    if (!certIssuer.equals(certSubject)) {
      certTrust.isTesting = true;
      value =  isTrustedCert(getCertificate((X500Name)cert.getIssuerDN()));
      certTrust.isTesting = false;
    }
    return value;
  }

  
  public void setTrustForCert(CertificateTrust tuple) 
        {
        if (tuple.type == 4 ||
                tuple.type == 5 )
        tempCert.put(tuple.getKey(), tuple);
        else 
        sessionCert.put(tuple.getKey(), tuple);
    }

  public CertificateTrust getTrustForSite(String site)
  {
    return (CertificateTrust)sessionSite.get(site);
  }

  public void setTrustForSite(CertificateTrust tuple)
  {
    sessionSite.put(tuple.getKey(), tuple);
  }

  public void removeSite(CertificateTrust tuple)
  {
    sessionSite.remove(tuple.getKey());
  }
  
  public void deleteCertificate(X509Certificate cert) {
    sessionCert.remove(cert);
       boundSupport.firePropertyChange("Reset", null, null);
     
  }
  
  public void deleteCertificate(Certificate cert) {
    deleteCertificate(convertToX509(cert));
  }
  
  public X509Certificate getCertificate(X500Name issuerDN)
        {
        X509Certificate curCert = null;
        for(Enumeration certEnum = sessionCert.keys(); certEnum.hasMoreElements();)
                {
                curCert = (X509Certificate)certEnum.nextElement();
                if(((X500Name)curCert.getSubjectDN()).equals(issuerDN))
                        return curCert;
             }
        return null;
 }

  public X509Certificate getCertificate(String name)
        {
        X509Certificate curCert = null;
        X500Name curCertDN;
        String issuerDN;
           for(Enumeration certEnum = sessionCert.keys(); certEnum.hasMoreElements();)
         {
        curCert = (X509Certificate)certEnum.nextElement();
        curCertDN = (X500Name)curCert.getSubjectDN();
        issuerDN = SSLUtils.getCommonName(curCertDN);
        if(issuerDN.equals("Unknown Name"))
          issuerDN = SSLUtils.getOrgUnit(curCertDN);
        issuerDN =  SSLUtils.getOrg(curCertDN) + " " + issuerDN;

           if(issuerDN.equals(name))
                        return curCert;
         }
        return null;
 }

  
  
  // the InputStream may contain DER-encoded certificate
  public void loadCertificate(InputStream is) {

    try {
     X509Certificate cert = X509Certificate.getInstance(is);
    // Display import cert dialog.
     Frame parent = new Frame();
     ImportDialog importDialog = 
       new ImportDialog(parent, cert, trustMgr);
    
     CertificateTrust certTrust = new CertificateTrust(1, 6, false);
     certTrust.setKey(cert);

     switch (importDialog.handleDialog()) {
       case -1:
          break;
       case 1:
          trustMgr.setTrustForCert(certTrust);
          new ImportDoneDialog(parent).handleDialog();
          break;
        }
      }catch(Exception e) {
         e.printStackTrace();
            }
    }
  
  private X509Certificate convertToX509(Certificate cert) {
        X509Certificate xcert = (X509Certificate)converter.get(cert);
        if (xcert == null && cert.getFormat().equals("X.509")){
          try {
            ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
            cert.encode(os);
            os.flush();
            xcert = X509Certificate.getInstance(os.toByteArray());
            os.close();
            converter.put(cert, xcert);
          } catch (Exception e) {
          }
        }
        return xcert;
      }

}
