/*
 * Runs the Link Control Protocol for a PPP link on top of the generic PPPFsm state machine, which
 * drives the option and layer callbacks here. Four option sets work together: wantOptions holds
 * our starting preferences, gotOptions what we currently request, allowOptions what we accept from
 * the peer, and hisOptions what the peer asked for and we agreed to. addci writes gotOptions into
 * a Configure-Request; ackci, nakci and rejci check the peer's answer and adjust gotOptions; reqci
 * parses the peer's request into hisOptions and rewrites the packet in place as the Ack, Nak or
 * Reject. When the link comes up, up pushes the agreed values into the ppp object, raises CHAP,
 * PAP and IPCP, and starts an echo keepalive driven by the FSM timer; down undoes this and
 * restores defaults.
 */
package sun.javaos.PPP;

import java.util.Random;

import javaos.javax.system.jdi.Packet;

import sun.javaos.Util;

/**
 * Supplies the LCP-specific hooks of the FSM. Options are always written in one fixed order (MRU,
 * async map, auth, quality, magic number, protocol compression, address/control compression), and
 * ackci, nakci and rejci walk the peer's answer in that same order, so any new option must be
 * added at the same position in all of them and in cilen.
 */
class PPPLcp extends PPPFsm {

    public static final int CI_MRU = 1;		// Maximum Receive Unit
    public static final int CI_ASYNCMAP = 2;	// Async Control Character Map
    public static final int CI_AUTHTYPE = 3;	// Authentication Type
    public static final int CI_QUALITY = 4;	// Quality Protocol
    public static final int CI_MAGICNUMBER = 5;	// Magic Number
    public static final int CI_PCOMPRESSION = 7; // Protocol Field Compression
    public static final int CI_ACCOMPRESSION = 8; // Address/Control Compression

    /**
     * MINMRU is the smallest MRU accepted from the peer and the value offered back in a Nak;
     * DEFMRU is also the upper bound for the configured wantMru.
     */
    private static final int DEFMRU = 1500;	// RFC 1548 default
    private static final int MINMRU = 128;
    private static final int MAXMRU = 16384;	// arbitrarily large

    /**
     * Each CILEN value is the full option length including its two-byte type and length header,
     * and is compared directly against the option's length byte.
     */
    private static final int CILEN_VOID = 2;
    private static final int CILEN_SHORT = 4;	// CILEN_VOID + sizeof(short)
    private static final int CILEN_CHAP = 5;	// CILEN_VOID + sizeof(short) + 1
    private static final int CILEN_LONG = 6;	// CILEN_VOID + sizeof(int)
    private static final int CILEN_LQR = 8;	// CILEN_VOID + sizeof(short)
    // + sizeof(int)

    private static final int PROTREJ = 8;	// Protocol Reject
    /**
     * Codes beyond the standard configure and terminate set, dispatched by extcode.
     */
    private static final int ECHOREQ = 9;	// Echo Request
    private static final int ECHOREP = 10;	// Echo Reply
    private static final int DISCREQ = 11;	// Discard Request

    /**
     * Our starting preferences; resetci copies them into gotOptions, and up uses the MRU as a
     * lower bound for the receive MRU.
     */
    LcpOptions wantOptions;
    /**
     * What we currently request; changed by nakci and rejci only while the FSM is not opened.
     */
    LcpOptions gotOptions;
    /**
     * Limits on what the peer may request; reqci checks each incoming option against these.
     */
    LcpOptions allowOptions;
    /**
     * The peer's options that reqci accepted; cleared at the start of every reqci call.
     */
    LcpOptions hisOptions;

    /**
     * Eight-word transmit async control character map handed to ppp.setXaccm; lowerup also copies
     * word 0 into allowOptions.asyncmap.
     */
    int[] xmit_accm;		// Async control character map
    /**
     * The echo keepalive runs only when this is positive; echoStart compares it with elapsed
     * milliseconds since the last received packet.
     */
    private int echoInterval;

    /**
     * initOptions reads ppp.options through the inherited ppp reference, so it must run after the
     * superclass constructor.
     */
    PPPLcp(PPP ppp) {
	super(ppp, PPP.PPP_LCP, "LCP");	// LCP protocol number
	initOptions();
    }

    /**
     * Puts the link back to default send and receive settings, used on lower-layer up and again on
     * down.
     */
    private void setupDefaultSendRecv() {
	dprint("setupDefaultSendRecv ppp options (MRU, maps, async maps, etc");

	ppp.setMTU(DEFMRU);
	// -1 sets all 32 bits of the send async map.
	ppp.setSendAsyncMap(-1);
	ppp.setCompProt(false);
	ppp.setCompAC(false);

	ppp.setXaccm(xmit_accm);

	ppp.setMRU(DEFMRU);
	// The receive map is left unchanged while the FSM is opened.
	if (state != FSM_STATE_OPENED)	// not opened
	    ppp.setRcvAsyncMap(-1);

	ppp.setRejectCompression(true);

	// Back to the default until the peer negotiates another MRU.
	peer_mru = DEFMRU;
    }

    void lowerup() {
	dprint("lowerup.");
	setupDefaultSendRecv();
	// reqci Naks any peer async map lacking a bit set here, so this word sets the minimum map we
	// demand; it is zero with the map built in initOptions.
	allowOptions.asyncmap = xmit_accm[0];
	super.lowerup();
    }

    void open() {
	dprint("open.");
	// close() tests the passive and silent flags at once.
	flags = 0;
	if (wantOptions.passive)
	    flags |= FSM_FLAG_PASSIVE;
	if (wantOptions.silent)
	    flags |= FSM_FLAG_SILENT;
	super.open();
    }

