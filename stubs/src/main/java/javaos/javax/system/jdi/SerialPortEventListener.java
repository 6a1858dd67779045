/* Stand-in for the platform's serial port event receiver (host platform). */
package javaos.javax.system.jdi;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
	void serialPortEvent(SerialPortEvent ev);
}
