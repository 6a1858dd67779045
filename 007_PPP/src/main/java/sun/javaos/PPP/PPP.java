package sun.javaos.PPP;

import java.io.PrintStream;
import java.net.URL;

import javaos.javax.system.jdi.BootConfiguration;
import javaos.javax.system.jdi.NetworkDriver;
import javaos.javax.system.jdi.Packet;

import sun.javaos.CondDebug;
import sun.javaos.Util;
import sun.javaos.net.IP;
import sun.javaos.net.Igmp;
import sun.javaos.net.ProtocolStack;

public class PPP implements NetworkDriver {

    PPPDialer		dialer;		// Object which initiated the call
    ProtocolTTY		tty;		// The device talking to the network
    PPPLcp		lcp;		// Our link-control protocol object
    PPPIpcp		ipcp;		// Our ip-control protocol object
    PPPAuth		auth;		// Auth. proto. selector.
    PPPOptions		options;
    PPPUpap		upap;
    PPPChap		chap;
    PPPConfig		config;
    PPPDebug		pppdbg;		// non-null if debugging output

    private int		localAddress;
    private int		remoteAddress;

    // Basic PPP related definitions
    public static final int PPP_HDRLEN = 4;
    public static final int PPP_MRU = 1500;
    public static final int PPP_FCSLEN = 2;
    public static final int PPP_GOODFCS = 0xf0b8;
    public static final int PPP_INITFCS = 0xffff;
    public static final int PPP_ALLSTATIONS = 0xff;
    public static final int PPP_UI = 0x03;
    public static final int PPP_FLAG = 0x7e;
    public static final int PPP_ESCAPE = 0x7d;
    public static final int PPP_TRANS = 0x20;
    public static final int PPP_IP = 0x21;
    public static final int PPP_VJC_COMP	= 0x2d;
    public static final int PPP_VJC_UNCOMP	= 0x2f;
    public static final int PPP_COMP	= 0xfd;
    public static final int PPP_IPCP = 0x8021;
    public static final int PPP_CCP = 0x80fd;
    public static final int PPP_LCP = 0xC021;
    public static final int PPP_PAP = 0xC023;
    public static final int PPP_LQR = 0xC025;
    public static final int PPP_CHAP = 0xC223;
    // End of basic PPP definitions

    public long lastPktTime;

    // In a single threaded environment only one output buffer is required
    private byte outbuf[];	// Output data is converted to PPP packets

    /**
     * The default escapes 0x00-0x1f (word 0 all set), plus 0x7d and 0x7e (word 3, bits 29 and 30).
     * Output looks up words 0-7, one bit per byte value.
     */
    private int sc_asyncmap[] = { 0xFFFFFFFF, 0, 0, 0x60000000, 0, 0, 0, 0 };	// Used to expand packets
							// a default, and to expand ACCM later
    private int if_mtu = 1500;
    private boolean compAC = false;
    private boolean compProtocol = false;

    // ppp_ip_hdr contains the four header bytes used in 
    // all uncompressed IP packets.
    private static final byte ppp_ip_hdr[] = {
        (byte) 0xff, (byte) 0x03, (byte) 0x0, (byte)0x21
    };