    /**
     * Applies the negotiated options and brings up the layers above; the magic numbers are zeroed
     * before echoStart so echo packets and reply checks use 0 when no magic number was agreed.
     */
    protected void up() {
	dprint("up.");

	if (!gotOptions.neg_magicnumber)
	    gotOptions.magicnumber = 0;
	if (!hisOptions.neg_magicnumber)
	    hisOptions.magicnumber = 0;

	// Send MTU is the smaller of our allowed MRU and the peer's MRU; with allowOptions.mru 1500
	// and a peer MRU of 1000 the MTU is 1000, and with no peer MRU it is 1500.
	ppp.setMTU(Math.min(allowOptions.mru,
				  hisOptions.neg_mru ? hisOptions.mru : DEFMRU));
	ppp.setSendAsyncMap(hisOptions.neg_asyncmap ? hisOptions.asyncmap
				  : -1);
	ppp.setCompProt(hisOptions.neg_pcompression);
	ppp.setCompAC(hisOptions.neg_accompression);

	// Receive MRU is the larger of wanted and negotiated values; with want 1500 and got 1200 it is
	// 1500.
	ppp.setMRU(gotOptions.neg_mru
			 ? Math.max(wantOptions.mru, gotOptions.mru) : DEFMRU);
	// Unlike the send side, an unnegotiated receive map becomes 0 rather than -1.
	ppp.setRcvAsyncMap(gotOptions.neg_asyncmap
				 ? gotOptions.asyncmap : 0);
	ppp.setRejectCompression(gotOptions.neg_pcompression);

	// Left at DEFMRU from resetci or setupDefaultSendRecv when the peer sent no MRU.
	if (hisOptions.neg_mru)
	    peer_mru = hisOptions.mru;

	// The authentication and network protocols are raised before the auth layer is told the link
	// is established.
	ppp.chap.lowerup();
	ppp.upap.lowerup();
	ppp.ipcp.lowerup();

	echoStart();
	ppp.auth.linkEstablished();
    }

    /**
     * Tears down in reverse: the echo timer stops first so it cannot fire mid-teardown, then IPCP,
     * CHAP and PAP go down, defaults return and the auth layer is told last.
     */
    protected void down() {
	dprint("down.");
	echoStop();
	ppp.ipcp.lowerdown();
	ppp.chap.lowerdown();
	ppp.upap.lowerdown();
	setupDefaultSendRecv();
	ppp.auth.linkDown();
    }

    void starting() {
	dprint("starting.");
	ppp.auth.linkRequired();
    }

    protected void finished() {
	dprint("finished.");
	ppp.auth.linkTerminated();
    }

    /**
     * In the stopped state with passive or silent set, the link goes straight to closed
     * without the usual close sequence.
     */
    void close() {
	dprint("close.");
	// Stopped and passive or silent: go straight to closed
	if (state == FSM_STATE_STOPPED && (flags & (FSM_FLAG_PASSIVE | FSM_FLAG_SILENT)) != 0) {
	    // Skips the superclass close entirely but still calls finished so the auth layer learns
	    // the link terminated.
	    state = FSM_STATE_CLOSED;
	    finished();
	    return;
	}
	super.close();
    }

    /**
     * Must equal the byte count addci writes; only one auth option is counted, CHAP winning over
     * PAP. With the default wants (MRU, async map, magic number) this is 4 + 6 + 6 = 16.
     */
    protected int cilen() {
	return (gotOptions.neg_mru ? CILEN_SHORT : 0)
	    + (gotOptions.neg_asyncmap ? CILEN_LONG : 0)
	    + (gotOptions.neg_chap ? CILEN_CHAP : 0)
	    + (!gotOptions.neg_chap && gotOptions.neg_upap ? CILEN_SHORT : 0)
	    + (gotOptions.neg_lqr ? CILEN_LQR : 0)
	    + (gotOptions.neg_magicnumber ? CILEN_LONG : 0)
	    + (gotOptions.neg_pcompression ? CILEN_VOID : 0)
	    + (gotOptions.neg_accompression ? CILEN_VOID : 0);
    }

    /**
     * Writes each requested option at ptr as type byte, length byte and value; ptr advances by
     * exactly the CILEN of each option, matching cilen.
     */
    protected void addci(Packet p, int ptr) {
	dprintTrace("addci.");
	if (gotOptions.neg_mru) {
	    p.putByte(CI_MRU, ptr++);
	    p.putByte(CILEN_SHORT, ptr++);
	    p.putShort((short)gotOptions.mru, ptr);
	    ptr += 2;
	}
	if (gotOptions.neg_asyncmap) {
	    p.putByte(CI_ASYNCMAP, ptr++);
	    p.putByte(CILEN_LONG, ptr++);
	    p.putInt(gotOptions.asyncmap, ptr);
	    ptr += 4;
	}
	if (gotOptions.neg_chap) {
	    p.putByte(CI_AUTHTYPE, ptr++);
	    p.putByte(CILEN_CHAP, ptr++);
	    p.putShort(PPP.PPP_CHAP, ptr);	// CHAP
	    ptr += 2;
	    // The CHAP option carries an extra digest-type byte, which is why its length is 5 rather
	    // than 4.
	    p.putByte((byte)gotOptions.chap_mdtype, ptr++);
	} else if (gotOptions.neg_upap) {
	    p.putByte(CI_AUTHTYPE, ptr++);
	    p.putByte(CILEN_SHORT, ptr++);
	    p.putShort(PPP.PPP_PAP, ptr);	// PAP
	    ptr += 2;
	}
	if (gotOptions.neg_lqr) {
	    p.putByte(CI_QUALITY, ptr++);
	    p.putByte(CILEN_LQR, ptr++);
	    p.putShort(PPP.PPP_LQR, ptr);	// LQR
	    ptr += 2;
	    p.putInt(gotOptions.lqr_period, ptr);
	    ptr += 4;
	}
	if (gotOptions.neg_magicnumber) {
	    p.putByte(CI_MAGICNUMBER, ptr++);
	    p.putByte(CILEN_LONG, ptr++);
	    p.putInt(gotOptions.magicnumber, ptr);
	    ptr += 4;
	}
	if (gotOptions.neg_pcompression) {
	    p.putByte(CI_PCOMPRESSION, ptr++);
	    p.putByte(CILEN_VOID, ptr++);
	}
	if (gotOptions.neg_accompression) {
	    p.putByte(CI_ACCOMPRESSION, ptr++);
	    p.putByte(CILEN_VOID, ptr++);
	}
    }

