package sun.javaos.PPP;

import javaos.javax.system.jdi.Packet;

import sun.javaos.Util;
import sun.javaos.net.IP;

/**
 * IP Control Protocol (0x8021): negotiates the IP addresses of both ends of the link. We ask
 * for our static address, or for 0.0.0.0 to have the peer assign one, and take the peer's
 * address from its request. Van Jacobson compression is never asked for and always rejected,
 * as are the old IP-Addresses option and unknown options.
 */
class PPPIpcp extends PPPFsm {

    public static final int CI_ADDRS = 1;	// IP-Addresses (old form)
    public static final int CI_COMPRESSTYPE = 2; // IP-Compression-Protocol
    public static final int CI_ADDR = 3;	// IP-Address

    private static final int CILEN_VOID = 2;
    private static final int CILEN_ADDR = 6;	// CILEN_VOID + sizeof(int)

    IpcpOptions wantOptions;
    IpcpOptions gotOptions;
    IpcpOptions allowOptions;
    IpcpOptions hisOptions;

    PPPIpcp(PPP ppp) {
	super(ppp, PPP.PPP_IPCP, "IPCP");
	wantOptions = new IpcpOptions();
	gotOptions = new IpcpOptions();
	allowOptions = new IpcpOptions();
	hisOptions = new IpcpOptions();

	// A static address of 0 asks the peer to assign ours.
	wantOptions.neg_addr = true;
	wantOptions.ouraddr = ppp.options.staticIPAddr;
	wantOptions.accept_local = (wantOptions.ouraddr == 0);
	wantOptions.default_route = true;

	allowOptions.neg_addr = true;
    }

    /**
     * Both addresses are known: the interface comes up, routed through the peer.
     */
    protected void up() {
	dprint("up. ours " + IP.addrToString(gotOptions.ouraddr) +
	       ", his " + IP.addrToString(hisOptions.hisaddr));

	// Without an address of our own the link is of no use.
	if (gotOptions.ouraddr == 0) {
	    dprint("no local address");
	    close();
	    return;
	}
	// The route first: what the link-up event starts reads it.
	if (wantOptions.default_route)
	    ppp.setDefaultRoute(hisOptions.hisaddr);
	ppp.interfaceUp(gotOptions.ouraddr, hisOptions.hisaddr);
    }

    protected void down() {
	dprint("down.");
	ppp.clearDefaultRoute(hisOptions.hisaddr);
	ppp.interfaceDown();
    }

    void starting() {
    }

    /**
     * Only logged: IPCP is closed while LCP goes down, so closing LCP from here would recurse.
     */
    protected void finished() {
	dprint("finished.");
    }

    protected boolean extcode(int code, int id, Packet p, int len) {
	return false;
    }

    protected void retransmit() {
    }

    void openTimerCallback() {
    }

    void resetci() {
	gotOptions.copy(wantOptions);
    }

    protected int cilen() {
	return gotOptions.neg_addr ? CILEN_ADDR : 0;
    }

    protected void addci(Packet p, int ptr) {
	if (gotOptions.neg_addr) {
	    p.putByte(CI_ADDR, ptr++);
	    p.putByte(CILEN_ADDR, ptr++);
	    p.putInt(gotOptions.ouraddr, ptr);
	}
    }

    /**
     * Parses the peer's Configure-Request and writes the reply over it from offset 0, as
     * PPPLcp.reqci does. The peer's address is acked; a request for 0.0.0.0 (we have no address
     * to give) and every other option are rejected. Returns 2 (Ack) or 4 (Reject).
     */
    protected int reqci(Packet p, int len) {
	int retval = CONFACK;
	int rejectlen = 0;
	int ptr = 0;
	int ci, ilen;

	hisOptions.reset();

	while (ptr < len) {
	    if (len - ptr < CILEN_VOID
		|| p.getByte(ptr + 1) < CILEN_VOID
		|| p.getByte(ptr + 1) > len - ptr) {
		dprint("bad CI len " + len + ", off " + ptr);
		// The malformed rest goes back as the Reject.
		for (; ptr < len; ptr++)
		    p.putByte(p.getByte(ptr), rejectlen++);
		p.setDataLength(rejectlen);
		return CONFREJ;
	    }

	    ci = p.getByte(ptr);
	    ilen = p.getByte(ptr + 1);

	    if (ci == CI_ADDR && ilen == CILEN_ADDR && allowOptions.neg_addr
		&& p.getInt(ptr + 2) != 0) {
		hisOptions.neg_addr = true;
		hisOptions.hisaddr = p.getInt(ptr + 2);
		dprintTrace("his addr " + IP.addrToString(hisOptions.hisaddr));
		ptr += ilen;
		continue;
	    }

	    dprintTrace("REJECTING CI " + ci);
	    retval = CONFREJ;
	    while (ilen-- > 0)
		p.putByte(p.getByte(ptr++), rejectlen++);
	}

	p.setDataLength(retval == CONFREJ ? rejectlen : len);
	return retval;
    }

    /**
     * An Ack must carry exactly the options we requested.
     */
    protected boolean ackci(int id, Packet p, int len) {
	int ptr = 0;
	if (gotOptions.neg_addr) {
	    if (len < CILEN_ADDR
		|| p.getByte(ptr) != CI_ADDR
		|| p.getByte(ptr + 1) != CILEN_ADDR
		|| p.getInt(ptr + 2) != gotOptions.ouraddr) {
		dprint("ackci error.");
		return false;
	    }
	    ptr += CILEN_ADDR;
	}
	return ptr == len;
    }

    /**
     * Takes the address the peer suggests for us, when we asked to be given one; other options
     * the peer suggests are skipped.
     */
    protected boolean nakci(int id, Packet p, int len) {
	int ptr = 0;
	IpcpOptions try1 = new IpcpOptions();
	try1.copy(gotOptions);

	while (len - ptr >= CILEN_VOID) {
	    int ci = p.getByte(ptr);
	    int ilen = p.getByte(ptr + 1);
	    if (ilen < CILEN_VOID || ilen > len - ptr) {
		dprint("Rcvd BAD NAKCI.");
		return false;
	    }
	    if (ci == CI_ADDR && ilen == CILEN_ADDR && gotOptions.neg_addr) {
		int addr = p.getInt(ptr + 2);
		dprintTrace("nak addr " + IP.addrToString(addr));
		if (gotOptions.accept_local && addr != 0)
		    try1.ouraddr = addr;
	    }
	    ptr += ilen;
	}

	if (state != FSM_STATE_OPENED)
	    gotOptions.copy(try1);
	return true;
    }

    /**
     * A rejected IP-Address is not asked for again.
     */
    protected boolean rejci(int id, Packet p, int len) {
	int ptr = 0;
	IpcpOptions try1 = new IpcpOptions();
	try1.copy(gotOptions);

	if (gotOptions.neg_addr && len >= CILEN_ADDR
	    && p.getByte(ptr) == CI_ADDR
	    && p.getByte(ptr + 1) == CILEN_ADDR) {
	    if (p.getInt(ptr + 2) != gotOptions.ouraddr) {
		dprint("Rcvd BAD REJCI " + Util.hex(p.getInt(ptr + 2)));
		return false;
	    }
	    try1.neg_addr = false;
	    ptr += CILEN_ADDR;
	}
	if (ptr != len) {
	    dprint("Rcvd BAD REJCI.");
	    return false;
	}

	if (state != FSM_STATE_OPENED)
	    gotOptions.copy(try1);
	return true;
    }
}
