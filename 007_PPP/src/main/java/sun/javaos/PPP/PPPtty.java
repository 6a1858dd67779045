/*
 * Serial line driver for PPP that opens a serial port, either the one named or the first
 * advertised port that opens exclusively, and takes its input and output streams. Output methods
 * write bytes straight to the port. Input goes through getNextFrame: once startPPPFraming is
 * called, bytes are read in chunks into tmpbuf and fed one at a time to byteIn, which removes
 * escapes, checks the FCS, and builds a frame in inframe. A finished frame is then handed out by
 * copyInframe. Frame state (sc_flags, sc_ilen, sc_fcs, inframe_done) and unread tmpbuf bytes carry
 * over between calls. setMRU, setRcvAsyncMap and setRejectCompression change what byteIn accepts.
 */
package sun.javaos.PPP;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javaos.javax.system.jdi.CommDeviceHandle;
import javaos.javax.system.jdi.DeviceException;
import javaos.javax.system.jdi.DeviceHandle;
import javaos.javax.system.jdi.DeviceHandleOwner;
import javaos.javax.system.jdi.DeviceOpNotSuppException;
import javaos.javax.system.jdi.Packet;
import javaos.javax.system.jdi.SerialPortHandle;
import javaos.javax.system.jdi.StreamingDeviceHandle;
import javaos.javax.system.services.ServiceAdvertisement;
import javaos.javax.system.services.ServiceException;
import javaos.javax.system.services.ServiceLoader;

import sun.javaos.CondDebug;
import sun.javaos.I18NMessages;
import sun.javaos.Util;

/**
 * PPP Tty driver
 */

class PPPtty implements ProtocolTTY {

    /* class fields */
    static final private int PPP_MRU = 1500;
    static final private int PPP_FCSLEN = 2;
    static final private int PPP_ALLSTATIONS = 0xff; //All-Station address
    static final private int PPP_UI = 0x03;	//Unnumbered Information


    private I18NMessages i18N = new I18NMessages("sun.javaos.PPP.PPPResource");

    InputStream instream;
    OutputStream outstream;
    /**
     * Holds the SC_* bits; SC_ESCAPED and SC_FLUSH stay set across byteIn calls until a later byte
     * or flag clears them.
     */
    private int sc_flags;
    
    PPP ppp; /* reference to the ppp object */
    private boolean doPPPFraming = false;
    
    
    private int sc_mru = PPP_MRU;
    /**
     * Number of bytes stored in inframe for the frame being received; a value of zero marks the
     * start of a frame.
     */
    private int sc_ilen;

    /**
     * Bit n set means control character n (below 0x20) is dropped on receive.
     */
    private int sc_rasyncmap; // receiver async character map;
    /**
     * Running FCS-16 over the bytes received since the first byte of the current frame.
     */
    private int sc_fcs;
    
    /* constants */
    private static final int PPP_GOODFCS = 0xf0b8;	/* Good FCS value */
    /**
     * Checking the FCS over the data plus its two trailing FCS bytes leaves the fixed residue
     * PPP_GOODFCS.
     */
    private static final int PPP_INITFCS = 0xffff;	/* Initial FCS value */
    
    // flag bits for sc_flags
    private static final int SC_ESCAPED = 0x01;	/* saw a PPP_ESCAPE */
    private static final int SC_FLUSH = 0x02;	/* flush input until next PPP_FLAG */
    private static final int SC_PKTLOST	= 0x04;	/* signal a packet was lost */
    private static final int SC_REJ_COMP_AC	= 0x08;	/* reject compression of address
						   and control fields */
    private int tooshort_errors;
    private int fcs_errors;
    
    
    private static final int PPP_HDRLEN = 4;	/* Maximum length of PPP header */
    private static final int PPP_FLAG = 0x7e;		/* Flag Sequence */
    private static final int PPP_ESCAPE = 0x7d;	/* Asynchronous Control Escape */
    private static final int PPP_TRANS	= 0x20;		/* Asynchronous transparency modifier */
    
