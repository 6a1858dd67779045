package sunw.hotjava.protocol.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Open a https input stream given a URL.
 *
 * @see java.net.URL
 * @see sun.net.www.URLConnection
 */

public class Handler extends sun.net.www.protocol.http.Handler {
    /**
     * Opens a connection to the object referred to by the URL.
     */

    protected URLConnection openConnection(URL u) throws IOException {
        return new HttpsURLConnection(u, this);
    }
}
