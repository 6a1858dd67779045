package sunw.hotjava.security;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * One trust decision: what is trusted (type), how far (mode), and whether the user
 * checked the certificate (verified). The key is the site name or the certificate
 * trusted; the name is what the preference pages show for it.
 * <pre>
 * types: 1 certifying authority, 2 web site, 3 software publisher,
 *        4 web site for this session, 5 software publisher for this session
 * modes: 6 trusted for SSL or as a CA, 7 not trusted for SSL,
 *        9 to 12 the special-case levels (9 untrusted), 13 trusted code signer, 0 unset
 * </pre>
 * The site store keeps these serialized; the certificate store keeps them as
 * annotations ("type mode verified").
 */
public class CertificateTrust implements Serializable {
    private static final long serialVersionUID = 1L;

    int type;
    int mode;
    boolean verified;
    boolean isTesting;
    private String name;
    private Object key;

    public CertificateTrust(int type, int mode, boolean verified) {
	this.type = type;
	this.mode = mode;
	this.verified = verified;
    }

    /**
     * Rebuilds a trust from the annotations made by toAnnots().
     */
    public CertificateTrust(String annots) {
	StringTokenizer st = new StringTokenizer(annots);
	type = Integer.parseInt(st.nextToken());
	mode = Integer.parseInt(st.nextToken());
	verified = Boolean.valueOf(st.nextToken()).booleanValue();
    }

    public String toAnnots() {
	return type + " " + mode + " " + verified;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public Object getKey() {
	return key;
    }

    public void setKey(Object key) {
	this.key = key;
    }

    public int getMode() {
	return mode;
    }

    public void setMode(int mode) {
	this.mode = mode;
    }

    public int getType() {
	return type;
    }
}
