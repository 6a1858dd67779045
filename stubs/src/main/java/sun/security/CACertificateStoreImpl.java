/*
 * Stand-in for the old SSL layer's certificate store. Its file holds, for each entry, the alias,
 * the annotations and the DER certificate, followed by an HMAC over all of it keyed by the
 * passphrase kept in the authentication context; a file whose HMAC doesn't match is refused.
 */
package sun.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.security.cert.X509Certificate;

public class CACertificateStoreImpl implements CACertificateStore {
	private final AuthContext context;
	private final Object passphraseIndex;
	private final Map<String, Object[]> entries = new LinkedHashMap<>();

	public CACertificateStoreImpl(AuthContext context, Object passphraseIndex) {
		this.context = context;
		this.passphraseIndex = passphraseIndex;
	}

	public synchronized void setCertificate(X509Certificate cert, String alias, String annotations) {
		entries.put(alias, new Object[] { cert, annotations });
	}

	public synchronized Enumeration getAliases() {
		return new Vector<>(entries.keySet()).elements();
	}

	public synchronized void removeCertificate(String alias) {
		entries.remove(alias);
	}

	public synchronized X509Certificate getCertificate(String alias) {
		Object[] e = entries.get(alias);
		return e == null ? null : (X509Certificate) e[0];
	}

	public synchronized String getAnnotations(String alias) {
		Object[] e = entries.get(alias);
		return e == null ? null : (String) e[1];
	}

	public synchronized void save(OutputStream out) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeInt(entries.size());
		try {
			for (Map.Entry<String, Object[]> e : entries.entrySet()) {
				data.writeUTF(e.getKey());
				data.writeUTF((String) e.getValue()[1]);
				byte[] der = ((X509Certificate) e.getValue()[0]).getEncoded();
				data.writeInt(der.length);
				data.write(der);
			}
		} catch (javax.security.cert.CertificateException e) {
			throw new IOException(e.getMessage());
		}
		out.write(bytes.toByteArray());
		out.write(mac(bytes.toByteArray()));
		out.flush();
	}

	public synchronized void load(InputStream in) throws IOException {
		byte[] all = in.readAllBytes();
		int length = all.length - 32;
		byte[] body = java.util.Arrays.copyOf(all, Math.max(length, 0));
		if (length < 4 || !MessageDigest.isEqual(mac(body), java.util.Arrays.copyOfRange(all, length, all.length)))
			throw new IOException("certificate store damaged or passphrase wrong");
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(body));
		entries.clear();
		try {
			for (int n = data.readInt(); n > 0; n--) {
				String alias = data.readUTF(), annotations = data.readUTF();
				byte[] der = new byte[data.readInt()];
				data.readFully(der);
				setCertificate(X509Certificate.getInstance(der), alias, annotations);
			}
		} catch (javax.security.cert.CertificateException e) {
			throw new IOException(e.getMessage());
		}
	}

	private byte[] mac(byte[] body) throws IOException {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(String.valueOf(context.get(passphraseIndex)).getBytes("UTF-8"), "HmacSHA256"));
			return mac.doFinal(body);
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage());
		}
	}
}
