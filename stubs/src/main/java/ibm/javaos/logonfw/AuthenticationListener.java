/* Stand-in for the logon framework's receiver of authentication events (host platform). */
package ibm.javaos.logonfw;

public interface AuthenticationListener {
	void authenticationEvent(int id, Object data);
}
