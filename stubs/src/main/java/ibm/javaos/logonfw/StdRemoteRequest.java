/* Stand-in for the logon framework's user name and password request (host platform). */
package ibm.javaos.logonfw;

public class StdRemoteRequest extends Request {
	private final String user;
	private final String password;

	public StdRemoteRequest(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