    /**
     * Builds the four option sets; hisOptions keeps its constructed defaults until reqci fills it.
     */
    private void initOptions() {
	dprint("Creating and setting default options");
	gotOptions = new LcpOptions();
	wantOptions = new LcpOptions();
	allowOptions = new LcpOptions();
	hisOptions = new LcpOptions();

	// Initialize default options
	wantOptions.passive = false;
	wantOptions.silent = false;
	wantOptions.restart = false;
	wantOptions.neg_mru = true;
	// A configured MRU is used only within MINMRU..DEFMRU: 1000 stays 1000, while 100 or 2000 fall
	// back to 1500.
	wantOptions.mru = ((ppp.options.wantMru >= MINMRU) &&
			   (ppp.options.wantMru <= DEFMRU))
	    ? ppp.options.wantMru : DEFMRU;
	wantOptions.neg_asyncmap = true;
	wantOptions.asyncmap = (1 << 13);
	wantOptions.neg_chap = false;
	wantOptions.neg_upap = false;
	wantOptions.chap_mdtype = 5;	// MD5
	wantOptions.neg_magicnumber = true;
	wantOptions.neg_pcompression = false;
	wantOptions.neg_accompression = false;
	wantOptions.neg_lqr = false;

	// allowOptions is what we will accept
	allowOptions.neg_mru = true;
	allowOptions.mru = DEFMRU;
	allowOptions.neg_asyncmap = true;
	// Replaced in lowerup by word 0 of xmit_accm.
	allowOptions.asyncmap = 0x00000000;
	allowOptions.neg_chap = true;
	allowOptions.neg_upap = true;
	allowOptions.chap_mdtype = 5;	// MD5
	allowOptions.neg_magicnumber = true;
	allowOptions.neg_pcompression = false;
	allowOptions.neg_accompression = false;
	allowOptions.neg_lqr = false;

	// Only word 3 has bits set; word 0, which lowerup copies into allowOptions.asyncmap, is zero.
	xmit_accm = new int[8];
	xmit_accm[0] = 0x00000000;
	xmit_accm[1] = 0x00000000;
	xmit_accm[2] = 0x00000000;
	xmit_accm[3] = 0x60000000;
	xmit_accm[4] = 0x00000000;
	xmit_accm[5] = 0x00000000;
	xmit_accm[6] = 0x00000000;
	xmit_accm[7] = 0x00000000;
    }

    /**
     * Called before each new request: a fresh magic number is drawn and gotOptions is rebuilt from
     * wantOptions, discarding earlier Nak and Reject adjustments.
     */
    protected void resetci() {
	dprintTrace("resetci.");

	wantOptions.magicnumber = magic();
	wantOptions.numloops = 0;
	gotOptions.copy(wantOptions);
	peer_mru = DEFMRU;
    }

