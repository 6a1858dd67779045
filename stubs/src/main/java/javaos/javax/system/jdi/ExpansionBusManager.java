/* Stand-in for the platform's bus manager of one device node (host platform). */
package javaos.javax.system.jdi;

import javaos.javax.system.database.Entry;

public interface ExpansionBusManager extends ExpansionBus {
	Entry getDeviceEntry();
}
