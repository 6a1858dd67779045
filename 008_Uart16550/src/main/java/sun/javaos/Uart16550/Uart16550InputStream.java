/*
 * Reads bytes from the UART. Each read holds the UART's read monitor, asks the UART to fetch data
 * into a shared transfer buffer within the receive timeout, and copies the result out before
 * releasing the monitor. Holding the monitor keeps another read from overwriting the buffer first.
 */
package sun.javaos.Uart16550;

import java.io.IOException;
import java.io.InputStream;

class  Uart16550InputStream extends InputStream {

    //--------------------------------------------------------------------
    Uart16550 uart;

    //--------------------------------------------------------------------
    Uart16550InputStream(Uart16550 uart)
    {
	this.uart = uart;
    }

    //--------------------------------------------------------------------
    public int read() throws IOException
    {
	int status;

	uart.serialReadMonitorEnter();
	status = uart.serialGetData(1, uart.rcvTimeout);
	// A status of 0 is reported as end of stream (-1), and any status other than 0 or 1 becomes an
	// IOException; every branch leaves the monitor first.
	switch (status) {
	    case 0 : 
		uart.serialReadMonitorExit();
		return -1;
	    case 1 :
		// Masking keeps a received 0xFF byte from reading as -1; the transfer buffer is read
		// before another read may fill it.
		int c = uart.xfermem.getByte(0) & 0xFF;
		uart.serialReadMonitorExit();
		return c;
	    default : 
		uart.serialReadMonitorExit();
		throw new IOException("Input Error");
	}
    }

    //--------------------------------------------------------------------
    public int read(byte[] b) throws IOException
    {
	return read(b, 0, b.length);
    }

    //--------------------------------------------------------------------
    public int read(byte[] b, int off, int len) throws IOException
    {
	int status;
	int toDo;

	uart.serialReadMonitorEnter();
	
	// a single read transfers at most 1536 bytes
	if (len > Uart16550.XFERBUF_SIZE) {
	    toDo = Uart16550.XFERBUF_SIZE;
	} else {
	    toDo = len;
	}
	status = uart.serialGetData(toDo, uart.rcvTimeout);

	// A zero or negative status is returned as is, with nothing copied. For example, a len of 4000
	// is cut to XFERBUF_SIZE before the fetch.
	if (status > 0 ) {
	    uart.xfermem.getBytes(0, b, off, status);
	}
	uart.serialReadMonitorExit();
	return status;
    }

    //--------------------------------------------------------------------
    public int available() throws IOException
    {
	return uart.serialInbufAvailable();
    }
}
