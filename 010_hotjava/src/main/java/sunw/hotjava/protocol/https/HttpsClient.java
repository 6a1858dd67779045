package sunw.hotjava.protocol.https;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.X509Certificate;

import sun.net.www.http.HttpClient;
import sun.net.www.protocol.http.HttpURLConnection;
import sun.security.x509.X500Name;

/**
 * This class defines an HTTPS client, which can interpose SSL in
 * its communications with an HTTPS server.  It extends the HTTP
 * state engine that's used by the HTTP client code.
 * <P>
 * After the SSL session is set up, the common name in the server
 * certificate is compared with the host in the URL.  If they differ,
 * a host name verifier specified by the caller of the client may
 * still accept the connection.
 *
 * @see HttpClient
 * @see HostnameVerifier
 */
public final class HttpsClient extends HttpClient implements HandshakeCompletedListener
{
    static private String	secureTunnelHost = null;
    static private int		secureTunnelPort = 80;
    private static Pattern dontProxy = null;
    private String		instTunnelHost;
    private int			instTunnelPort;
    private SSLSession          session;
    static private String[]	ciphers = null;
    static private final int httpsPortNumber = 443;

    static public synchronized void resetSecureProperties() {
	String host;

	/*
	 * Pick up defaults directly from the environment so that we get
	 * appropriate behavior regardless of the presence of any other
	 * code, or any specify property override code.
	 */
	host = System.getProperty ("https.proxyHost");
        if (null == host || "".equals(host)) {
	    secureTunnelHost = null;
	    secureTunnelPort = 80;
        }
	else {
	    secureTunnelHost = host;
	    secureTunnelPort = Integer.getInteger("https.proxyPort", 80);
	}

        String ciplst = System.getProperty("https.cipherSuites");
            
        if (null == ciplst || "".equals(ciplst)) {
            ciphers = null;
        }
        else {
            Vector ciplstVec = new Vector();
            
            StringTokenizer st = new StringTokenizer(ciplst, ",");
            
            while (st.hasMoreElements()) {
                ciplstVec.addElement(st.nextElement());
            }
            
            ciphers = new String[ciplstVec.size()];
            for (int i = 0; i < ciphers.length; i++) {
                ciphers[i] = (String) ciplstVec.elementAt(i);
            }
        }

        // initialize the dontproxy list: host patterns with '*' wildcards.
        String dontProxyList = "(?!)";
        // initialize or reset the list.
        String npHosts = System.getProperty ("http.nonProxyHosts");
        if (npHosts != null) {
            StringTokenizer st = new StringTokenizer(npHosts, "|", false);
            try{
                while (st.hasMoreTokens()) {
                    dontProxyList += "|" + st.nextToken().toLowerCase()
                        .replace(".", "\\.").replace("*", ".*");
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        dontProxy = Pattern.compile(dontProxyList);
    }

    protected int getDefaultPort() { return httpsPortNumber; }

    private static HostnameVerifier hostnameVerifier = null;

    public static void setHostnameVerifier(HostnameVerifier h) {
	hostnameVerifier = h;
    }

    static {
	resetSecureProperties();    
    }
    /**
     * Create an HTTPS client socket.  If proxying to a remote host,
     * this first creates an HTTP tunnel (which is a non-SSL'ed connection
     * to the proxy/hostport containing the URL) before securing the
     * connection.
     */
    public HttpsClient(URL url) throws IOException
    {
	super(url, true);
    }

    /**
     * @param url the URL to connect to.
     * @return a new or reused http client.
     */
    public static HttpClient New(URL url) throws IOException
    {
        HttpsClient ret;
        
	ret = (HttpsClient)kac.get(url, null);
	if (ret == null) {
	    ret = new HttpsClient(url);
	} else {
	    ret.url = url;
	}

	return ret;
    }

    protected boolean isNonProxyHost() {
	if (dontProxy.matcher(url.getHost().toLowerCase())
	    .matches()) {
	    return true;
	} else {
	    // see if the host resolves to an address for which there's
	    // a non proxy expression
	    try {
		InetAddress ia =
		    InetAddress.getByName(url.getHost());
		if (dontProxy.matcher(ia.getHostAddress()).matches()) {
		    return true;
		}
	    } catch (UnknownHostException e) {
	    }
	}
	return false;
    }

    /**
     * Create an HTTPS connection.
     */
    protected Socket doConnect (String host, int port)
	throws IOException, UnknownHostException
    {
        SSLSocket 		sock2;

	instTunnelHost = secureTunnelHost;
	instTunnelPort = secureTunnelPort < 0
				? super.getDefaultPort ()
				: secureTunnelPort;

	Socket serverSock = null;
        SocketFactory factory = SSLSocketFactory.getDefault();

	if (instTunnelHost != null && !isNonProxyHost()) {
	    try {
		serverSock = new Socket(instTunnelHost, instTunnelPort);
                /*
                 * Establish a plain tunnel through the proxy server
                 * before layering SSL over it.
		 */
		doTunnelHandshake(serverSock, host, port);
                sock2 = (SSLSocket) ((SSLSocketFactory) factory)
                    .createSocket(serverSock, host, port, true);
            } catch (IOException e) {
                try {
                    sock2 = (SSLSocket) factory.createSocket(host, port);
                } catch (IOException e2) {
                    throw e;
                }
            }
        } else {
            sock2 = (SSLSocket) factory.createSocket(host, port);
	}

        if (ciphers != null) {
            sock2.setEnabledCipherSuites(ciphers);
        }

        sock2.addHandshakeCompletedListener(this);

	// start things off with a CLIENT-HELLO and SERVER-CERT pair;
	// maybe even client authentication
        sock2.getOutputStream().write((new byte[0]));
        session = sock2.getSession();

        X500Name hostnameCN = null;

	try {
	    hostnameCN = (X500Name)((java.security.cert.X509Certificate)
		session.getPeerCertificates()[0]).getSubjectDN();
        }
        catch (SSLPeerUnverifiedException sslex) {
            // An anonymous cipher suite carries no certificate whose
            // name could be checked; any other suite must present one.
            String suite = session.getCipherSuite();
            if (suite != null && suite.indexOf("_anon_") != -1) {
                return (Socket) sock2;
            }
            sock2.close();
            session.invalidate();
            throw new IOException ("HTTPS server certificate not verified for <"
                    + url.getHost() + ">");
        }
        

        String cn = hostnameCN.getCommonName();

	/*
	 * If the common name on the cert from the server doesn't
	 * match the URL they visited, that's a security risk.
	 * Boot them out unless the verifier accepts it.
	 */
        if (cn != null) {
            if (cn.equalsIgnoreCase(url.getHost())) {
                // Everything fine!
                return (Socket) sock2;
            }
        } 

        if (hostnameVerifier == null) {
            sock2.close();
            session.invalidate();
            hostnameVerified.clear();
            throw new IOException ("HTTPS hostname wrong:  should be <"
                    + url.getHost()
                    + ">, but cert says <" + cn + ">");
        } else {
            // Look up an earlier accepted name for this host.
            String ohost = (String) hostnameVerified.get(url.getHost());
            if (ohost == null || !ohost.equalsIgnoreCase (cn)) {
                if (!hostnameVerifier.verify ( url.getHost(), cn)) {
                    sock2.close();
                    session.invalidate();
                    hostnameVerified.clear();
                    throw new IOException ("HTTPS hostname wrong:  should be <"
                                           + url.getHost()
                                           + ">, but cert says <" + cn + ">");
                }
            }
            // Add info to our structure.
            hostnameVerified.put(url.getHost(),
                                 cn);
        }


	return sock2;
    }

    public String getCipherSuite() {
	return session.getCipherSuite();
    }

    public X509Certificate[] getServerCertificateChain() {
        try {
            java.security.cert.Certificate[] peer = session.getPeerCertificates();
            X509Certificate[] chain = new X509Certificate[peer.length];
            for (int i = 0; i < peer.length; i++)
                chain[i] = X509Certificate.getInstance(peer[i].getEncoded());
            return chain;
        } catch (SSLPeerUnverifiedException
                 | java.security.cert.CertificateEncodingException
                 | javax.security.cert.CertificateException e) {
            return null;
        }
    }
    
    /*
     * Hosts whose certificate name mismatch was accepted,
     * mapped to the name the certificate gave.
     */
    private static Hashtable hostnameVerified;

    static {
	hostnameVerified = new Hashtable ();
    }
    
    /**
     * Helper used to establish a tunnel through a proxy server
     */
    private void doTunnelHandshake(Socket tunnel, String host, int port)
    throws IOException
    {
        OutputStream             out = tunnel.getOutputStream();
        String             urlString;

        urlString = "CONNECT " + host + ":" + port + " HTTP/1.0\n" 
            + "User-Agent: "
            + HttpURLConnection.userAgent +
            "\r\n\r\n";
        byte[] b;
        try {    
            /*
             * We really do want ASCII7 -- the http protocol doesn't change
             * with locale.
             */
            b = urlString.getBytes("ASCII7");
        } catch (UnsupportedEncodingException ignored) {
            /* If ascii7 is not supported, use the default encoding. */
            b = urlString.getBytes();
        }
        out.write(b);
        out.flush();
        /*
         * We need to store the reply so we can create a detailed
         * error message to the user.
         */
        byte	        reply[] = new byte[200];
        int             replyLen = 0;
        int             newlinesSeen = 0;
        boolean         headerDone = false;     /* Done on first newline */

        InputStream     in = tunnel.getInputStream();

	while (newlinesSeen < 2) {
	    int i = in.read();
	    if (i < 0) {
		throw new IOException ("Unexpected EOF from proxy");
	    }
	    if (i == '\n') {
                headerDone = true;
		++newlinesSeen;
	    } else if (i != '\r') {
		newlinesSeen = 0;
                if (!headerDone && replyLen < reply.length) {
                    reply[replyLen++] = (byte) i;
                }
	    }
	}

        /*
         * We asked for HTTP/1.0 so we should get that back
         * in the reply.
         */
        String  replyStr;
        try {
            replyStr = new String(reply, 0, replyLen, "ASCII7");
        } catch (UnsupportedEncodingException ignored) {
            replyStr = new String(reply, 0, replyLen);
        }

	if (!replyStr.startsWith("HTTP/1.0 200")) {
	    throw new IOException ("Unable to tunnel through "
		+ instTunnelHost + ":" + instTunnelPort
		+ ".  Proxy returns \"" + replyStr + "\"");
	}
	/* tunneling Handshake was fine. We ignore the rest of the
	   messages the proxy sends us. */
    }
 
    public void handshakeCompleted(HandshakeCompletedEvent e)
    {
        this.session = e.getSession();
    }
}
