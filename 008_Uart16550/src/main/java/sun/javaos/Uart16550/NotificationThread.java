/*
 * Runs a loop that waits on the UART's notification monitor and, after each wake, calls the UART's
 * notification routine until the line status register reads zero. The loop lasts while the UART
 * has an event listener.
 */
package sun.javaos.Uart16550;

import javaos.javax.system.jdi.SystemThread;

class NotificationThread extends SystemThread
{

    //--------------------------------------------------------------------
    Uart16550 uart;

    //--------------------------------------------------------------------
    NotificationThread(String name, Uart16550 uart)
    {
	super(name, 10);
	this.uart = uart;
    }

    //--------------------------------------------------------------------
    public void run()
    {
	uart.sNotificationMonitorEnter();
	while (uart.eventListener != null) {
	    uart.sNotificationMonitorWait();

	    try {
		// keep notifying until the line status register reads zero
		//
		uart.lsr = uart.getLSR();
		// Notification runs once per wake even when the first status read is zero.
		uart.doNotification();
		uart.lsr = uart.getLSR();

		while (uart.lsr != 0) {
		    uart.doNotification();
		    uart.lsr = uart.getLSR();
		}

	    } catch (Throwable e) {
		System.err.println("Uart16550 Notification Thread Abnormal End, Uart=" + uart);
		System.err.println("Uart16550 Notification Thread Abnormal End, Exception=" + e);
		// Clearing the listener ends the outer loop, so one failure stops all later notifications.
		uart.eventListener = null;
	    }
	}

	uart.sNotificationMonitorExit();

	uart.notificationThread = null;
    }
}