    /**
     * Throws IOException when no port can be found, opened exclusively, or given streams; the port
     * is opened before its streams are requested.
     */
    PPPtty(String devname) throws IOException {
	
	String open_devname = null;
	SerialPortHandle sp = null;
	if (devname != null) {

	    boolean foundPort = false;
	    
	    try {
		Enumeration advs =
		    ServiceLoader.findAdvertisements("javaos.javax.system.jdi.SerialPort");
				
		while (advs.hasMoreElements() && (!foundPort)) {
		    ServiceAdvertisement adv = (ServiceAdvertisement) advs.nextElement();
		    // Only an exact logical-name match is used; the loop stops at the first match.
		    if (adv.getLogicalName().compareTo(devname) == 0) {
			foundPort = true;
			try {
			    DeviceHandleOwner owner =
				new DeviceHandleOwner(null, this);
			    sp = new SerialPortHandle(adv, owner);
			} catch (DeviceException dexc) {
			    CondDebug.println(2039, 2, 
					      "No port handle available for " + devname);
			    throw new IOException(getMsg("ppp.ppptty.errorMsg"));
			}
		    }
		}
	    } catch (ServiceException sexc) {
		CondDebug.println(2039, 2, 
				  "No port by the name - " + devname);
		throw new IOException(getMsg("ppp.ppptty.errorMsg"));
	    }
	    // Reached when no advertisement matched the name.
	    if (sp == null) {
		CondDebug.println(2039, 2, 
				  "No port by the name - " + devname);
		throw new IOException(getMsg("ppp.ppptty.errorMsg"));
	    }
	    try {
		sp.openExclusive();
	    } catch (DeviceException dexc) {
		CondDebug.println(2039, 2, 
				  "PPP Line Driver: " + devname + " " + dexc);
		throw new IOException(getMsg("ppp.ppptty.errorMsg"));
	    }
	    serialPort = sp;
	} else {
	    /* no device name given: try the advertised serial ports */
	    try {
		Enumeration advs =
		    ServiceLoader.findAdvertisements("javaos.javax.system.jdi.SerialPort");
		
		// Each advertised port is tried in turn until one opens; a port that fails to open is only
		// logged.
		while (advs.hasMoreElements()) {
		    ServiceAdvertisement adv = (ServiceAdvertisement) advs.nextElement();
		    try {
			DeviceHandleOwner owner =
			    new DeviceHandleOwner(null, this);
			sp = new SerialPortHandle(adv, owner);
			sp.openExclusive();
			break;
		    } catch (DeviceException dexc) {
			CondDebug.println(2039,
					  1,
					  "PPP Line Driver: " +
					  open_devname + " " + dexc);
			sp = null;
		    }
		}
		if (sp == null)
		    throw new IOException("PPP Line Driver: no port found.");
	    } catch (ServiceException sexc) {
		CondDebug.println(2039, 2, 
				  "PPPtty::" + "PPPtty()" + " - No port found");
		throw new IOException("PPP Line Driver: no port found.");
	    }
	    CondDebug.println(2039, 3, 
			      "Using port: " + open_devname + " for PPP.");
	    serialPort = sp;
	    open_devname = serialPort.getName();
	}
	
	try {
	    outstream = ((StreamingDeviceHandle)serialPort).getOutputStream();
	    instream = ((StreamingDeviceHandle)serialPort).getInputStream();
	} catch (DeviceException dexc) {
	    CondDebug.println(2039, 2, 
			      "PPPtty::" + "PPPtty()" + " - caught " + dexc);
	    // The port is already open at this point, so it is closed before the error is raised.
	    serialPort.close();
	    throw new IOException("PPP Line Driver: " +
				  "i/o streams not available.");
	    
	}
	// turn off receive framing on the underlying character device
	((CommDeviceHandle)serialPort).disableReceiveFraming();
	// The buffers are sized once: 4096 bytes per raw read, and 2048 bytes for each frame.
	tmpbuf = new byte[READ_BUFFER_SIZE];
	inframe = new byte[PPP_FRAME_SIZE];
	outframe = new byte[PPP_FRAME_SIZE];
    }

    private static final int PPP_FRAME_SIZE = 2048;
    String getMsg(String key) {
	return i18N.getLocalMessage(key);
    }

