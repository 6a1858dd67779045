/* Stand-in for the platform's allocation window of a memory request (host platform). */
package javaos.javax.system.memory;

public class MemoryConstraints {
	private final String space;

	public MemoryConstraints(String space) {
		this.space = space;
	}

	public String getSpace() {
		return space;
	}

	/** the window where new memory may be placed; the simulated ranges are fixed, so it changes nothing */
	public void setAllocAddrs(Address32 low, Address32 high) {
	}
}