    /**
     * Parses the peer's request and rewrites p as the reply: Nak entries (counted by naklen) and
     * Reject entries (counted by rejectlen) are written from offset 0 while reading continues at
     * ptr. A Reject outranks a Nak: once retval is CONFREJ, further Nak entries are skipped, and
     * the first reject restarts writing at offset 0, so the reply holds only rejected options.
     */
    protected int reqci(Packet p, int len) {
	dprintTrace("reqci.");
	int retval = CONFACK;
	int ci, ilen;
	int naklen = 0;
	int rejectlen = 0;
	int ptr = 0;
	int cishort;
	int cichapMdType;
	int cilong;
	int nmagicnumber;

	// Only options in this request may count as agreed.
	hisOptions.reset();

	while (ptr < len) {

	    // Ensure we have at least two bytes (an LCP option)
	    if (len - ptr < 2
		|| p.getByte(ptr + 1) < CILEN_VOID
		|| p.getByte(ptr + 1) > len - ptr) {

		// A malformed length ends parsing: everything from the bad option to the end is copied
		// into the reject. With len 6, ptr 4 and a length byte of 5, only 2 bytes remain, so the
		// reject is sent.
		dprint("bad CI len " + len + ", off " + ptr +
		       ", plen " + p.getByte(ptr + 1));

		// Copy the rest of the packet into the reject.
		for (;ptr < len; ptr++)
		    p.putByte(p.getByte(ptr), rejectlen++);

		p.setDataLength(rejectlen);
		return CONFREJ;
	    }

	    ci = p.getByte(ptr++);
	    ilen = p.getByte(ptr++);

	    switch (ci) {

	    case CI_MRU:
		dprintTrace("Recvd CI_MRU");
		if (!allowOptions.neg_mru || ilen != CILEN_SHORT) {
		    dprintTrace("REJECTING len " + ilen);
		    retval = CONFREJ;
		    // Rewinds over the type and length bytes so the whole option, header included, is
		    // copied ilen bytes into the reject; ptr ends just past the option.
		    ptr -= 2;
		    while (ilen-- > 0)
			p.putByte(p.getByte(ptr++), rejectlen++);
		    continue;
		}

		cishort = p.getShort(ptr);
		ptr += 2;
		dprintTrace("MRU - " + cishort);

		// An MRU of 64 is Naked with 128; any value from MINMRU upward is accepted as is.
		if (cishort < MINMRU) {
		    if (retval == CONFACK) {
			retval = CONFNAK;
		    } else if (retval != CONFNAK) {
			// Already rejecting something
			continue;
		    }

		    p.putByte(ci, naklen++);
		    p.putByte(ilen, naklen++);
		    p.putShort(MINMRU, naklen);
		    naklen += 2;
		    continue;
		}

		hisOptions.neg_mru = true;
		hisOptions.mru = cishort;
		continue;

	    case CI_ASYNCMAP:
		dprintTrace("Recvd CI_ASYNCMAP");
		if (!allowOptions.neg_asyncmap || ilen != CILEN_LONG) {
		    dprintTrace("REJECTING");
		    retval = CONFREJ;
		    ptr -= 2;
		    while (ilen-- > 0)
			p.putByte(p.getByte(ptr++), rejectlen++);
		    continue;
		}

		cilong = p.getInt(ptr);
		ptr += 4;
		dprintTrace("ASYNCMAP - " + Util.hex(cilong));

		// Naks if the peer's map lacks any bit we require, offering the union; with
		// allowOptions.asyncmap 0x000A0000 and a peer map 0x00020000, the missing bit 0x00080000
		// triggers a Nak offering 0x000A0000.
		if ((allowOptions.asyncmap & ~cilong) != 0) {
		    if (retval == CONFACK) {
			retval = CONFNAK;
		    } else if (retval != CONFNAK) {
			// Already rejecting something
			continue;
		    }

		    p.putByte(ci, naklen++);
		    p.putByte(ilen, naklen++);
		    p.putInt(allowOptions.asyncmap | cilong, naklen);
		    naklen += 4;
		    continue;
		}

		hisOptions.neg_asyncmap = true;
		hisOptions.asyncmap = cilong;
		continue;

	    // Entered only if we allow PAP or CHAP and the option has at least type, length and
	    // protocol; otherwise the whole option is rejected below.
	    case CI_AUTHTYPE:
		dprintTrace("Recvd CI_AUTHTYPE");
		if ((allowOptions.neg_upap || allowOptions.neg_chap)
		    && ilen >= CILEN_SHORT) {

		    cishort = p.getShort(ptr);
		    ptr += 2;
		    dprintTrace("AUTHTYPE - " + Util.hex(cishort));

		    // PAP is accepted only with length 4 and no CHAP already agreed in this request; if
		    // PAP is not allowed, a Nak suggests CHAP with our digest type.
		    if (cishort == PPP.PPP_PAP) {	// PAP
			if (!hisOptions.neg_chap && ilen == CILEN_SHORT) {
			    if (!allowOptions.neg_upap) {
				if (retval == CONFACK)
				    retval = CONFNAK;
				else if (retval != CONFNAK) {
				    // Already rejecting something
				    continue;
				}

				p.putByte(ci, naklen++);
				p.putByte(CILEN_CHAP, naklen++);
				p.putShort(PPP.PPP_CHAP, naklen);
				naklen += 2;
				p.putByte(allowOptions.chap_mdtype, naklen++);
				continue;
			    } else {
				hisOptions.neg_upap = true;
				continue;
			    }
			} else {
			    // The reject carries a rebuilt PAP option of length 4, whatever length the peer
			    // sent.
			    dprintTrace("Recvd AUTH PAP - rej");
			    retval = CONFREJ;
			    p.putByte(ci, rejectlen++);
			    p.putByte(CILEN_SHORT, rejectlen++);
			    p.putShort(PPP.PPP_PAP, rejectlen);
			    rejectlen += 2;
			    continue;
			}
		    } else if (cishort == PPP.PPP_CHAP) {	// CHAP
			// CHAP is accepted only with length 5 and no PAP already agreed in this request; if
			// CHAP is not allowed, a Nak suggests PAP instead.
			if (!hisOptions.neg_upap && ilen == CILEN_CHAP) {
			    if (!allowOptions.neg_chap) {
				if (retval == CONFACK) {
				    retval = CONFNAK;
				} else if (retval != CONFNAK) {
				    // Already rejecting something
				    continue;
				}

				p.putByte(ci, naklen++);
				p.putByte(CILEN_SHORT, naklen++);
				p.putShort(PPP.PPP_PAP, naklen);
				naklen += 2;
				continue;
			    }

			    // A digest type other than ours is Naked with ours.
			    cichapMdType = p.getByte(ptr++);
			    if (cichapMdType != allowOptions.chap_mdtype) {
				if (retval == CONFACK) {
				    retval = CONFNAK;
				} else if (retval != CONFNAK) {
				    // Already rejecting something
				    continue;
				}

				p.putByte(ci, naklen++);
				p.putByte(CILEN_CHAP, naklen++);
				p.putShort(PPP.PPP_CHAP, naklen);
				naklen += 2;
				p.putByte(allowOptions.chap_mdtype, naklen++);
				continue;
			    }

			    hisOptions.neg_chap = true;
			    hisOptions.chap_mdtype = cichapMdType;
			    continue;
			}
			else {
			    dprintTrace("Recvd AUTH CHAP - rej");
			    retval = CONFREJ;
			    p.putByte(ci, rejectlen++);
			    p.putByte(CILEN_SHORT, rejectlen++);
			    p.putShort(PPP.PPP_CHAP, rejectlen);
			    rejectlen += 2;
			    continue;
			}
		    }

		    // Unknown authentication protocol: suggest one we can do
		    if (retval == CONFACK) {
			retval = CONFNAK;
		    } else if (retval != CONFNAK) {
			// Already rejecting something
			continue;
		    }

		    p.putByte(ci, naklen++);
		    if (allowOptions.neg_chap) {
			p.putByte(CILEN_CHAP, naklen++);
			p.putShort(PPP.PPP_CHAP, naklen);
			naklen += 2;
			p.putByte(allowOptions.chap_mdtype, naklen++);
		    } else {
			p.putByte(CILEN_SHORT, naklen++);
			p.putShort(PPP.PPP_PAP, naklen);
			naklen += 2;
		    }
		    continue;
		}
		dprintTrace("REJECTING");
		retval = CONFREJ;
		ptr -= 2;
		while (ilen-- > 0)
		    p.putByte(p.getByte(ptr++), rejectlen++);
		continue;

	    case CI_MAGICNUMBER:
		dprintTrace("Recvd CI_MAGICNUMBER");
		// The option is handled if either side negotiates magic numbers and the length is exactly
		// 6.
		if (!(allowOptions.neg_magicnumber
		      || gotOptions.neg_magicnumber)
		    || ilen != CILEN_LONG) {
		    dprintTrace("REJECTING");
		    retval = CONFREJ;
		    ptr -= 2;
		    while (ilen-- > 0)
			p.putByte(p.getByte(ptr++), rejectlen++);
		    continue;
		}

		nmagicnumber = p.getInt(ptr);
		ptr += 4;
		dprintTrace("MAGICNUMBER - " + Util.hex(nmagicnumber));

		// A number differing from ours is accepted; an equal one, as on a looped-back line, is
		// Naked with a freshly drawn number.
		if (!gotOptions.neg_magicnumber
		    || gotOptions.magicnumber != nmagicnumber) {
		    hisOptions.neg_magicnumber = true;
		    hisOptions.magicnumber = nmagicnumber;
		    continue;
		}

		// Same magic number as ours: suggest a new one
		nmagicnumber = magic();
		if (retval == CONFACK) {
		    retval = CONFNAK;
		} else if (retval != CONFNAK) {
		    // Already rejecting something
		    continue;
		}

		p.putByte(CI_MAGICNUMBER, naklen++);
		p.putByte(CILEN_LONG, naklen++);
		p.putInt(nmagicnumber, naklen);
		naklen += 4;
		continue;

	    // allowOptions turns protocol and address/control compression off, so with those settings
	    // both are always rejected.
	    case CI_PCOMPRESSION:
		dprintTrace("Recvd CI_PCOMPRESSION");
		if (!allowOptions.neg_pcompression || ilen != CILEN_VOID) {
		    dprintTrace("REJECTING");
		    retval = CONFREJ;
		    ptr -= 2;
		    while (ilen-- > 0)
			p.putByte(p.getByte(ptr++), rejectlen++);
		    continue;
		}

		hisOptions.neg_pcompression = true;
		continue;

	    case CI_ACCOMPRESSION:
		dprintTrace("Recvd CI_ACCOMPRESSION");
		if (!allowOptions.neg_accompression || (ilen != CILEN_VOID)) {
		    retval = CONFREJ;
		    ptr -= 2;
		    while (ilen-- > 0)
			p.putByte(p.getByte(ptr++), rejectlen++);
		    continue;
		}

		hisOptions.neg_accompression = true;
		continue;

	    // Every option type without a case here, CI_QUALITY among them, is rejected whole.
	    default:
		dprintTrace("Unknown CI. len " + len + ", off " + ptr +
			    ", plen " + p.getByte(ptr + 1));
		retval = CONFREJ;
		ptr -= 2;
		while (ilen-- > 0)
		    p.putByte(p.getByte(ptr++), rejectlen++);
		continue;
	    }

	} // while it still has stuff to process

	switch (retval) {
	case CONFACK:
	    // For an Ack nothing was written, so the request goes back unchanged at its full length.
	    p.setDataLength(len);
	    break;

	case CONFNAK:
	    p.setDataLength(naklen);
	    break;

	case CONFREJ:
	    p.setDataLength(rejectlen);
	    break;
	}

	return retval;
    }

