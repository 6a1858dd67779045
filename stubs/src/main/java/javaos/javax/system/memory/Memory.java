/* Stand-in for the platform's type of a memory or register range (host platform). */
package javaos.javax.system.memory;

public interface Memory {
	Address32 getMemBaseAddr();
}
