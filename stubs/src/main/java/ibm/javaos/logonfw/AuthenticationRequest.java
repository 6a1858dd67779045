/*
 * Stand-in for the logon framework's logon attempt (host platform). The framework hands the
 * request in, runs internalAuthenticate() on the worker thread, and passes what the
 * authenticator sends to its listeners.
 */
package ibm.javaos.logonfw;

import java.util.Vector;

public abstract class AuthenticationRequest {
	/** event id: the logon succeeded, the data is the user name */
	public static final int LOGON_SUCCEEDED = 100002;

	protected Thread worker = new Thread(this::internalAuthenticate, "AuthenticationWorker");
	private final Vector listeners = new Vector();

	public void addListener(AuthenticationListener l) {
		listeners.addElement(l);
	}

	public void setRequest(Request r) {
		internalSetRequest(r);
	}

	public void start() {
		worker.start();
	}

	public void cancel() {
		internalCancel();
	}

	public void join() throws InterruptedException {
		worker.join();
	}

	protected void sendEvent(int id, Object data) {
		for (int i = 0; i < listeners.size(); i++)
			((AuthenticationListener) listeners.elementAt(i)).authenticationEvent(id, data);
	}

	protected abstract void internalSetRequest(Request r);

	protected abstract Request internalGetRequest();

	protected abstract void internalAuthenticate();

	protected abstract void internalCancel();
}
