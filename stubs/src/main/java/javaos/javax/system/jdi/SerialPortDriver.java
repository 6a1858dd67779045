/* Stand-in for the platform's base class of serial port drivers (host platform). */
package javaos.javax.system.jdi;

import javaos.javax.system.database.Entry;

public abstract class SerialPortDriver {
	public SerialPortDriver(Entry card, Bus bus) {
	}
}