    /**
     * This method attaches the PPP object to this driver.
     * 
     * @param myPPP The PPP object to attach.
     */
    public void setPPP(PPP myPPP)
    {
	ppp = myPPP;
    }
    
	
    /**
     * This method is used to turn on PPP framing in the character device
     * driver.   This is implemented in the underlying character device
     * specifically to support this.
     */
    public void startPPPFraming() {
	doPPPFraming = true;
	((CommDeviceHandle)serialPort).enableReceiveFraming((byte)PPP_FLAG);
    }
    

    /**
     * This method is used to turn off the PPP framing in the character device
     * driver.
     */
    public void stopPPPFraming() {
	((CommDeviceHandle)serialPort).disableReceiveFraming();
	doPPPFraming = false;
    }

	
    /* read if there is a dataframe present */

    static private  final int READ_BUFFER_SIZE = 4096;
    byte[] outframe;
    private byte[] tmpbuf;
    private byte[] inframe; private int inframe_len;
    private boolean inframe_done;
    private int tmpbuf_off, tmpbuf_len;



    /**
     * Debug output at level 3, prefixed with the class name.
     */
    static void dprint(String msg) {
	CondDebug.println(2039, 3, 
			  "PPPtty: " + msg);
    }

    /*
     * byteIn: processes the incoming byte stream.
     */
    
    private void byteIn(int c)
    {
	// Once a frame is complete, further bytes are ignored until copyInframe clears inframe_done;
	// getNextFrame returns first, so those bytes stay in tmpbuf.
	if (inframe_done)
	    return;
	if (c == PPP_FLAG) {
	    // The local copy keeps this frame's length, and the field is reset so that the next byte
	    // starts a new frame.
	    int sc_ilen = this.sc_ilen;
	    this.sc_ilen = 0;
	    // A frame is accepted only when no escape or flush is pending and it is either empty (two
	    // flags in a row) or passes the FCS check.
	    if ((sc_flags & (SC_ESCAPED | SC_FLUSH)) == 0
		&& (sc_ilen <= 0 || sc_fcs == PPP_GOODFCS)) {

		// At least 6 bytes are needed: a 4-byte header plus the 2-byte FCS. An empty frame is
		// skipped without being counted.
		if (sc_ilen < PPP_HDRLEN + PPP_FCSLEN) {
		    if (sc_ilen > 0) {
			dprint("too short " + sc_ilen);
			tooshort_errors++;
			sc_flags |= SC_PKTLOST;
		    }
		    return;
		}
		// strip the FCS
		sc_ilen -= 2;
		// For example, 10 bytes received give inframe_len 8 after the FCS is removed.
		inframe_done = true; inframe_len = sc_ilen;
		sc_flags &= ~SC_PKTLOST;
	    } else {
		// If the state is clean, this is an FCS error and the flags stay as they are. Otherwise
		// the escape or flush state is cleared, so the flag resynchronises the receiver.
		sc_flags |= SC_PKTLOST; /* mark this packet as having errors */
		if ((sc_flags & (SC_ESCAPED | SC_FLUSH)) == 0) {
		    fcs_errors++;
		    dprint("bad fcs " + Util.hex(sc_fcs));
		    return;
		}
		sc_flags &= ~(SC_ESCAPED | SC_FLUSH);
	    }
	} else {
	    // While flushing, every byte up to the next flag is discarded.
	    if ((sc_flags & SC_FLUSH) != 0)
		return;
	    // The map is checked before unescaping, so an escaped control character is kept. For
	    // example, a map of 0xA0000 drops 0x11 and 0x13.
	    if (c < 0x20 && (sc_rasyncmap & (1 << c)) != 0)
		return;
	    // The byte after PPP_ESCAPE is XORed with 0x20; for example, 0x7d 0x5e becomes 0x7e.
	    if ((sc_flags & SC_ESCAPED) != 0) {
		sc_flags &= ~SC_ESCAPED;
		c ^= PPP_TRANS;
	    } else if (c == PPP_ESCAPE) {
		sc_flags |= SC_ESCAPED;
		return;
	    }
	    if (sc_ilen == 0) {	/* beginning of packet */
		sc_fcs = PPP_INITFCS;
		// A first byte other than 0xff means address and control were compressed. ff 03 is
		// inserted without updating the FCS, because those bytes were never sent. If compression
		// is being rejected, the frame is flushed instead.
		if (c != PPP_ALLSTATIONS) {
		    if ((sc_flags & SC_REJ_COMP_AC) != 0) {
			dprint("garbage received: " + Util.hex(c));
			sc_flags |= SC_FLUSH;
			return;		/* something is wrong */
		    }
		    inframe[sc_ilen++] = (byte) PPP_ALLSTATIONS;
		    inframe[sc_ilen++] = (byte) PPP_UI;
		}
	    }
	    // The second stored byte must be the UI control value 0x03.
	    if (sc_ilen == 1 && c != PPP_UI) {
		dprint("missing UI, sc_ilen - " + sc_ilen);
		sc_flags |= SC_FLUSH;
		return;
	    }
	    // An odd first protocol byte means the protocol field was compressed, so a zero high byte
	    // is inserted; for example, 0x21 is stored as 00 21.
	    if (sc_ilen == 2 && (c & 1) == 1) {
		inframe[sc_ilen++] = 0;	/* make even */
	    }
	    // The low protocol byte must be odd, so an even value here flushes the frame.
	    if (sc_ilen == 3 && (c & 1) == 0) {
		dprint("bad protocol " + Util.hex(c) + ", ilen " + (sc_ilen));
		sc_flags |= SC_FLUSH;
		return;
	    }
	    // The cap is MRU plus header plus FCS; with the default MRU that is 1500+4+2 = 1506 bytes.
	    if (sc_ilen > sc_mru + PPP_HDRLEN + PPP_FCSLEN) {
		dprint("packet too big");
		sc_flags |= SC_FLUSH;
		return;
	    }
	    inframe[sc_ilen++] = (byte) c;
	    // Table-driven FCS-16 update using PPP.fcstab, one input byte at a time.
	    sc_fcs = (((sc_fcs >> 8) & 0xffff) ^ PPP.fcstab[(sc_fcs ^ c) & 0xff]) & 0xffff;
	}
    }
    
