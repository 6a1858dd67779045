/* Stand-in for the platform's handle of a device with byte streams (host platform). */
package javaos.javax.system.jdi;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamingDeviceHandle extends DeviceHandle {
	public abstract InputStream getInputStream() throws DeviceException;

	public abstract OutputStream getOutputStream() throws DeviceException;
}
