/*
 * Stand-in for the logon framework's authenticator base (host platform). For each logon it
 * asks the authenticator for a fresh request, hands it the user and password, and starts it.
 */
package ibm.javaos.logonfw;

public abstract class StdRemoteAuthenticator {
	protected abstract AuthenticationRequest getAuthenticationRequest();

	public AuthenticationRequest authenticate(StdRemoteRequest request, AuthenticationListener listener) {
		AuthenticationRequest ar = getAuthenticationRequest();
		ar.addListener(listener);
		ar.setRequest(request);
		ar.start();
		return ar;
	}
}
