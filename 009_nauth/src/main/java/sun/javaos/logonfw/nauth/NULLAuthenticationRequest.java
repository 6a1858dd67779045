/*
 * Logon request that stores a StdRemoteRequest and, when authenticated, logs that request's user
 * to standard error and sends a LOGON_SUCCEEDED event for it.
 */
package sun.javaos.logonfw.nauth;

import ibm.javaos.logonfw.StdRemoteRequest;

class NULLAuthenticationRequest extends ibm.javaos.logonfw.AuthenticationRequest {

  StdRemoteRequest request;

  protected void internalSetRequest(ibm.javaos.logonfw.Request request) {
    // The cast fails unless given a StdRemoteRequest, and internalAuthenticate needs this field
    // set first.
    this.request = (StdRemoteRequest)request;
  }

  protected ibm.javaos.logonfw.Request internalGetRequest() {
    return request;
  }

  // Accepts any user; the password is read but never checked.
  protected void internalAuthenticate() {
    String user = request.getUser();
    request.getPassword();

    System.err.println("User login successful. User: " + user);
      
    sendEvent(LOGON_SUCCEEDED, user);
  }

  protected void internalCancel() {
    worker.interrupt();
  }

}
