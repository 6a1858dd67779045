/* Stand-in for the platform's invalid address failure (host platform). */
package javaos.javax.system.memory;

public class InvalidAddressException extends Exception {
	public InvalidAddressException(String s) {
		super(s);
	}
}
