/* Stand-in for the platform's serial port event (host platform); types numbered as in the Java Communications API. */
package javaos.javax.system.jdi;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
	public static final int DATA_AVAILABLE = 1, OUTPUT_BUFFER_EMPTY = 2, CTS = 3, DSR = 4, RI = 5, CD = 6, OE = 7,
		PE = 8, FE = 9, BI = 10;

	private final int type;
	private final boolean oldValue, newValue;

	public SerialPortEvent(Object source, int type, boolean oldValue, boolean newValue) {
		super(source);
		this.type = type;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public int getEventType() {
		return type;
	}

	public boolean getOldValue() {
		return oldValue;
	}

	public boolean getNewValue() {
		return newValue;
	}
}
