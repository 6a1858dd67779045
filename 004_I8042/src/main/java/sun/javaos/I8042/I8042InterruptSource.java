/*
 * Binds one I8042 device entry to an interrupt level and forwards each interrupt at that level to
 * the entry.
 */
package sun.javaos.I8042;

import javaos.javax.system.interrupts.DeviceInterruptSource;
import javaos.javax.system.interrupts.InterruptPacket;

public class I8042InterruptSource extends DeviceInterruptSource {
private I8042 devEntry;
    public I8042InterruptSource(String name,I8042 devEntry) {
        super(name);
        this.devEntry = devEntry;
		setInterruptLevel(devEntry.getIntrptLevel());
    }

    public I8042InterruptSource(String name,I8042 devEntry,int intrptLevel)
	{
		super(name);
		this.devEntry = devEntry;
		setInterruptLevel(intrptLevel);
	}

	public boolean handleThirdOrderInterrupt(InterruptPacket aip) {
	devEntry.interruptHandler(aip);
	// Reports every packet as handled, whatever interruptHandler did with it.
	return true;
    }	
}