    // Initialize the 256 entry, 16 bit, fcs lookup table. Table is used by
    // all input/output processes.
    public static final int fcstab[] = {
	0x0000, 0x1189, 0x2312, 0x329b, 0x4624, 0x57ad, 0x6536, 0x74bf,
	0x8c48, 0x9dc1, 0xaf5a, 0xbed3, 0xca6c, 0xdbe5, 0xe97e, 0xf8f7,
	0x1081, 0x0108, 0x3393, 0x221a, 0x56a5, 0x472c, 0x75b7, 0x643e,
	0x9cc9, 0x8d40, 0xbfdb, 0xae52, 0xdaed, 0xcb64, 0xf9ff, 0xe876,
	0x2102, 0x308b, 0x0210, 0x1399, 0x6726, 0x76af, 0x4434, 0x55bd,
	0xad4a, 0xbcc3, 0x8e58, 0x9fd1, 0xeb6e, 0xfae7, 0xc87c, 0xd9f5,
	0x3183, 0x200a, 0x1291, 0x0318, 0x77a7, 0x662e, 0x54b5, 0x453c,
	0xbdcb, 0xac42, 0x9ed9, 0x8f50, 0xfbef, 0xea66, 0xd8fd, 0xc974,
	0x4204, 0x538d, 0x6116, 0x709f, 0x0420, 0x15a9, 0x2732, 0x36bb,
	0xce4c, 0xdfc5, 0xed5e, 0xfcd7, 0x8868, 0x99e1, 0xab7a, 0xbaf3,
	0x5285, 0x430c, 0x7197, 0x601e, 0x14a1, 0x0528, 0x37b3, 0x263a,
	0xdecd, 0xcf44, 0xfddf, 0xec56, 0x98e9, 0x8960, 0xbbfb, 0xaa72,
	0x6306, 0x728f, 0x4014, 0x519d, 0x2522, 0x34ab, 0x0630, 0x17b9,
	0xef4e, 0xfec7, 0xcc5c, 0xddd5, 0xa96a, 0xb8e3, 0x8a78, 0x9bf1,
	0x7387, 0x620e, 0x5095, 0x411c, 0x35a3, 0x242a, 0x16b1, 0x0738,
	0xffcf, 0xee46, 0xdcdd, 0xcd54, 0xb9eb, 0xa862, 0x9af9, 0x8b70,
	0x8408, 0x9581, 0xa71a, 0xb693, 0xc22c, 0xd3a5, 0xe13e, 0xf0b7,
	0x0840, 0x19c9, 0x2b52, 0x3adb, 0x4e64, 0x5fed, 0x6d76, 0x7cff,
	0x9489, 0x8500, 0xb79b, 0xa612, 0xd2ad, 0xc324, 0xf1bf, 0xe036,
	0x18c1, 0x0948, 0x3bd3, 0x2a5a, 0x5ee5, 0x4f6c, 0x7df7, 0x6c7e,
	0xa50a, 0xb483, 0x8618, 0x9791, 0xe32e, 0xf2a7, 0xc03c, 0xd1b5,
	0x2942, 0x38cb, 0x0a50, 0x1bd9, 0x6f66, 0x7eef, 0x4c74, 0x5dfd,
	0xb58b, 0xa402, 0x9699, 0x8710, 0xf3af, 0xe226, 0xd0bd, 0xc134,
	0x39c3, 0x284a, 0x1ad1, 0x0b58, 0x7fe7, 0x6e6e, 0x5cf5, 0x4d7c,
	0xc60c, 0xd785, 0xe51e, 0xf497, 0x8028, 0x91a1, 0xa33a, 0xb2b3,
	0x4a44, 0x5bcd, 0x6956, 0x78df, 0x0c60, 0x1de9, 0x2f72, 0x3efb,
	0xd68d, 0xc704, 0xf59f, 0xe416, 0x90a9, 0x8120, 0xb3bb, 0xa232,
	0x5ac5, 0x4b4c, 0x79d7, 0x685e, 0x1ce1, 0x0d68, 0x3ff3, 0x2e7a,
	0xe70e, 0xf687, 0xc41c, 0xd595, 0xa12a, 0xb0a3, 0x8238, 0x93b1,
	0x6b46, 0x7acf, 0x4854, 0x59dd, 0x2d62, 0x3ceb, 0x0e70, 0x1ff9,
	0xf78f, 0xe606, 0xd49d, 0xc514, 0xb1ab, 0xa022, 0x92b9, 0x8330,
	0x7bc7, 0x6a4e, 0x58d5, 0x495c, 0x3de3, 0x2c6a, 0x1ef1, 0x0f78
    };

    private int  ifOutQLen;
    private int  ifOutErrors;
    private int  ifOutDiscards;
    private int  ifOutNUcastPkts;
    private int  ifOutUcastPkts;
    private int  ifOutOctets;
    private int  ifInUnknownProtos;
    private int  ifInErrors;
    private int  ifInDiscards;
    private int  ifInNUcastPkts;
    private int  ifInUcastPkts;
    private int  ifInOctets;

