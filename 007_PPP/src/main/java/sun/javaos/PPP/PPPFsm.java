/*
 * Runs the generic PPP negotiation automaton that a concrete control protocol extends by
 * implementing the abstract hooks. Received control packets enter through input, which checks the
 * header and sends each code to a handler that moves the shared state field, replies, and calls
 * hooks such as up, down, starting, finished and the option routines. Administrative events (open,
 * close, lowerup, lowerdown, protrej) drive that same state field. The inherited timer drives
 * retransmission: timeout starts it, untimeout stops it, and callback resends Configure-Request or
 * Terminate-Request until retransmits reaches zero. The sdata overloads frame every outgoing
 * packet, capping its payload at peer_mru.
 */
package sun.javaos.PPP;

import java.util.Random;

import javaos.javax.system.jdi.Packet;

import sun.javaos.CondDebug;
import sun.javaos.Timer;
import sun.javaos.Util;
import sun.javaos.net.ProtocolStack;

abstract class PPPFsm extends Timer {
    /**
     * Packets received in INITIAL or STARTING are dropped by input, and lowerup or open move the
     * machine out of them.
     */
    private static final int

    FSM_STATE_INITIAL = 0,	
    FSM_STATE_STARTING = 1;

    protected static final int

    FSM_STATE_CLOSED = 2,
    FSM_STATE_STOPPED = 3;

    private static final int

    FSM_STATE_CLOSING = 4,
    FSM_STATE_STOPPING = 5,
    FSM_STATE_REQSENT = 6,
    FSM_STATE_ACKRCVD = 7,
    FSM_STATE_ACKSENT = 8;

    static final int FSM_STATE_OPENED = 9;

    protected static final int

    CONFREQ = 1,	 
    CONFACK = 2,	 
    CONFNAK = 3,	 
    CONFREJ = 4,	 
    TERMREQ = 5,	 
    TERMACK = 6,	 
    CODEREJ = 7,	 
    PROTOREJ = 8,	 
    ECHOREQ = 9,	 
    ECHOREP = 10,	 
    DISCARDREQ = 11;	 

    /**
     * PASSIVE is tested in callback, RESTART in open, and SILENT in open and lowerup.
     */
    protected static final int

    FSM_FLAG_PASSIVE = 1,	
    FSM_FLAG_RESTART = 2,	
    FSM_FLAG_SILENT = 4;	

    public static final int

    DEFTIMEOUT = 3000,		
    DEFMAXCOFREQUESTS = 10,	
    DEFMAXTERMREQS = 2,		
    DEFMAXNAKLOOPS = 5;		

    protected String name;	  
    private int protocol;   
    /**
     * Holds one of the FSM_STATE_ values; every event handler below switches on it.
     */
    int state;		   
    int flags;		   
    /**
     * Pre-incremented for each new request, so as a byte it wraps from 127 to -128.
     */
    protected byte currentID;	   
    /**
     * Id of the outstanding request; Ack, Nak and Reject replies are accepted only when their id
     * matches it.
     */
    protected byte currentReqID;   
    /**
     * Caps the payload of every sdata call at peer_mru - FSM_HEADERLEN, for example 1500 - 4 =
     * 1496 bytes.
     */
    protected int peer_mru = 1500;     
    /**
     * Cleared by each sconfreq and set by the first accepted Ack, Nak or Reject, so a duplicate
     * reply to the same request is ignored.
     */
    protected boolean seen_ack;	   

    protected int timeouttime;		
    protected int maxconfreqtransmits;  
    /**
     * Transmissions still allowed for the current request; callback gives up once it is zero or
     * less.
     */
    protected int retransmits;		
    protected int maxtermtransmits;     
    protected int nakloops;		
    protected int maxnakloops;		

    /**
     * Frame prefix copied in front of every outgoing packet; its code, id and length follow at
     * offsets header.length + FSM_*OFFSET.
     */
    byte[] header = new byte[FSM_HEADERLEN];
				   
    public static final int FSM_HEADERLEN = 2 + 2;
    private static final int FSM_CODEOFFSET = 0;
    private static final int FSM_IDOFFSET = 1;
    private static final int FSM_LENOFFSET = 2;
    PPP ppp;	

