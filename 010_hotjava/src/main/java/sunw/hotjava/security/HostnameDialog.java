/*
 * Settles a hostname mismatch by asking the user: the URL and certificate host names fill in a
 * message, and a modal HostnameDialogImp returns the user's accept or reject.
 */
package sunw.hotjava.security;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.protocol.https.HostnameVerifier;

public class HostnameDialog implements HostnameVerifier 
{

    public boolean verify(String urlHostName, String certHostName) 
    {
	
	HJBProperties props = HJBProperties.getHJBProperties("hjbrowser");
	
	String message = props.getPropertyReplace("hostname.verifier.message", 
						  urlHostName, certHostName);
	
	boolean choice = 
	    ((new HostnameDialogImp(HJBProperties.getLastFocusHolder(), 
				    true, message, props)).handleDialog());
	
	return choice;
    }
}