    // Initialized to the ip address of the peer when setDefaultRoute is
    // called.
    int defaultRouter;

    public PPP(ProtocolTTY tty, PPPDialer dialer) {
	this.tty = tty;
	// This gives the tty a link back to this object.
	tty.setPPP(this);
	this.dialer = dialer;
	config = new PPPConfig(this);
    }

    // PPP Code
    /*
     * Initialize our link and network protocols and bring up the
     * physical link. If lcp already exists the assumption is that
     * startPPP will not be called again without a stopPPP.
     */
    public void startPPP(PPPOptions options) {

	dprint("starting PPP");
	if (lcp != null)
	    dprint("lcp != null, somebody didn't call stopPPP");

	this.options = options;

	// First create the necessary protocol objects
	lcp = new PPPLcp(this);
	ipcp = new PPPIpcp(this);
	auth = new PPPAuth(this);
	upap = new PPPUpap(this);
	chap = new PPPChap(this);

	// Allocate the outbuf for a maximal MTU
	outbuf = new byte [4096];

	// The lower layer is marked up before open, so LCP can begin negotiating right away.
	lcp.lowerup();
	lcp.open();
    }

    /*
     * Close lcp. If lowerdown is true then the caller likes the
     * physical layer gone
     */
    public void stopPPP(boolean lowerdown) {
	dprint("stopPPP");

	// When lowerdown is asked for, it runs before close.
	if (lcp != null && lowerdown)
	    lcp.lowerdown();

	if (lcp != null)
	    lcp.close();
    }

    void linkTerminated() {
	dprint("linkTerminated");

	// ipcp and auth are not cleared here; they stay until the next startPPP replaces them.
	lcp = null;
	upap = null;
	chap = null;
	options = null;
	outbuf = null;

	dialer.linkTerminated();	// Tell original user if there's any
					// waiting?
    }
    /*
     * IP datagrams are encapsulated in a ppp frame. The
     * 0xFF 0x03 unsequenced, n=0 tuple is placed in front for encapsulation
     */

    /*
     * pppinput - Input PPP packets.
     */
    void pppinput(Packet p) {

	int protocol;

	if (pppdbg != null)
	    pppdbg.addPacket(0, p, 0, p.dataLength());

	/*
	 * Packet is compressed Address & Control (unlikely in a z-modem
	 * environment) or is and HDLC packet that can handled by PPP 
	 */
	if (p.dataLength() <= 4 ||
	    (p.getByte(0) & 0xFF) != PPP_ALLSTATIONS ||
	    (p.getByte(1) & 0xFF) != PPP_UI) {
	    dprint("Bogus packet. Len = " + p.dataLength() +
		    ", buf[0] - " + Util.hex(p.getByte(0) & 0xFF) +
		    ", buf[1] - " + Util.hex(p.getByte(1) & 0xFF));
	    return;
	}

	// Everything ok so far, get protocol and strip the header.

	lastPktTime = System.currentTimeMillis();
	// The protocol is the two bytes after address and control, read as an unsigned 16-bit value.
	protocol = p.getShort(2) & 0xFFFF;
	p.shiftHeader(PPP_HDRLEN);	// skip over the PPP header

	// Discard non-LCP packets unless the LCP is opened.
	if (protocol != PPP_LCP && (lcp == null || lcp.state != PPPFsm.FSM_STATE_OPENED)) {
	    dprint("Non LCP pkt in !OPENED state.");
	    return;
	}

	// Dispatch to IP and the control protocols runs while holding the protocol stack lock.
	ProtocolStack.lock.lock();
	try {
	switch(protocol) {

	case PPP_IP:
	    IP.input(p);
	    break;

	case PPP_IPCP:
	    if (ipcp != null) {
		ipcp.input(p);
	    }
	    break;

	case PPP_LCP:
	    if (lcp != null) {
		lcp.input(p);
	    }
	    break;

	case PPP_PAP:
	    if (upap != null)
		upap.input(p);
	    break;

	case PPP_CHAP:
	    if (chap != null)
		chap.input(p);
	    break;

	default:
	    dprint( "Unsupported protocol - " + Util.hex(protocol));

	    // Shift over two bytes to put the protocol field back on
	    p.shiftHeader(-2);
	    lcp.sprotrej(p);
	    break;
	}
	} finally {
	    ProtocolStack.lock.unlock();
	}
    }

