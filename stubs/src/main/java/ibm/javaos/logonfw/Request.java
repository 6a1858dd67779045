/* Stand-in for the logon framework's base type of logon requests (host platform). */
package ibm.javaos.logonfw;

public abstract class Request {
}
