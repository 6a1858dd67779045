/*
 * Connects the UART to the system's interrupt framework: it registers at the UART's interrupt
 * level and hands each third-order interrupt to the UART's handler.
 */
package sun.javaos.Uart16550;

import javaos.javax.system.interrupts.DeviceInterruptSource;
import javaos.javax.system.interrupts.InterruptPacket;

//====================================================================
public class Uart16550InterruptSource extends DeviceInterruptSource
{
    private Uart16550 devEntry;

    //--------------------------------------------------------------------
    public Uart16550InterruptSource(String name, Uart16550 devEntry)
    {
        super(name);
	this.devEntry = devEntry;
	// The level is read once here, so it must be set on the UART before this source is built.
	setInterruptLevel(this.devEntry.getIntrptLevel());
    }

    //--------------------------------------------------------------------
    public boolean handleThirdOrderInterrupt(InterruptPacket packet)
    {
	// process events at the third level
	//
	devEntry.interruptHandler();
	return true;
    }

}