    /*
     * Since only initialized lcp/ipcp state machines can receive
     * input, we don't have to make sure they exist here.
     */
    void protrej(int protocol) {

	dprint("Prot-Rej for " + Util.hex(protocol));

	switch (protocol)  {
	case PPP_LCP:
	    // Each of these calls dereferences its object without a null check.
	    lcp.protrej();
	    break;

        case PPP_PAP:
	    upap.protrej();
	    break;

	case PPP_CHAP:
	    chap.protrej();
	    break;

	case PPP_IPCP:
	    ipcp.protrej();
	    break;

	default:
	    // Silently ignore protocols that we don't know how to deal with.
	    break;
	}
	return;
    }

    // This is called in a single thread so it's o.k. to keep a single
    // output buffer around.  All output is generated from here 
    public void output(Packet p, int dest) {
	// A zero destination is reported and dropped without sending.
	if (dest == 0) {
	    dprint("Output to 0.0.0.0 destination!");
	    PPPpacket.report();
	    return;
	}

	// Shift over header bytes. This puts a PPP_HDRLEN shift of the
	// data portion of the packet. putBytes() (from IP) puts bytes
	// using the header offset in the packet.
	p.shiftHeader(-PPP_HDRLEN);
	p.putBytes(ppp_ip_hdr, 0, 0, ppp_ip_hdr.length);
	output(p);
    }

    void output(Packet p) {
	int s, i, t;		// temps:   s == src, t == target
	int fcs = PPP_INITFCS;

	// Calculate the fcs using the entire packet before escaping
	for (i = 0; i < p.dataLength(); i++)
	    fcs = ((fcs >> 8) ^ fcstab[(fcs ^ p.getByte(i)) & 0xFF]) & 0xFFFF;
	fcs ^= 0xFFFF;

	//
	// The packet can now be expanded. Fail if the number of bytes
	// to be output is large enough to distablize our MTU setting.
	//
	if (p.dataLength() > if_mtu + PPP_HDRLEN) {
	    dprint( "Output packet length > MTU - " + p.dataLength());
	    return;
	}

	i = 0;

	// Beginning Flag
	outbuf[i++] = (byte)PPP_FLAG;

	// Data escaped as necessary ...
	for (s = 0; s < p.dataLength(); s++) {

	    t = p.getByte(s) & 0xFF;

	    // A byte is escaped when its bit is set in sc_asyncmap: word t >> 5, bit t & 0x1f. For
	    // 0x7e that is word 3, bit 30 (0x40000000), so it goes out as 0x7d 0x5e.
	    if ((sc_asyncmap[t >> 5] & 1 << (t & 0x1f)) != 0) {
		outbuf[i++] = (byte)PPP_ESCAPE;
		outbuf[i++] = (byte)((t ^ PPP_TRANS) & 0xFF);
	    } else
		outbuf[i++] = (byte)t;
	}

	// Output the fcs. Escaped as necessary ...
	t = (fcs & 0xFF);
	// The FCS bytes go through the same escape test as the data, so a flag or escape value in the
	// FCS never appears raw.
	if ((sc_asyncmap[t >> 5] & 1 << (t & 0x1f)) != 0) {
	    outbuf[i++] = (byte)PPP_ESCAPE;
	    outbuf[i++] = (byte)((t ^ PPP_TRANS) & 0xFF);
	} else
	    outbuf[i++] = (byte)t;

	t = (fcs >> 8 & 0xFF);
	if ((sc_asyncmap[t >> 5] & 1 << (t & 0x1f)) != 0) {
	    outbuf[i++] = (byte)PPP_ESCAPE;
	    outbuf[i++] = (byte)((t ^ PPP_TRANS) & 0xFF);
	} else
	    outbuf[i++] = (byte)t;

	// Ending Flag
	outbuf[i++] = (byte)PPP_FLAG;

	if (pppdbg != null)
	    pppdbg.addPacket(1, outbuf, 0, i);

	tty.output(outbuf, 0, i);
    }

