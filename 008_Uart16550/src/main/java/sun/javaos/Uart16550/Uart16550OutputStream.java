package sun.javaos.Uart16550;

import java.io.IOException;
import java.io.OutputStream;

class  Uart16550OutputStream extends OutputStream {

    //--------------------------------------------------------------------
    Uart16550 uart;
    private byte [] tbuf; // used to support write(int)

    //--------------------------------------------------------------------
    Uart16550OutputStream(Uart16550 uart)
    {
	this.uart = uart;
	tbuf = new byte[1];
    }

    //--------------------------------------------------------------------
    public synchronized void write(int b) throws IOException
    {
	// The one-byte buffer is shared, so this relies on the method being synchronized.
	tbuf[0] = (byte)b;
	iwrite(tbuf, 0, 1);
    }

    //--------------------------------------------------------------------
    public synchronized void write(byte[] b) throws IOException
    {
	iwrite(b, 0, b.length);
    }

    //--------------------------------------------------------------------
    public synchronized void write(byte[] b, int off, int len) throws IOException
    {
	iwrite(b, off, len);
    }

    //--------------------------------------------------------------------
    private void iwrite(byte[] b, int off, int len) throws IOException
    {
	int offset = 0;
	int length = len;
	int bufSpace;
	int chunk;
      
	while (length > 0) {
	    bufSpace = uart.serialOutbufAvailable();
	    if (bufSpace <= 0) {
		// With no room, turn on output-empty notification, wait for a notification, then restore
		// the setting as it was before.
		boolean notifyEmptyBefore = uart.notifyEmptyState;
		uart.notifyOnOutputEmpty(true);
		uart.sNotificationMonitorEnter();
		// the buffer may have emptied before the monitor was entered
		if (uart.serialOutbufAvailable() <= 0)
		    uart.sNotificationMonitorWait();
		uart.sNotificationMonitorExit();
		uart.notifyOnOutputEmpty(notifyEmptyBefore);
	    }
	    // Writing 10 bytes with 4 free sends 4, then the other 6 from off + 4 later.
	    chunk = (length > bufSpace ? bufSpace : length);
	    uart.serialOutputArray(b, off + offset, chunk);
	    length -= chunk;
	    offset += chunk;
	}    

	// set transmitter state to non empty if nonzero data is written;
	if (len != 0) {
          uart.stateEmpty = false;
	}
    }

    //--------------------------------------------------------------------
    public synchronized void flush() throws IOException
    {
	uart.serialFlushOutput();
    }

    public void close() throws IOException
    {
	// Closing only flushes; nothing else is released.
	flush();
    }
}