    // Check that an Ack carries exactly the options we requested.
    protected boolean ackci(int code, Packet p, int len) {
	dprintTrace("ackci.");
	int ptr = 0;
	int cishort;
	int cilong;
	int citype;
	int cilen;
	int cichapMdType;

	if (gotOptions.neg_mru) {
	    if ((len - ptr) < CILEN_SHORT) {
		dprint("ackci error(1). len - " + len + ", off - " + ptr);
		return false;
	    }
	    citype = p.getByte(ptr++);
	    cilen = p.getByte(ptr++);

	    cishort = p.getShort(ptr);
	    ptr += 2;

	    if (citype != CI_MRU || cilen != CILEN_SHORT
		|| cishort != gotOptions.mru) {
		dprint("ackci error(2).");
		return false;
	    }
	}

	if (gotOptions.neg_asyncmap) {
	    if (len - ptr < CILEN_LONG) {
		dprint("ackci error(3). len - " + len + ", off - " + ptr);
		return false;
	    }
	    citype = p.getByte(ptr++);
	    cilen = p.getByte(ptr++);

	    cilong = p.getInt(ptr);
	    ptr += 4;

	    if (citype != CI_ASYNCMAP || cilen != CILEN_LONG
		|| cilong != gotOptions.asyncmap) {
		dprint("ackci error(4).");
		return false;
	    }
	}

	if (gotOptions.neg_chap) {
	    if (len - ptr < CILEN_CHAP) {
		dprint("ackci error(5). len - " + len + ", off - " + ptr);
		return false;
	    }
	    citype = p.getByte(ptr++);
	    cilen = p.getByte(ptr++);

	    cishort = p.getShort(ptr);
	    ptr += 2;
	    cichapMdType = p.getByte(ptr++);

	    if (citype != CI_AUTHTYPE || cilen != CILEN_CHAP
		|| cishort != PPP.PPP_CHAP
		|| cichapMdType != gotOptions.chap_mdtype) {
		dprint("ackci error(6).");
		return false;
	    }
	} else if (gotOptions.neg_upap) {
	    if (len - ptr < CILEN_SHORT) {
		dprint("ackci error(7). len - " + len + ", off - " + ptr);
		return false;
	    }

	    citype = p.getByte(ptr++);
	    cilen = p.getByte(ptr++);

	    cishort = p.getShort(ptr);
	    ptr += 2;

	    if (citype != CI_AUTHTYPE || cilen != CILEN_SHORT
		|| cishort != PPP.PPP_PAP) {
		dprint("ackci error(8).");
		return false;
	    }
	}

	if (gotOptions.neg_lqr) {
	    if (len - ptr < CILEN_LQR) {
		dprint("ackci error(9). len - " + len + ", off - " + ptr);
		return false;
	    }
	    citype = p.getByte(ptr++);
	    cilen = p.getByte(ptr++);

	    cishort = p.getShort(ptr);
	    ptr += 2;
	    cilong = p.getInt(ptr);
	    ptr += 4;

	    if (citype != CI_QUALITY || cilen != CILEN_LQR
		|| cishort != PPP.PPP_LQR
		|| cilong != gotOptions.lqr_period) {
		dprint("ackci error(10).");
		return false;
	    }
	}

	if (gotOptions.neg_magicnumber) {
	    if (len - ptr < CILEN_LONG) {
		dprint("ackci error(11). len - " + len + ", off - " + ptr);
		return false;
	    }
	    citype = p.getByte(ptr++);
	    cilen = p.getByte(ptr++);
	    cilong = p.getInt(ptr);
	    ptr += 4;

	    if (citype != CI_MAGICNUMBER
		|| cilen != CILEN_LONG
		|| cilong != gotOptions.magicnumber) {
		dprint("ackci error(12)" +
		       Util.hex(cilong) + " != " +
		       Util.hex(gotOptions.magicnumber));

		return false;
	    }
	}

	if (gotOptions.neg_pcompression) {
	    if (len - ptr < CILEN_VOID) {
		dprint("ackci error(13). len - " + len + ", off - " + ptr);
		return false;
	    }
	    citype = p.getByte(ptr++);
	    cilen = p.getByte(ptr++);

	    if (citype != CI_PCOMPRESSION || cilen != CILEN_VOID) {
		dprint("ackci error(14).");
		return false;
	    }
	}

	if (gotOptions.neg_accompression) {
	    if (len - ptr < CILEN_VOID) {
		dprint("ackci error(15). len - " + len + ", off - " + ptr);
		return false;
	    }
	    citype = p.getByte(ptr++);
	    cilen = p.getByte(ptr++);

	    if (citype != CI_ACCOMPRESSION || cilen != CILEN_VOID) {
		dprint("ackci error(16).");
		return false;
	    }
	}

	return true;
    }

