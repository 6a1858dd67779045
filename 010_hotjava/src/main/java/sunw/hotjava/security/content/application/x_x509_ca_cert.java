/*
 * Content handler that reads a certificate from the connection's input stream into the shared
 * SSLTrustMgr through loadCertificate. Any exception is printed and swallowed, and the same fixed
 * string is returned either way.
 */
package sunw.hotjava.security.content.application;

import java.net.ContentHandler;
import java.net.URLConnection;

import sunw.hotjava.security.SSLTrustMgr;

public class x_x509_ca_cert extends ContentHandler {

    SSLTrustMgr trustMgr;
    /**
     * Constructor
     */

 public x_x509_ca_cert()
    {            
    }

public Object getContent(URLConnection urlConnection)
    {

        try 
           { 
           	trustMgr = (SSLTrustMgr) SSLTrustMgr.getTrustManager();
           	trustMgr.loadCertificate(urlConnection.getInputStream());
           }
        catch (Exception e)
           { 
             e.printStackTrace();
           }

       return ("x_x509_ca_cert handler");
    }
}
