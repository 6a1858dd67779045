/* Stand-in for the old SSL layer's store of certificates, each under an alias with its annotations. */
package sun.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.security.cert.X509Certificate;

public interface CACertificateStore {
	void setCertificate(X509Certificate cert, String alias, String annotations);

	/** a snapshot: entries may be removed while it is walked */
	Enumeration getAliases();

	void removeCertificate(String alias);

	X509Certificate getCertificate(String alias);

	String getAnnotations(String alias);

	void save(OutputStream out) throws IOException;

	void load(InputStream in) throws IOException;
}
