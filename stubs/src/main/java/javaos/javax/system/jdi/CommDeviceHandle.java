/* Stand-in for the platform's handle of a communication device (host platform). */
package javaos.javax.system.jdi;

public abstract class CommDeviceHandle extends StreamingDeviceHandle {
	public abstract void enableReceiveTimeout(int ms);

	public abstract void enableReceiveFraming(int flag);

	public abstract void disableReceiveFraming();
}