    PPPFsm(PPP ppp, int protocol, String name){
	super();
	
	this.ppp = ppp;
	this.protocol = protocol;
	this.name = name;
	// address, control, then the protocol number
	header[0] = (byte)0xff;
	header[1] = 3;
	// The protocol is stored high byte first, so 0x1234 becomes 0x12 then 0x34.
	header[2] = (byte)(protocol >> 8);
	header[3] = (byte)protocol;
	this.state = FSM_STATE_INITIAL;
	this.flags = 0;

	this.timeouttime = DEFTIMEOUT;
	this.maxconfreqtransmits = DEFMAXCOFREQUESTS;
	this.maxtermtransmits = DEFMAXTERMREQS;
	this.maxnakloops = DEFMAXNAKLOOPS;

	// The starting id is seeded from the clock and only its low 8 bits are kept.
	currentID = (byte)(new Random(System.currentTimeMillis())).nextInt();
    }


    /**
     * Reads code, id and length from the first four bytes, and len becomes the payload length. For
     * example, a length field of 10 on a 12-byte packet gives len 6, which passes both checks. A
     * length field below 4, or one exceeding the bytes present, drops the packet.
     */
    void input(Packet packet ) { 
        int code,
	    id,
	    len;

	if (packet.dataLength() < FSM_HEADERLEN) {
	    dprint("Received short header - " + packet.dataLength());
	    return;
	}
        code = packet.getByte(FSM_CODEOFFSET);
	id   = packet.getByte(FSM_IDOFFSET);
	len  = packet.getShort(FSM_LENOFFSET);
	len -= FSM_HEADERLEN;

	if (len < 0) {
	    dprint("Received illegal len in hdr - " + len);
	    return;
	}

	if (len > packet.dataLength() - FSM_HEADERLEN) {
	    dprint("Received short packet - " + packet.dataLength() + ", hdrlen - " + len);
	    return;
	}

	if ((state == FSM_STATE_INITIAL) ||
            (state == FSM_STATE_STARTING)) {
            dprint("Received packet in state - " + stateStr(state));
            return;
        }

        // Skips the code/id/length bytes, so each handler sees the payload at offset 0.
        packet.shiftHeader(FSM_HEADERLEN);

	switch(code) {
	case CONFREQ:
	    rconfreq(id,packet,len);
	    break;

	case CONFACK:
	    rconfack(id,packet,len);
	    break;

	case CONFNAK:
	case CONFREJ:
	    rconfnakrej(code, id,packet, len);
            break;

	case TERMREQ:
	    rtermreq(id,packet, len);
	    break;

	case TERMACK:
	    rtermack(id,packet, len);
	    break;

	case CODEREJ:
	    rcoderej(id,packet, len);
	    break;

	// extcode gets unknown codes first; when it declines, a Code-Reject carrying the len payload
	// bytes is sent with id+1.
	default:
	    if (!extcode(code, id,packet, len)) {
	       	sdata(CODEREJ, (byte)(id+1),packet, 0,len);
	    }
	    break;
	}
    }



    /**
     * In CLOSED the request is refused with Terminate-Ack. In STOPPED and OPENED the machine first
     * sends its own request, and OPENED also takes the layer down. CLOSING and STOPPING ignore the
     * request.
     */
    private void rconfreq(int id,Packet packet,int len) {
	int reqci;
	dprintTrace("RCONFREQ id " + Util.hex(id) + ", state " + stateStr(state)); 

	switch(state) {
	case FSM_STATE_CLOSED:

	    sdata(TERMACK,(byte)id);
            return;

	case FSM_STATE_STOPPED:

	    sconfreq(false);
	    break;

	case FSM_STATE_CLOSING:
	case FSM_STATE_STOPPING:

	    return;
	    
	case FSM_STATE_OPENED:

	    down();
	    sconfreq(false);
	    break;

	case FSM_STATE_REQSENT:
	case FSM_STATE_ACKRCVD:
	case FSM_STATE_ACKSENT:

	    break;
	}

	// reqci judges the peer's options and returns the reply code; the reply is built in the
	// received packet itself, using its current data length.
	reqci = reqci(packet, len);

	sdata(packet, reqci, (byte)id, packet.dataLength());

	// An Ack completes opening only if our own request was already acked (ACKRCVD); otherwise the
	// state becomes ACKSENT and waits for the peer's Ack.
	if (reqci == CONFACK) {

	    if (state == FSM_STATE_ACKRCVD) {
		untimeout();
		state = FSM_STATE_OPENED;
		up();
	    } else {
                state = FSM_STATE_ACKSENT;
	    }
	    nakloops = 0;

	} else {

	    if (state == FSM_STATE_ACKRCVD) {
		state = FSM_STATE_REQSENT;
	    }

	    if (reqci == CONFNAK) {
                nakloops++;
	    }
	}
    }



