/* Stand-in for the platform's byte-output device type (host platform). */
package javaos.javax.system.jdi;

import javaos.javax.system.services.ServiceInstance;

public interface CharacterDevice extends ServiceInstance {
	void output(char c) throws InterruptedException;
}