    /**
     * IP's MTU and the limit checked in output change together.
     */
    void setMTU(int mtu) {
	IP.setMtu(mtu);
	this.if_mtu = mtu;
    }

    void setSendAsyncMap(int asyncmap) {
	// Only word 0 is replaced, so this map covers just the control bytes 0x00-0x1f.
	sc_asyncmap[0] = asyncmap;
    }

    void setCompProt(boolean comp) { 
	this.compProtocol = comp; 
    }

    void setCompAC(boolean comp) { 
	this.compAC = comp; 
    }

    /**
     * The MRU is passed both to IP and to the tty.
     */
    void setMRU(int mru) {
	IP.setMru(mru);
	tty.setMRU(mru);
    }
    void setRcvAsyncMap(int asyncmap) {
	tty.setRcvAsyncMap(asyncmap);
    }

    void setRejectCompression(boolean on) {
	tty.setRejectCompression(on);
    }

    /**
     * accm must have at least six entries, because indexes 2 through 5 are read.
     */
    void setXaccm(int accm[]) {
	sc_asyncmap[1] = 0;

	// If the escape character was received, do not honor it.
	sc_asyncmap[2] = accm[2] & 0xbfffffff; // the escape character
		    
	// The spec. says to always escape "the following
	// characters" - no escape char and not received ACCM
	sc_asyncmap[3] = 0x60000000;
	sc_asyncmap[3] |= accm[3];
	sc_asyncmap[4] = accm[4];
	sc_asyncmap[5] = accm[5];
    }
    
    // NetworkInterface Code
    /*
     * returns a value associated with the interface.
     * these values are used with the getsockopt call.
     */
    public int getStatistic(int option) {

	// Apart from the counters, these are fixed values, not measurements of the link.
	int retval = -1;	    // Return this if no match occurs.

	switch (option) {
	case 1: retval = 0x01;		// broadcast supported
	    break;

	case 3: retval = 0x17;		// approximate mtu of current link
	    break;

	case 4: retval = 0x80;		// time delay incurred (milliseconds)
	    break;

	case 5: retval = 0x7080;	// bits per second
	    break;

	case 7: retval = 0x01;		// link level type associated with 
					// the network interface.
	    break;

	case 8: retval = 0x01;		// Physical connector present
	    break;

	case 9: retval = 0x00;		// State of phyical connector 
					// 1 == connected and working
	    break;

	case 10: retval = ifInOctets;		// Input Octets 
	    break;

	case 11: retval = ifInUcastPkts;	// Input unicast packets
	    break;

	case 12: retval = ifInNUcastPkts;	// non-unicast packets 
	    break;

	case 13: retval = ifInDiscards;	// Input discards
	    break;

	case 14: retval = ifInErrors;	// Input errors
	    break;

	case 15: retval = ifInUnknownProtos;// Input unknown protocols
	    break;

	case 16: retval = ifOutOctets;	// Output octets
	    break;

	case 17: retval = ifOutUcastPkts;	// Output unicast packets
	    break;

	case 18: retval = ifOutNUcastPkts;// Output non-unicast packets
	    break;

	case 19: retval = ifOutDiscards;	// Output discards
	    break;

	case 20: retval = ifOutErrors;	// Output errors
	    break;

	case 21: retval = ifOutQLen;	// Output queue length
	    break;
	}
	return retval;
    }

    /*
     * The lower details of the interface are returned in a string
     */
    public String interfaceDescription() {
        return "Asynchronous Point to Point interface";
    }

    /*
     * get mac address
     */
    public byte[] getAddress() {
	// Six zero bytes stand for the absent hardware address.
	return new byte[6];			// Point to Point has no mac addr.
    }

    void interfaceDown() {
	dprint("interfaceDown");
	ProtocolStack.networkDown(false);
    }

