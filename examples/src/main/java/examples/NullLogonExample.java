package examples;

import ibm.javaos.logonfw.AuthenticationRequest;
import ibm.javaos.logonfw.StdRemoteAuthenticator;
import ibm.javaos.logonfw.StdRemoteRequest;

/**
 * The host's part for 009_nauth: the logon framework creates the configured authenticator
 * by its class name and logs the user named in the arguments on.
 * Usage: NullLogonExample user [password]
 */
public class NullLogonExample {
	public static void main(String[] args) throws Exception {
		StdRemoteAuthenticator auth = (StdRemoteAuthenticator)
			Class.forName("sun.javaos.logonfw.nauth.NULLAuthenticator").getDeclaredConstructor().newInstance();
		String password = args.length > 1 ? args[1] : "";
		AuthenticationRequest ar = auth.authenticate(new StdRemoteRequest(args[0], password),
			(id, data) -> System.out.println("event " + id + " " + data));
		ar.join();
	}
}