    // Handle a Nak of our configuration request.
    protected boolean nakci(int code, Packet p, int len) {
	dprintTrace("nakci.");
	int ptr = 0;
	int citype, cilen;
	int cishort;
	int cilong;
	int cichap;
	// no records which options this Nak carried, so the later loop can refuse a second copy; try1
	// collects the changes and reaches gotOptions only at the end.
	LcpOptions no = new LcpOptions();
	LcpOptions try1 = new LcpOptions();

	try1.copy(gotOptions);

	// Nak for MRU
	if (gotOptions.neg_mru && len >= CILEN_SHORT
	    && p.getByte(ptr + 1) == CILEN_SHORT
	    && p.getByte(ptr) == CI_MRU) {

	    // Each matched option subtracts its length from len so the final check can prove the whole
	    // Nak was consumed.
	    len -= CILEN_SHORT;
	    ptr += 2;
	    cishort = p.getShort(ptr);
	    ptr += 2;
	    no.neg_mru = true;

	    // A suggested MRU is taken if it is no larger than ours or below DEFMRU: with want 1500,
	    // 1000 is taken but 2000 is ignored.
	    if (cishort <= wantOptions.mru || cishort < DEFMRU)
		try1.mru = cishort;
	}

	// Nak for async control characters
	if (gotOptions.neg_asyncmap && len >= CILEN_LONG
	    && p.getByte(ptr + 1) == CILEN_LONG
	    && p.getByte(ptr) == CI_ASYNCMAP) {

	    len -= CILEN_LONG;
	    ptr += 2;
	    cilong = p.getInt(ptr);
	    ptr += 4;
	    no.neg_asyncmap = true;
	    // The next request carries the union of our map and the peer's suggestion.
	    try1.asyncmap = gotOptions.asyncmap | cilong;
	}

	// Nak for the authentication type
	if ((gotOptions.neg_chap || gotOptions.neg_upap)
	    && len >= CILEN_SHORT
	    && p.getByte(ptr) == CI_AUTHTYPE
	    && p.getByte(ptr + 1) >= CILEN_SHORT) {

	    // len is reduced by the option's own length, so the unknown-protocol branch must also skip
	    // its extra bytes.
	    cilen = p.getByte(ptr + 1);
	    len -= cilen;
	    ptr += 2;
	    cishort = p.getShort(ptr);
	    ptr += 2;

	    // If they want us to authenticate with UPAP
	    if (cishort == PPP.PPP_PAP && cilen == CILEN_SHORT) {
		if (!gotOptions.neg_chap) {
		    // Fail unless we also tried CHAP
		    dprint("Rcvd BAD NAKCI (1).");
		    return false;
		}
		// Don't do CHAP if they asked for PAP
		try1.neg_chap = false;
	    }
	    // If they want us to authenticate using CHAP
	    else if (cishort == PPP.PPP_CHAP && cilen == CILEN_CHAP) {
		// Reads the digest byte that follows the protocol in a length-5 CHAP option.
		cichap = p.getByte(ptr++);

		if (gotOptions.neg_chap) {
		    // Give up CHAP if the digest types differ
		    if (cichap != gotOptions.chap_mdtype)
			try1.neg_chap = false;
		} else {
		    // Don't try UPAP if they want CHAP
		    try1.neg_upap = false;
		}
	    } else {
		// Disable chap if we failed UPAP
		if (gotOptions.neg_chap) {
		    try1.neg_chap = false;
		}
		// Disable upap if we failed CHAP
		else {
		    try1.neg_upap = false;
		}
		// Skips past any bytes beyond the four already read, keeping ptr on the next option.
		ptr += cilen - CILEN_SHORT;
	    }
	}

	// A workaround for peers that nak our PAP request again.
	if (!gotOptions.neg_chap
	    && gotOptions.neg_upap
	    && len >= CILEN_SHORT
	    && p.getByte(ptr + 1) == CILEN_SHORT
	    && p.getByte(ptr) == CI_AUTHTYPE) {

	    // A second PAP auth option consumed here turns PAP off in the next request.
	    len -= CILEN_SHORT;
	    ptr += 2;
	    cishort = p.getShort(ptr);
	    ptr += 2;

	    try1.neg_upap = false;
	}

	// Nak for link quality reporting
	if (gotOptions.neg_lqr && len >= CILEN_LQR
	    && p.getByte(ptr + 1) == CILEN_LQR
	    && p.getByte(ptr) == CI_QUALITY) {

	    len -= CILEN_LQR;
	    ptr += 2;
	    cishort = p.getShort(ptr);
	    ptr += 2;
	    cilong = p.getInt(ptr);
	    ptr += 4;
	    no.neg_lqr = true;

	    // A quality protocol other than LQR disables LQR; otherwise the suggested period is
	    // adopted.
	    if (cishort != PPP.PPP_LQR)
		try1.neg_lqr = false;
	    else
		try1.lqr_period = cilong;
	}

	// We do not request compression, so it should have been rejected
	if (p.getByte(ptr) == CI_PCOMPRESSION
	    || p.getByte(ptr) == CI_ACCOMPRESSION) {
	    dprint("Bad NAKCI. Should be REJCI");
	    return false;
	}

	// Any remaining options must be ones we did not ask for.
	while (len > CILEN_VOID) {
	    // Options appended by the peer are allowed only if we did not request them, they were not
	    // already in this Nak, and their lengths are correct.
	    citype = p.getByte(ptr++);
	    cilen = p.getByte(ptr++);
	    // A length below an option's header or running past the packet end fails the Nak.
	    if (cilen < CILEN_VOID || (len -= cilen) < 0) {
		dprint("Rcvd BAD NAKCI (2).");
		return false;
	    }
	    // Skips the option's value bytes so ptr lands on the next type.
	    ptr += cilen - 2;

	    switch (citype) {
	    case CI_MRU:
		if (gotOptions.neg_mru || no.neg_mru || cilen != CILEN_SHORT) {
		    dprint("Rcvd BAD NAKCI (3).");
		    return false;
		}
		break;

	    case CI_ASYNCMAP:
		if (gotOptions.neg_asyncmap
		    || no.neg_asyncmap
		    || cilen != CILEN_LONG) {
		    dprint("Rcvd BAD NAKCI (4).");
		    return false;
		}
		break;

	    case CI_AUTHTYPE:
		if (gotOptions.neg_chap
		    || no.neg_chap
		    || gotOptions.neg_upap
		    || no.neg_upap) {
		    dprint("Rcvd BAD NAKCI (5).");
		    return false;
		}
		break;

	    case CI_QUALITY:
		if (gotOptions.neg_lqr
		    || no.neg_lqr
		    || cilen != CILEN_LQR) {
		    dprint("Rcvd BAD NAKCI (9).");
		    return false;
		}
		break;

	    case CI_MAGICNUMBER:
		if (gotOptions.neg_magicnumber
		    || no.neg_magicnumber
		    || cilen != CILEN_LONG) {
		    dprint("Rcvd BAD NAKCI (6).");
		    return false;
		}
		break;

	    case CI_PCOMPRESSION:
		if (gotOptions.neg_pcompression
		    || no.neg_pcompression
		    || cilen != CILEN_VOID) {
		    dprint("Rcvd BAD NAKCI (7).");
		    return false;
		}
		break;

	    case CI_ACCOMPRESSION:
		if (gotOptions.neg_accompression
		    || no.neg_accompression
		    || cilen != CILEN_VOID) {
		    dprint("Rcvd BAD NAKCI (8).");
		    return false;
		}
		break;
	    }
	}

	// If there is still anything left, this packet is bad.
	if (len != 0) {
	    dprint("Rcvd BAD NAKCI (10).");
	    return false;
	}

	// While opened the Nak is only validated; numloops is reset before the new options take
	// effect.
	if (state != FSM_STATE_OPENED) {	// not opened
	    try1.numloops = 0;
	    gotOptions.copy(try1);
	}
	return true;
    }