    private void rconfack(int id, Packet packet, int len) {
        dprintTrace("RCONFACK id " + Util.hex(id) + ", state " + stateStr(state)); 

	// The reply must answer the request currently outstanding.
	if( (currentReqID != (byte)id) || (seen_ack == true) ) {

            dprint("RCONFACK unexpected. id " + Util.hex(id) + ", currentReqID " + Util.hex(currentReqID) + ", state " + stateStr(state) + ", seen_ack " + seen_ack);
	    return;
	}
        // A false result from ackci is only logged; the Ack is still processed.
        if( ackci(id, packet, len) == false ) {
            dprintTrace("recvd bad ACK. len - " + len + ", id - " + Util.hex(id ));
	}
	
	seen_ack = true;

	switch(state) {
	case FSM_STATE_CLOSED:
	case FSM_STATE_STOPPED:
	    sdata(TERMACK,(byte)id);
            break;
	case FSM_STATE_ACKRCVD:
	    untimeout();
	    sconfreq(false);
	    state = FSM_STATE_REQSENT;
            break;
	case FSM_STATE_ACKSENT:
	    untimeout();
	    state = FSM_STATE_OPENED;
	    retransmits = maxconfreqtransmits;
	    up();
            break;
	case FSM_STATE_OPENED:
	    down();
	    sconfreq(false);
	    state = FSM_STATE_REQSENT;
	    break;
	// Our request was acked, so the retry count is refilled and the receive async map is taken
	// from the LCP options, or 0xffffffff when the map was not negotiated.
	case FSM_STATE_REQSENT:
	    state = FSM_STATE_ACKRCVD;
	    retransmits = maxconfreqtransmits;
	    ppp.setRcvAsyncMap(ppp.lcp.gotOptions.neg_asyncmap ? ppp.lcp.gotOptions.asyncmap : 0xffffffff);
	    break;
	case FSM_STATE_CLOSING:
	case FSM_STATE_STOPPING:
	    break;
	}
    }



    private void rconfnakrej(int code, int id, Packet packet, int len) {
        boolean ret;
        dprintTrace("RCONFNAKREJ id " + Util.hex(id) + ", state " + stateStr(state));

	if( (currentReqID != (byte)id) || (seen_ack == true) ) {

            dprint("RCONFNAKREJ unexpected. id " + Util.hex(id) + ", reqid " + currentReqID + ", state " + stateStr(state));
	    return;
	}
	if( code == CONFNAK ) {
	    ret = nakci(id, packet, len);
	} else {
	    ret = rejci(id, packet, len);
	}
	// A rejected Nak or Reject returns before seen_ack is set, so a later valid reply with the
	// same id can still be handled.
	if( ret == false ) {
	    dprint("Invalid CONFNAK or CONFREJ");
	    return;
	}
	ppp.setRcvAsyncMap(ppp.lcp.gotOptions.neg_asyncmap ? ppp.lcp.gotOptions.asyncmap : 0xffffffff);
	seen_ack = true;
	switch(state) {
	case FSM_STATE_CLOSED:
	case FSM_STATE_STOPPED:
	    sdata(TERMACK,(byte)id);
	    break;

	case FSM_STATE_ACKRCVD:
	    untimeout();
	    sconfreq(false);
	    state = FSM_STATE_REQSENT;
	    break;

	// sconfreq is called while still in a negotiating state, so it skips resetci and sends the
	// options that nakci or rejci just adjusted. It does use a new id and a full retry count.
	case FSM_STATE_REQSENT:
	case FSM_STATE_ACKSENT:
	    untimeout();			
	    sconfreq(false);
            break;

	// Here sconfreq runs while the state is OPENED, so resetci restores the initial options before
	// the new request.
	case FSM_STATE_OPENED:
	    down();
	    sconfreq(false);
	    state = FSM_STATE_REQSENT;
	    break;

	case FSM_STATE_CLOSING:
	case FSM_STATE_STOPPING:
	    break;
	}
    }



