package sunw.hotjava.protocol.https;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.security.cert.X509Certificate;

import sun.net.www.http.HttpClient;
import sun.net.www.protocol.http.HttpURLConnection;

import sunw.hotjava.bean.CookieJarInterface;
import sunw.hotjava.misc.GlobalRegistry;

/**
 * A specialized subclass of sun.net.www.protocol.http.HttpUrlConnection
 * to provide support for Secure Sockets for HTTP (over SSL).
 */
public class HttpsURLConnection extends HttpURLConnection {
    private static CookieJarInterface cookiesObj;

    static {
        cookiesObj = GlobalRegistry.getCookiesManager();
    }

    // Store the user-set hostnameVerifier
    static sunw.hotjava.protocol.https.HostnameVerifier hostnameVerifier = null;

    /**
     * Sets the hostname verifier passed on to new HTTPS clients.
     */
    public static void setHostnameVerifier(Object hv) {
        hostnameVerifier = (HostnameVerifier) hv;
    }

    protected HttpClient getNewClient(URL u) throws IOException {
        return new HttpsClient(u);
    }

    /* No one should be using HTTP proxying for HTTPS */
    protected HttpClient getProxiedClient(URL url, String proxyHost,
                                          int proxyPort)
	throws IOException {
	throw new IOException("HTTPS proxying not supported");
    }

    /**
     * Checks that the SSL provider is present and installs
     * the hostname verifier.
     */
    HttpsURLConnection(URL u, Handler handler)
        throws IOException, MalformedURLException {
        super(u, handler);
        /*
         * Try loading the SunJSafe module, which is required
         * by HttpsClient().
         */
        try {
            Class.forName("sun.security.jsafe.Provider");
            HttpsClient.setHostnameVerifier(hostnameVerifier);
        } catch (ClassNotFoundException cnfe) {
            throw new MalformedURLException(u.toString());
        }
    }

    /**
     * Opens the connection to the HTTPS server specified in the URL
     * and applies any relevant cookies to the request.
     */
    public void connect() throws IOException {
        if (connected)
            return;
        if ("https".equals(url.getProtocol())) {
            http = HttpsClient.New(url);
            if (cookiesObj != null) {
                setRequestProperty("User-Agent",
                                   System.getProperty("http.agent",
                                                      "hotjava"));
                cookiesObj.applyRelevantCookies(url, this);
            }
            connected = true;
        } else {
            super.connect();
        }
    }

    /**
     * Gets the cipher suite in use on this connection.
     */
    public String getCipherSuite() {
        return ((HttpsClient)http).getCipherSuite();
    }

    /**
     * Gets the server's certificate chain in use on this connection.
     */
    public X509Certificate[] getServerCertificateChain() {
        return ((HttpsClient)http).getServerCertificateChain();
    }

    private boolean inputGiven = false;
    /**
     * Get the input stream for this URLConnection.
     * Records any cookies associated with this connection.
     */
    public InputStream getInputStream() throws IOException {
        InputStream r = super.getInputStream();
        synchronized(this) {
            if (!inputGiven) { // record any cookies (if it's the first time)
                inputGiven = true;
                if (cookiesObj != null) {
                    cookiesObj.recordAnyCookies(this);
                }
            }
        }
        return r;
    }
}