    /**
     * A Reject must echo our requested options in addci order with unchanged values; each one
     * matched is turned off in try1, and len must reach 0 or the Reject is refused.
     */
    protected boolean rejci(int code, Packet p, int len) {
	dprintTrace("rejci.");
	int ptr = 0;
	int cishort;
	int cilong;
	int cichap;
	LcpOptions try1 = new LcpOptions();

	try1.copy(gotOptions);

	if (gotOptions.neg_mru && len >= CILEN_SHORT
	    && p.getByte(ptr + 1) == CILEN_SHORT
	    && p.getByte(ptr) == CI_MRU) {

	    len -= CILEN_SHORT;
	    ptr += 2;
	    cishort = p.getShort(ptr);
	    ptr += 2;

	    if (cishort != gotOptions.mru) {
		dprint("Rcvd BAD REJCI (1).");
		return false;
	    }
	    try1.neg_mru = false;
	}

	if (gotOptions.neg_asyncmap && len >= CILEN_LONG
	    && p.getByte(ptr + 1) == CILEN_LONG
	    && p.getByte(ptr) == CI_ASYNCMAP) {

	    len -= CILEN_LONG;
	    ptr += 2;
	    cilong = p.getInt(ptr);
	    ptr += 4;

	    if (cilong != gotOptions.asyncmap) {
		dprint("Rcvd BAD REJCI (2).");
		return false;
	    }
	    try1.neg_asyncmap = false;
	}

	if (gotOptions.neg_chap && len >= CILEN_CHAP
	    && p.getByte(ptr + 1) == CILEN_CHAP
	    && p.getByte(ptr) == CI_AUTHTYPE) {

	    len -= CILEN_CHAP;
	    ptr += 2;
	    cishort = p.getShort(ptr);
	    ptr += 2;
	    cichap = p.getByte(ptr++);

	    if (cishort != PPP.PPP_CHAP
		|| cichap != gotOptions.chap_mdtype) {
		dprint("Rcvd BAD REJCI (3).");
		return false;
	    }
	    // Don't agree
	    try1.neg_chap = false;
	    // A CHAP reject leaves neither auth option in the next request.
	    try1.neg_upap = false;	// presumably his reject too
	}

	if (!gotOptions.neg_chap &&
	    gotOptions.neg_upap && len >= CILEN_SHORT
	    && p.getByte(ptr + 1) == CILEN_SHORT
	    && p.getByte(ptr) == CI_AUTHTYPE) {

	    len -= CILEN_SHORT;
	    ptr += 2;
	    cishort = p.getShort(ptr);
	    ptr += 2;

	    if (cishort != PPP.PPP_PAP) {
		dprint("Rcvd BAD REJCI (4).");
		return false;
	    }
	    // Don't agree
	    try1.neg_upap = false;
	}

	if (gotOptions.neg_lqr && len >= CILEN_LQR
	    && p.getByte(ptr + 1) == CILEN_LQR
	    && p.getByte(ptr) == CI_QUALITY) {

	    len -= CILEN_LQR;
	    ptr += 2;
	    cishort = p.getShort(ptr);
	    ptr += 2;
	    cilong = p.getInt(ptr);
	    ptr += 4;

	    if (cishort != PPP.PPP_LQR || cilong != gotOptions.lqr_period) {
		dprint("Rcvd BAD REJCI (5).");
		return false;
	    }
	    try1.neg_lqr = false;
	}

	if (gotOptions.neg_magicnumber && len >= CILEN_LONG
	    && p.getByte(ptr + 1) == CILEN_LONG
	    && p.getByte(ptr) == CI_MAGICNUMBER) {

	    len -= CILEN_LONG;
	    ptr += 2;
	    cilong = p.getInt(ptr);
	    ptr += 4;

	    if (cilong != gotOptions.magicnumber) {
		dprint("Rcvd BAD REJCI (6).");
		return false;
	    }
	    try1.neg_magicnumber = false;
	}

	if (gotOptions.neg_pcompression && len >= CILEN_VOID
	    && p.getByte(ptr + 1) == CILEN_VOID
	    && p.getByte(ptr) == CI_PCOMPRESSION) {

	    len -= CILEN_VOID;
	    ptr += 2;
	    try1.neg_pcompression = false;
	}

	if (gotOptions.neg_accompression && len >= CILEN_VOID
	    && p.getByte(ptr + 1) == CILEN_VOID
	    && p.getByte(ptr) == CI_ACCOMPRESSION) {

	    len -= CILEN_VOID;
	    ptr += 2;
	    try1.neg_accompression = false;
	}

	// If there is still anything left, this packet is bad.
	if (len != 0) {
	    dprint("Rcvd BAD REJCI (7).");
	    return false;
	}

	// As in nakci, the adjustments are kept only while not opened.
	if (state != FSM_STATE_OPENED)	// not opened
	    gotOptions.copy(try1);
	return true;
    }

