/*
 * Supplies NULLAuthenticationRequest objects, which report a successful logon for any supplied
 * user.
 */
package sun.javaos.logonfw.nauth;

import ibm.javaos.logonfw.AuthenticationRequest;

public class NULLAuthenticator extends ibm.javaos.logonfw.StdRemoteAuthenticator {

  protected AuthenticationRequest getAuthenticationRequest() {
    return new NULLAuthenticationRequest();
  }

}
