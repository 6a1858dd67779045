/* Stand-in for the platform's display interface, as the graphics layer uses it (host platform). */
package javaos.javax.system.jdi;

import javaos.javax.system.memory.AccessibleMemory;

public interface FrameBuffer {
	void init(int depth, int resolution);

	VideoMode[] getVideoModes();

	VideoMode getVideoMode();

	void setVideoMode(VideoMode mode);

	AccessibleMemory getBufferAccess();

	void setPowerMode(boolean isActive, boolean doSuspend);

	void disablePowerSaver(boolean disable);

	boolean powerSaverDisabled();

	int getDpi(VideoMode mode);

	String getName();

	String[] getDeviceActions();

	DeviceHandle[] getOpenDeviceHandles();

	DeviceHandle getCurrentOwner();

	void openDriver() throws DeviceException;

	void closeDriver() throws DeviceException;
}
