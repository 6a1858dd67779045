/* Stand-in for the driver side of a serial port (host platform), as the serial port handle calls it. */
package javaos.javax.system.jdi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SerialPortInterface {
	String getName();

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) throws DeviceOpNotSuppException;

	void setDTR(boolean on);

	void setRTS(boolean on);

	boolean isCD();

	void enableReceiveFraming(int flag);

	void disableReceiveFraming();

	void enableReceiveTimeout(int ms);

	void openDriver() throws DeviceException;

	void closePort();
}