    /**
     * A Terminate-Ack is sent in every state once the switch finishes.
     */
    private void rtermreq(int id,Packet packet, int len) {
        dprintTrace("RTERMREQ id " + Util.hex(id) + ", state " + stateStr(state));

	switch(state) {
	case FSM_STATE_CLOSED:
	case FSM_STATE_STOPPED:
	case FSM_STATE_CLOSING:
	case FSM_STATE_STOPPING:
	case FSM_STATE_REQSENT:
	    break;
	case FSM_STATE_ACKRCVD:
	case FSM_STATE_ACKSENT:
	    state = FSM_STATE_REQSENT;
	    break;
	// With retransmits at 0, the first timer callback finds the count exhausted and moves STOPPING
	// to STOPPED, so the machine waits one timeout without sending a Terminate-Request.
	case FSM_STATE_OPENED:
	    dprintTrace("Terminated at peer's req.");
	    down();
	    retransmits = 0;
	    state = FSM_STATE_STOPPING;
	    timeout(timeouttime);
	    break;
	}
	sdata(TERMACK,(byte)id);
    }



    private void rtermack(int id,Packet packet, int len) {
        dprintTrace("RTERMACK id " + Util.hex(id) + ", state " + stateStr(state));
	switch(state) {
	case FSM_STATE_CLOSING:
	    untimeout();
	    state = FSM_STATE_CLOSED;
            finished();
	    break;

	case FSM_STATE_STOPPING:
	    untimeout();
	    state = FSM_STATE_STOPPED;
            finished();
	    break;

	case FSM_STATE_ACKRCVD:
	    state = FSM_STATE_REQSENT;
	    break;

	case FSM_STATE_OPENED:
	    down();
	    sconfreq(false);
	    state = FSM_STATE_REQSENT;
	    break;

	case FSM_STATE_ACKSENT:
	case FSM_STATE_REQSENT:
	    break;
	}
    }



    /**
     * The payload starts with the rejected packet's own header; its code and id are read only for
     * the trace.
     */
    private void rcoderej(int id,Packet packet, int len) {
        int rejCode;	
        int rejId;
	dprintTrace("RCODEREJ id " + Util.hex(id) + " state " + stateStr(state));

	if( len < FSM_HEADERLEN ) {
	    dprint("Rcvd short Code-Reject packet.");
	    return;
	}

        rejCode = packet.getByte(FSM_CODEOFFSET);
        rejId = packet.getByte(FSM_IDOFFSET);
        dprintTrace("Rcvd Code-Rej for code " + rejCode + ", id " + Util.hex(rejId));
	if( state == FSM_STATE_ACKRCVD ) {
	    state = FSM_STATE_REQSENT;
	}
    }

    /**
     * The four negotiating states stop the timer and fall through into the STOPPED case, so each
     * ends in STOPPED with finished called.
     */
    void protrej(){
        dprintTrace("PROTREJ state " + stateStr(state));
	switch(state) {
	case FSM_STATE_CLOSED:
	    state = FSM_STATE_CLOSED;
            finished();
	    break;

	case FSM_STATE_STOPPING:
	case FSM_STATE_REQSENT:
	case FSM_STATE_ACKRCVD:
	case FSM_STATE_ACKSENT:
	    untimeout();

	case FSM_STATE_STOPPED:
	    state = FSM_STATE_STOPPED;
            finished();
	    break;

	case FSM_STATE_CLOSING:
	    untimeout();
	    state = FSM_STATE_CLOSED;
            finished();
	    break;

	// retransmits starts at maxtermtransmits and is decremented after this send. With the default
	// of 2, one callback sends a second Terminate-Request and the next callback gives up.
	case FSM_STATE_OPENED:
	    down();
	    retransmits = maxtermtransmits;
            currentReqID = ++currentID;
	    sdata(TERMREQ,currentReqID);
	    timeout(timeouttime);
	    retransmits--;
	    state = FSM_STATE_STOPPING;
	    break;

	default:
            dprint("Protocol-reject in state " + stateStr(state));
	    break;
	}
    }


