/*
 * Stand-in for the old SSL layer's built-in certifying authority roots: the roots JDK 17 ships
 * in $JAVA_HOME/lib/security/cacerts.
 */
package sun.security;

import java.io.File;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Vector;

import javax.security.cert.X509Certificate;

public class VeriSign {
	public static X509Certificate[] getCerts() throws Exception {
		KeyStore roots = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"),
			(char[]) null);
		Vector<X509Certificate> certs = new Vector<>();
		for (String alias : Collections.list(roots.aliases()))
			if (roots.isCertificateEntry(alias))
				certs.add(X509Certificate.getInstance(roots.getCertificate(alias).getEncoded()));
		return certs.toArray(new X509Certificate[0]);
	}
}
