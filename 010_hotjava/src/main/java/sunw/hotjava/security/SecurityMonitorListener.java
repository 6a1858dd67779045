/*
 * Tracks the security state of the page being shown and displays it when the user acts. A
 * "currentDocument" change records the new URL, marks it secure only for the https protocol and
 * clears the stored cipher and certificate. A later "secureConnection" change opens a connection
 * to fetch them. An action event shows the unencrypted dialog, or the encrypted one with the
 * cipher and certificate held at that moment; these are null if no secure-connection event came
 * after the last URL change.
 */
package sunw.hotjava.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.security.cert.X509Certificate;

import sunw.hotjava.bean.CurrentDocument;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.protocol.https.HttpsURLConnection;

public class SecurityMonitorListener implements ActionListener, PropertyChangeListener 
{

    X509Certificate cert;
    String cipher;
    URL url;
    boolean isSecure = false;
    public void setURL(URL newURL) 
    {
        url = newURL;
        if (url.getProtocol().equals("https")) 
        {
            isSecure = true;
        }else
        {
            isSecure = false;
        }
        cert = null;
        cipher = null;
    }
    // Store the ciphersuite and the server cert
    private void  setPageSecurityInfo(URL url)
    {
      HttpsURLConnection https = null;
      try 
      {
       	// The cast fails for a connection that is not https, and that exception goes to the catch
       	// below, leaving cipher and cert unchanged.
       	https = (HttpsURLConnection)url.openConnection();
        if(https == null) return;
        HttpURLConnection httpsc = (HttpURLConnection)https;
        // make the request before reading the connection's security info
	httpsc.getResponseMessage();
        cipher = https.getCipherSuite();
        // Element 0 of the chain is the server's own certificate.
        cert = https.getServerCertificateChain()[0];

      }catch(Exception e)
      {
        System.out.println("inside securityMonitorlistener");
	if (https != null) ((sun.net.www.protocol.http.HttpURLConnection)https).disconnect();
	e.printStackTrace();

      }  
    }        
    public void actionPerformed(ActionEvent event) 
    {

    if(!isSecure) {
        /*Returns the component that last had focus. */
        new NonEncriptedDialog(HJBProperties.getLastFocusHolder(),url);
        return;
      } 
      /*Returns the component that last had focus. */
      new EncriptedDialog(HJBProperties.getLastFocusHolder(),url,cipher,cert);
    }
    public void propertyChange(PropertyChangeEvent evt) 
    {
        if(evt.getPropertyName().equals("currentDocument")) 
        {
            setURL(((CurrentDocument)evt.getNewValue()).documentURL);
        }else if(evt.getPropertyName().equals("secureConnection"))
        {
          setPageSecurityInfo((URL)evt.getNewValue());
        }
        
    }
}
