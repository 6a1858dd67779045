/* Stand-in for the platform's base type of device handles (host platform). */
package javaos.javax.system.jdi;

public abstract class DeviceHandle {
}