    /**
     * Returns true for the four codes handled here, including those ignored, and false for any
     * other code.
     */
    protected boolean extcode(int code, int id, Packet p, int len) {
	dprintTrace("extcode.");
	switch (code) {

	case PROTREJ:
	    rprotrej(p, len);
	    break;

	case ECHOREQ:
	    if (state != FSM_STATE_OPENED)	// not opened
		break;
	    dprintTrace("rcvd Echo-Req id " + id);
	    // Builds the Echo-Reply in place: the first four bytes become our magic number and the
	    // rest of the request's data goes back unchanged; requests arriving before the opened
	    // state are dropped.
	    p.putInt(gotOptions.magicnumber, 0);
	    sdata(ECHOREP, (byte)id, p, 0, len);
	    break;

	case ECHOREP:
	    gotEchoReply(p, len);
	    break;

	// Discard-Requests are accepted and dropped.
	case DISCREQ:
	    break;

	default:
	    return false;
	}
	return true;
    }

    // The other side has rejected our sent protocol packet
    void rprotrej(Packet p, int len) {
	if (len < 2) {
	    dprint("rcvd short protocol-rej");
	    return;
	}
	// The rejected protocol number is the first two bytes; it is passed on to ppp.protrej only
	// while LCP is opened.
	int prot = p.getShort(0);
	dprintTrace("rcvd Protocol-Rej for " + Util.hex(prot));

	if (state != FSM_STATE_OPENED) {	// not opened
	    dprint("discarded. LCP in " + PPPFsm.stateStr(state));
	    return;
	}

	ppp.protrej(prot);
    }

    public void protrej() {
	dprint("Protocol reject!");
	super.protrej();
    }

    /**
     * Sends the whole packet as the data of a Protocol-Reject under a fresh identifier; currentID
     * is incremented before use.
     */
    void sprotrej(Packet p) {
	sdata(PROTREJ, ++currentID, p, 0, p.dataLength());
    }

    /**
     * True while an echo request is outstanding; echoFailures counts consecutive timer expiries
     * with one outstanding, up to maxEchoFailures.
     */
    private boolean echoPending = false;
    private int echoFailures;
    private static final int maxEchoFailures = 16;

    /**
     * Sends a request only if nothing arrived from the peer for longer than echoInterval, then
     * arms the timer either way; with an interval of 30000 and the last packet 40000 ms ago, a
     * request goes out now.
     */
    private void echoStart() {
	dprint("echoStart");

	if (echoInterval > 0) {
	    echoFailures = 0;

	    // If he sent us a packet recently, wait a while
	    if (System.currentTimeMillis() - ppp.lastPktTime >
		echoInterval) {
		sendEchoReq();
		echoPending = true;
	    } else {
		echoPending = false;
	    }

	    timeout(echoInterval);
	}
    }

    private void echoStop() {
	dprint("echoStop");

	// The timer is cancelled only while a request is outstanding.
	if (echoPending) {
	    untimeout();
	    echoPending = false;
	}
	echoFailures = 0;
    }

    /**
     * On each timer expiry with a request still outstanding, one failure is counted and the
     * request resent; the 17th consecutive expiry closes the link. With nothing outstanding,
     * echoStart decides whether to send.
     */
    void openTimerCallback() {

	if (echoInterval > 0) {
	    // If sent one before, and didn't receive a reply
	    if (echoPending) {
		if (++echoFailures > maxEchoFailures) {
		    dprint("No response to echo reqs");
		    close();
		    return;
		}
		sendEchoReq();
		return;
	    }
	    echoStart();
	}
    }

    // Received a reply to an echo request.
    private void gotEchoReply(Packet p, int len) {
	if (len < 4) {
	    dprint("Echo-Rep too short");
	    return;
	}

	// Ignore replies carrying our own magic number (looped-back line)
	if (p.getInt(0) == gotOptions.magicnumber) {
	    return;
	}
	// A valid reply clears the failure count and starts a new echo cycle.
	echoFailures = 0;
	echoStart();
    }

    void sendEchoReq() {
	// The magic number goes at offset 8 of a 12-byte packet, 0 if none was negotiated;
	// currentReqID records the identifier used, and the packet is recycled once sdata returns.
	Packet ep = PPPpacket.get(0, 12);
	ep.putInt(gotOptions.neg_magicnumber ? gotOptions.magicnumber : 0, 8);
	currentReqID = ++currentID;
	sdata(ep, ECHOREQ, currentReqID, 4);
	ep.recycle();
    }

    protected void retransmit() {
    }

    /**
     * Draws a random int from a generator seeded with the current time in milliseconds, used for
     * our magic number and for Nak suggestions.
     */
    private int magic() {

	// Initialize magic numbers
	Random r = new Random(System.currentTimeMillis());
	return r.nextInt();
    }
}