    void lowerup(){
        dprint("lowerup");
	switch(state) {
	case FSM_STATE_INITIAL:
	    state = FSM_STATE_CLOSED;
	    break;

	// sconfreq runs while the state is still STARTING, so resetci and the nak counter reset happen
	// before the first request.
	case FSM_STATE_STARTING:
	    if( ((flags & FSM_FLAG_SILENT) != 0) ){
		state = FSM_STATE_STOPPED;
	    } else {
		sconfreq(false);
		state = FSM_STATE_REQSENT;
	    }
	    break;

	default:
            dprint("Up event in state " + stateStr(state));
	}
    }



    void open(){
        dprint("open");
	switch(state) {
	case FSM_STATE_INITIAL:
	    state = FSM_STATE_STARTING;
	    starting();
	    break;

	case FSM_STATE_CLOSED:
	    if( (flags & FSM_FLAG_SILENT) != 0) {	
		state = FSM_STATE_STOPPED;
            } else {		             
		sconfreq(false);
		state = FSM_STATE_REQSENT;
	    }
	    break;

	// No break: after becoming STOPPING the code takes the restart path below. There lowerdown
	// moves STOPPING to STARTING, and lowerup then sends a fresh request.
	case FSM_STATE_CLOSING:
	    state = FSM_STATE_STOPPING;

	case FSM_STATE_STOPPED:
	case FSM_STATE_OPENED:
	    // A restart takes the link through a down and up sequence, which sends a new
	    // Configure-Request unless SILENT is set.
	    if( (flags & FSM_FLAG_RESTART) != 0 ) {
		lowerdown();
		lowerup();
	    }
	    break;

	default:
            dprint("Open event in state " + stateStr(state));
	}
    }




    void lowerdown(){
        dprint("lowerdown");
	switch(state) {
	case FSM_STATE_CLOSED:
	    state = FSM_STATE_INITIAL;
	    break;
        case FSM_STATE_STOPPED:
	    state = FSM_STATE_STARTING;
	    starting();
	    break;
	case FSM_STATE_CLOSING:
	    state = FSM_STATE_INITIAL;
	    untimeout();
            finished();
	    break;
	case FSM_STATE_STOPPING:
	case FSM_STATE_REQSENT:
	case FSM_STATE_ACKRCVD:
	case FSM_STATE_ACKSENT:
	    state = FSM_STATE_STARTING;
	    untimeout();
	    break;
	case FSM_STATE_OPENED:
	    down();
	    state = FSM_STATE_STARTING;
	    break;
	default:
            dprint("Down Event in state " + stateStr(state));
	}
    }




    void close() {
        dprint("close");
	switch(state) {
	case FSM_STATE_STARTING:
	    state = FSM_STATE_INITIAL;
            finished();
	    break;
	case FSM_STATE_STOPPED:
	    state = FSM_STATE_CLOSED;
	    break;
	case FSM_STATE_STOPPING:
	    state = FSM_STATE_CLOSING;
	    break;
	case FSM_STATE_OPENED:
	    down();
	case FSM_STATE_REQSENT:
	case FSM_STATE_ACKRCVD:
	case FSM_STATE_ACKSENT:
	    // Only OPENED skips untimeout; it reaches here by falling through after down.
	    if(state != FSM_STATE_OPENED) {
		untimeout();
            }
	    // Same countdown as protrej: the default allows two Terminate-Requests before callback
	    // moves CLOSING to CLOSED.
	    retransmits = maxtermtransmits;
	    currentReqID = ++currentID;
	    sdata(TERMREQ,currentReqID);
            timeout(timeouttime);
	    retransmits--;
	    state = FSM_STATE_CLOSING;
	    break;

	default:
            dprint("Close Event in state " + stateStr(state));
	}

    }



    /**
     * Option state is reset only when negotiation starts from outside REQSENT, ACKRCVD and
     * ACKSENT. A retransmission keeps the previous id and count, so the peer's reply to an earlier
     * copy still matches currentReqID.
     */
    private void sconfreq(boolean retransmit) {
	int     len;

	if( (state != FSM_STATE_ACKRCVD) &&  
	    (state != FSM_STATE_ACKSENT) &&
	    (state != FSM_STATE_REQSENT) ) {

            resetci();			
	    nakloops = 0;
	}
	if( retransmit == false ) {
	    retransmits = maxconfreqtransmits;
            currentReqID = ++currentID;

	}
	dprintTrace("sconfreq id - " + Util.hex(currentReqID) + ", retr - " + retransmit);
	seen_ack = false;
	len = cilen();

	// The options are written after the frame prefix and the code/id/length bytes, at offset 8;
	// the 4-argument sdata then fills those eight bytes in front.
	Packet packet = PPPpacket.get(0, FSM_HEADERLEN+header.length+len+2);
        addci(packet,FSM_HEADERLEN+header.length);
	sdata(packet, CONFREQ, currentReqID, len);
	packet.recycle();
	retransmits--;
	timeout(timeouttime);
    }