    boolean interfaceUp(int ourAddr, int hisAddr) {

	dprint("interfaceUp: ourAddr:" + IP.addrToString(ourAddr) +
		" hisAddr: " + IP.addrToString(hisAddr));

	this.localAddress = ourAddr;
	this.remoteAddress = hisAddr;

	// Tell the dialer that the link is up.
	dialer.pppStarted();
	return true;
    }

    int getLocalAddress() {
	return localAddress;
    }

    public URL getCfgSvrUrl() {
	// Only modem and ISDN dialers supply a URL; for any other dialer this returns null.
	if (dialer instanceof ModemDialer)
	    return ((ModemDialer)dialer).getCfgSvrUrl();

	if (dialer instanceof ISDNDialer)
	    return ((ISDNDialer)dialer).getCfgSvrUrl();

	return null;
    }

    void setDefaultRoute(int router) {
	dprint("setDefaultRoute: " + IP.addrToString(router));
	defaultRouter = router;
    }

    void clearDefaultRoute(int router) {
	dprint("clearDefaultRoute");
	// The router argument is ignored; the route is always cleared to 0.
	defaultRouter = 0;
    }

    void dumpPkt(Packet p) {
	int oldOffset = p.getHeaderOffset();
	CondDebug.println(2039, 4,
		"ppp(dumpPkt): hdr " + oldOffset + ", len " + p.length());
	if (p.length() <= 0) {
	    return;
	}
	// The offset is set to 0 so the dump includes header bytes. The caller's offset is restored at
	// the end.
	p.setHeaderOffset(0);

	String str = null;
	for (int i = 0; i < p.length(); i++) {
	    // Every 16 bytes, the finished line is printed and a new one begun. The last, possibly
	    // partial, line is printed after the loop.
	    if ((i % 16) == 0) {
		if (str != null) {
		    CondDebug.println(2039, 4, str);
		}
		str = "        : ";
	    }

	    str += Util.hex(p.getByte(i) & 0xff) + " ";
	}
	CondDebug.println(2039, 4, str);
	p.setHeaderOffset(oldOffset);
    }

    // Code to satisfy the NetworkDriver interface. Most are no op.
    public void initNetworkDriver() {
    }

    public Object getArp() { 
	return null; 
    }

    /*
     * Get a packet to transmit data.
     */
    public Packet getTransmitPacket(int hint, int len) {
	return PPPpacket.get(hint, len);
    }

    public int getDefaultRouter(int destination) {
	return defaultRouter;
    }

    public BootConfiguration getConfig() {
	return config;
    }

    public void report(PrintStream ps) {
	CondDebug.println(2039, 4, "PPP: report->");
    }

    public int getMtu() { 
	return if_mtu; 
    }

    public int headerHint() { 
	return PPP_HDRLEN; 
    }	

    public boolean checkForIP(int ipAddress) { 
	return false; 
    }

    public void joinGroup(int group) {
    }

    public void leaveGroup(int group) {
    }

    public boolean isIgmpActiveGroup(int group) {
	return Igmp.activeGroup(group);
    }

    /**
     * This is a 16-bit ones'-complement sum, taking bytes big-endian and not inverted at the end.
     * For bytes 12 34 56 it gives 0x1234 + 0x5600 = 0x6834.
     */
    public int cksum(byte b[], int off, int len) {
	int lo = 0;
	int sum = 0;
	int opos = off;

	// Add up all the bytes.  The array may be an odd length, and
	// therefore on large-endian machines we don't know if it is
	// the high byte we are adding first or the low byte.
	while (opos < off + len) {
	    if (lo != 0)
	      sum += (b[opos] & 0xFF);
	    else
	      sum += (b[opos] & 0xFF) << 8;

	    lo = (lo != 0 ? 0 : 1);
	    opos++;
	}

	// Now add to the sum again any carried bits.
	while ((sum >> 16) != 0)
	    sum = (sum & 0xFFFF) + (sum >> 16);

	return(sum);
    }	

    void startDebug(PPPDebug ppdbg) {
	pppdbg = ppdbg;
    }

    void stopDebug() {
    }

    static void dprint(String s) {
	CondDebug.println(2039, 3, "PPP: " + s);
    }

    public void input(Packet p) {
    }
}
