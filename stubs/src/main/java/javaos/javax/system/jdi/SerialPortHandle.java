/*
 * Stand-in for the platform's client handle on an advertised serial port (host platform). It
 * gets the port's driver instance through the service loader and forwards to it.
 */
package javaos.javax.system.jdi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javaos.javax.system.services.ServiceAdvertisement;
import javaos.javax.system.services.ServiceException;
import javaos.javax.system.services.ServiceLoader;

public class SerialPortHandle extends CommDeviceHandle {
	private final ServiceAdvertisement adv;
	private final DeviceHandleOwner owner;
	private SerialPortInterface port;

	public SerialPortHandle(ServiceAdvertisement adv, DeviceHandleOwner owner) throws DeviceException {
		this.adv = adv;
		this.owner = owner;
	}

	public void openExclusive() throws DeviceException {
		try {
			port = (SerialPortInterface) ServiceLoader.getInstance(adv, null);
		} catch (ServiceException e) {
			throw new DeviceException(adv.getLogicalName() + ": " + e.getMessage());
		}
		port.openDriver();
	}

	public void close() {
		port.closePort();
	}

	private SerialPortInterface port() throws DeviceException {
		if (port == null) throw new DeviceException(adv.getLogicalName() + " is not open");
		return port;
	}

	public String getName() {
		return adv.getLogicalName();
	}

	public InputStream getInputStream() throws DeviceException {
		try {
			return port().getInputStream();
		} catch (IOException e) {
			throw new DeviceException(e.toString());
		}
	}

	public OutputStream getOutputStream() throws DeviceException {
		try {
			return port().getOutputStream();
		} catch (IOException e) {
			throw new DeviceException(e.toString());
		}
	}

	public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) throws DeviceException {
		port().setSerialPortParams(baud, dataBits, stopBits, parity);
	}

	public void setDTR(boolean on) throws DeviceException {
		port().setDTR(on);
	}

	public void setRTS(boolean on) throws DeviceException {
		port().setRTS(on);
	}

	public boolean isCD() throws DeviceException {
		return port().isCD();
	}

	public void enableReceiveTimeout(int ms) {
		port.enableReceiveTimeout(ms);
	}

	public void enableReceiveFraming(int flag) {
		port.enableReceiveFraming(flag);
	}

	public void disableReceiveFraming() {
		port.disableReceiveFraming();
	}

	public String toString() {
		return "SerialPortHandle " + getName() + " of " + owner;
	}
}
