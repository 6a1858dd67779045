/* Stand-in for the platform's memory allocation failure (host platform). */
package javaos.javax.system.memory;

public class AllocationException extends Exception {
	public AllocationException(String s) {
		super(s);
	}
}