    public void setRejectCompression(boolean doRejectCompression) {
	if (doRejectCompression)
	    sc_flags |= SC_REJ_COMP_AC;
	else
	    sc_flags &= ~SC_REJ_COMP_AC;
    }
    
    public void setMRU(int myMRU) {
	sc_mru = myMRU;
    }
    
    public void setRcvAsyncMap(int myAsyncMap) {
	sc_rasyncmap = myAsyncMap;
    }
    
    /**
     * Writes characters one at a time and returns how many were passed before the first exception,
     * or the full length.
     */
    public int output(String s) {
	int i = 0;
	for (i = 0; i < s.length(); i++)
	    try {
		output(s.charAt(i));
	    } catch (Exception e) {
		dprint("Caught " + e + " in output");
		return (i);
	    }
	return (s.length());
    }
    
    /**
     * Stages the packet's bytes in outframe and reports p.length() whether or not the write
     * succeeded.
     */
    public int output(Packet p) {
	p.getBytes(0, outframe, 0, p.length());
	try {
	    outstream.write(outframe, 0 , p.length());
	} catch (Exception e) {
	    dprint("Caught " + e + " in output");
	}
	return (p.length());
    }
    
    
    /**
     * Returns 0 on success and -1 if the write throws IOException.
     */
    public int output(byte [] b, int start, int length) {
	
	try {
	    outstream.write(b, start, length);
	} catch (IOException e) {
	    CondDebug.println(2039, 2, 
			      e + " while writing to PPP port");
	    return -1;
	}
	return 0;
    }
    
    
    public int output(char c) {
	try {
	    outstream.write(c);
	} catch (IOException e) {
	    CondDebug.println(2039, 2, 
			      e + " while writing to PPP port");
	    return -1;
	}
	return 0;
    }
    
    
    public void assertDTR(boolean onOff) {
	try {
	    serialPort.setDTR(onOff);
	} catch (DeviceException dexc) {
	    CondDebug.println(2039, 2, 
			      "PPP Line Driver: no permission");
	}
    }
    
    
    public void assertRTS(boolean onOff) {
	try {
 	    serialPort.setRTS(onOff);
	} catch (DeviceException dexc) {
	    CondDebug.println(2039, 2, 
			      "PPP Line Driver: no permission");
	}
    }
    
