/* Stand-in for the platform's 32-bit address or size (host platform). */
package javaos.javax.system.memory;

public class Address32 {
	private final int value;
	private final int width;

	public Address32(int value, int widthBits) {
		this.value = value;
		this.width = widthBits;
	}

	public int intValue() {
		return value;
	}

	public String toString() {
		return "0x" + Integer.toHexString(value) + "/" + width;
	}
}