    protected void untimeout(){   
	dprint("untimeout");
        stop();
    }


    protected void timeout(int time) { 
        start(time);
    }

    /**
     * Holds ProtocolStack.lock for the whole transition; the finally block releases it even if a
     * hook throws.
     */
    public void callback(long time) {
        dprintTrace("Timer callback state - " + stateStr(state));

	try {
	    ProtocolStack.lock.lock();

	    switch(state) {
	    case FSM_STATE_CLOSING:
	    case FSM_STATE_STOPPING:
		if (retransmits <= 0) {
		    state = (state == FSM_STATE_CLOSING  ? FSM_STATE_CLOSED : FSM_STATE_STOPPED);
		    finished();
		} else {
		    // Each Terminate-Request retransmission gets a new id.
		    currentReqID = ++currentID;
		    sdata(TERMREQ,currentReqID);
		    timeout(timeouttime);
		    retransmits--;
		}
		break;

	    case FSM_STATE_REQSENT:
	    case FSM_STATE_ACKSENT:
	    case FSM_STATE_ACKRCVD:

		if (retransmits <= 0) {
		    dprint("Timeout sending Conf-Req");

		    // Retries are used up; finished runs only when PASSIVE is clear, and a passive machine
		    // just sits in STOPPED.
		    state = FSM_STATE_STOPPED;
		    if( (flags & FSM_FLAG_PASSIVE) == 0 ) {
			dprint("timeout: FSM_FLAG_PASSIVE is clear");
			finished();
		    } else {
			dprint("timeout: FSM_FLAG_PASSIVE is clear");
		    }
		} else {
		    // The retransmit hook runs before sconfreq(true) resends with the same id; ACKRCVD
		    // falls back to REQSENT because our request is outstanding again.
		    retransmit();
		    sconfreq(true);
		    if( state == FSM_STATE_ACKRCVD ) {
			state = FSM_STATE_REQSENT;
		    }
		}
		break;

	    case FSM_STATE_OPENED:
                openTimerCallback();
		break;

	    default:
		break; 
	    }
	} finally {
	    ProtocolStack.lock.unlock();
	}
    }


    protected abstract void up();

    protected abstract void down();

    
    /**
     * Returns true if the subclass handled the code; false makes input send a Code-Reject.
     */
    protected abstract boolean extcode(int code, int id, Packet packet, int len);

    abstract void starting();


    abstract void resetci();

    protected abstract void finished();

    protected abstract int cilen();

    /**
     * Must write cilen() bytes of options starting at offset.
     */
    protected abstract void addci(Packet packet,int offset);

    /**
     * Returns CONFACK, CONFNAK or CONFREJ, which rconfreq sends as the reply code and uses to
     * choose the next state.
     */
    protected abstract int reqci(Packet packet,int len);

    protected abstract boolean ackci(int id,Packet packet,int olen);

    protected abstract boolean nakci(int id,Packet packet ,int olen);

    protected abstract boolean rejci(int id,Packet packet,int olen);

    protected abstract void retransmit();

    abstract void openTimerCallback();

    /**
     * dprint logs at level 3, and dprintTrace uses level 4 for per-packet detail.
     */
    protected void dprint(String msg) {
	CondDebug.println(2039, 3, name + ": " + msg);
    }

    protected static String stateStr(int state) {
	switch(state) {
	case FSM_STATE_INITIAL:  return "INITIAL";
	case FSM_STATE_STARTING: return "STARTING";
	case FSM_STATE_CLOSED:   return "CLOSED";
	case FSM_STATE_STOPPED:  return "STOPPED";
	case FSM_STATE_CLOSING:  return "CLOSING";
	case FSM_STATE_STOPPING: return "STOPPING";
	case FSM_STATE_REQSENT:  return "REQSENT";
	case FSM_STATE_ACKRCVD:  return "ACKRCVD";
	case FSM_STATE_ACKSENT:  return "ACKSENT";
	case FSM_STATE_OPENED:   return "OPENED";
	default: 	         return "Unknown state";
	}
    }


