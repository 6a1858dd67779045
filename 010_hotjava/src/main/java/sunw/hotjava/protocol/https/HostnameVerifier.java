package sunw.hotjava.protocol.https;

/**
 * Decides whether a connection may proceed when the hostname
 * in the server certificate differs from the one in the URL.
 */

public interface HostnameVerifier
{
    /**
     * Verify that the hostname is ok, based on the server
     * certificate information.
     */
    public boolean verify(String hostname, String cert_hostname);

}