    /**
     * If the carrier query throws, it reports carrier present.
     */
    public boolean testCarrierDetect() {
	boolean carrierDetected = true;
	
	try {
	    carrierDetected = serialPort.isCD();
	} catch (DeviceException dexc) {
	    CondDebug.println(2039, 2, 
			      "PPP Line Driver: no permission");
	}
	return carrierDetected;
    }
    
    public void init(int speed, int bsize, boolean stopBit) {
	
    }
    
    public void prologue() {
    }
    
    /*
     * copyInframe - copy processed inframe to buffer.
     *
     * returns length copied, may truncate
     */

    private int copyInframe(byte [] b, int offset, int length) {
	// A frame longer than the caller's buffer is cut to length; the rest is dropped, because the
	// frame state is cleared anyway.
	int copyLen = (inframe_len > length) ? length : inframe_len;
	System.arraycopy(inframe, 0, b, offset, copyLen);
	inframe_len = 0; inframe_done = false;
	return copyLen;
    }

    
    /**
     * Returns the number of bytes copied. A return of 0 means no complete frame arrived, the read
     * timed out, or an error occurred. A partial frame is kept in inframe for the next call.
     */
    public synchronized int getNextFrame(byte [] b, int offset, int length, int timeout) {
	int bytesRead = 0;

	if (doPPPFraming) {
	    // A frame completed by an earlier call is returned before any new read.
	    if (inframe_done) {
		return copyInframe(b, offset, length);
	    }

	    CommDeviceHandle cps = (CommDeviceHandle)serialPort;
	    int ret; // return value placeholder
	    boolean refilled = false;

	    // The timeout is applied to the reads made during this call.
	    cps.enableReceiveTimeout(timeout);

	    while (true) {
		if (tmpbuf_len <= 0) {
		    // the buffer is refilled at most once per call
		    if (refilled) {
			// After one refill has been used up without finishing a frame, the call gives up and
			// the partial state carries over.
			return 0;
		    }
		    refilled = true;
		    tmpbuf_off = 0;
		    tmpbuf_len = 0;
		    try {
			// A result of zero or less, such as a timeout, ends the call with 0.
			if ((ret = instream.read(tmpbuf, 0, tmpbuf.length)) <= 0) {
			    return 0;
			}
			tmpbuf_len = ret;
		    } catch (Exception e) {
			// After an exception tmpbuf_len is still 0, so the next loop pass returns 0.
			CondDebug.println(2039, 2,
					  e + " while reading from " + serialPort);
		    }
		    continue;
		}
		// The byte is masked so that values 0x80 to 0xff reach byteIn as positive ints.
		int cc = 255&tmpbuf[tmpbuf_off];
		byteIn(cc);
		tmpbuf_off++; tmpbuf_len--;
		if (inframe_done) {
		    return copyInframe(b, offset, length);
		}
	    }
	} else {
	    // Without framing, raw bytes are passed straight through; an IOException falls through and
	    // returns 0.
	    try {
		((CommDeviceHandle)serialPort).enableReceiveTimeout(timeout);
		bytesRead = instream.read(b, offset, length);
		return bytesRead;
	    } catch (IOException ioexc) {
		dprint("Caught " + ioexc + " @getNextFrame()");
	    }
	}
	return 0;
    }
    
    
    public void setCommDeviceParams(int baudRate, int parity,
				    int dataBits, int stopBits) {
	try {
	    serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);
	} catch (DeviceOpNotSuppException exc) {
	    CondDebug.println(2039, 2, 
			      "Caught " + exc + " setting up PPP port");
	} catch (DeviceException exc) {
	    CondDebug.println(2039, 2, 
			      "Caught " + exc + " setting up PPP port");
	}
    }
    
    
    public void flushOutput() {
	try {
	    outstream.flush();
	} catch (IOException ioexc) {
	    dprint(ioexc + " while flushing output");
	}
    }
    
	
    /**
     * Set only by the constructor; every device call in this class goes through it.
     */
    SerialPortHandle serialPort;

}