    protected void dprintTrace(String msg) {
	CondDebug.println(2039, 4, name + ": " + msg);
    }

    /**
     * Writes the frame prefix at offsets 0 to 3 and the code/id/length bytes at 4 to 7. It then
     * copies len bytes from datapacket into the payload at offset 8. The length field counts the
     * code/id/length bytes, so len 10 is written as 14.
     */
    protected void sdata(Packet packet, int code, byte id, Packet datapacket, int offset, int len) {
	if (len > peer_mru - FSM_HEADERLEN) {
	    len = peer_mru - FSM_HEADERLEN;
	}

	packet.setHeaderOffset(0);

	packet.putBytes(header, 0, 0, header.length);

	packet.putByte((byte)code, FSM_CODEOFFSET+header.length);
        packet.putByte(id, FSM_IDOFFSET+header.length);
        packet.putShort((short)(len + FSM_HEADERLEN), FSM_LENOFFSET+header.length);

	packet.setHeaderOffset(FSM_HEADERLEN+header.length);
	if (datapacket != null && len > 0) {
	    packet.putBytes(datapacket, offset, 0, len);
	}

	packet.setDataLength(len);
	packet.setHeaderOffset(0);

	ppp.output(packet);
    }

    /**
     * Sends nothing when len is 0 or less; otherwise it frames the data in a new packet and
     * recycles that packet after output.
     */
    protected void sdata(int code, byte id, Packet datapacket, int offset, int len) {
	if (len > peer_mru - FSM_HEADERLEN) {
	    len = peer_mru - FSM_HEADERLEN;
	}
	if (len > 0) {
	    Packet packet = PPPpacket.get(0, FSM_HEADERLEN+header.length+len+2);

	    sdata(packet, code, id, datapacket, offset, len);
            packet.recycle();
	}
    }


    /**
     * Sends a header-only packet whose length field is 4; this is used for Terminate-Ack and
     * Terminate-Request.
     */
    protected void sdata(int code, byte id) {
	Packet packet = PPPpacket.get(0, FSM_HEADERLEN+header.length+2);

        sdata(packet, code, id, null, 0, 0);
        packet.recycle();
    }


    /**
     * Same framing as the Packet version, with the payload copied from a byte array.
     */
    protected void sdata(int code, byte id, byte []datapacket, int offset, int len) {
	if (len > peer_mru - FSM_HEADERLEN) {
	    len = peer_mru - FSM_HEADERLEN;
	}
	Packet packet = PPPpacket.get(0, FSM_HEADERLEN+header.length+len+2);

	packet.putBytes(header, 0, 0, header.length);

	packet.putByte((byte)code, FSM_CODEOFFSET+header.length);
        packet.putByte(id, FSM_IDOFFSET+header.length);
        packet.putShort((short)(len + FSM_HEADERLEN), FSM_LENOFFSET+header.length);

	packet.setHeaderOffset(FSM_HEADERLEN+header.length);
	if (len > 0) {
	    packet.putBytes(datapacket, offset, 0, len);
	}

	packet.setDataLength(len);
	packet.setHeaderOffset(0);

	ppp.output(packet);
	packet.recycle();
    }

    /**
     * Expects the payload already at offset 8, from addci or reqci. Only the eight bytes in front
     * are written, and the data length is set to len plus both headers.
     */
    protected void sdata(Packet packet, int code, byte id, int len) {
	if (len > peer_mru - FSM_HEADERLEN) {
	    len = peer_mru - FSM_HEADERLEN;
	}

	packet.setHeaderOffset(0);

	packet.putBytes(header, 0, 0, header.length);

	packet.putByte((byte)code, FSM_CODEOFFSET+header.length);
        packet.putByte(id, FSM_IDOFFSET+header.length);
        packet.putShort((short)(len + FSM_HEADERLEN), FSM_LENOFFSET+header.length);

	packet.setDataLength(len + FSM_HEADERLEN + header.length);
	ppp.output(packet);
    }

}
