/* Stand-in for the platform's input device as the input event manager sees it (host platform). */
package javaos.javax.system.jdi;

public interface InputEventDevice {
	String getName();

	void registerCallback(InputDataHandler handler);

	void giveInputEventDeviceTime(Object eventDevice);
}
