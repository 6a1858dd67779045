package sun.javaos.PPP;

import javaos.javax.system.jdi.Packet;

import sun.javaos.CondDebug;
import sun.javaos.Timer;

/**
 * Implements the PAP (user/password link level authentication) protocol.
 *
 */
class PPPUpap {

    /**
     * The state machine we belong to.
     */
    PPP ppp;

    /*
     * Client states.
     */
    private static final int UPAPCS_INITIAL=0;	/* Lower layer down */
    private static final int UPAPCS_CLOSED=1;		/* Lower layer up, no auth started */
    private static final int UPAPCS_PENDING=2;	/* Auth-Reqw; need up */
    private static final int UPAPCS_AUTHREQ=3;	/* Auth-Req sent */
    private static final int UPAPCS_OPEN=4;		/* We've done an ACK */
    private static final int UPAPCS_BADAUTH=5;	/* We've nak'd their ACK */

    /*
     * Server states.
     */
    private static final int UPAPSS_INITIAL=0;	/* Lower layer down */
    /**
     * rauthreq treats every server state below UPAPSS_LISTEN as not listening, so INITIAL, CLOSED
     * and PENDING must stay numerically below LISTEN.
     */
    private static final int UPAPSS_CLOSED=1;		/* Lower layer up, no auth started */
    private static final int UPAPSS_PENDING=2;	/* Waiting for lower layer */
    private static final int UPAPSS_LISTEN=3;
    private static final int UPAPSS_OPEN=4;		/* We've done an ACK */
    private static final int UPAPSS_BADAUTH=5;	/* We've nak'd their ACK */

    /**
     * Length of the PAP header: code, id and length.
     */
    private static final int UPAP_HEADERLEN=4;

    /**
     * PAP codes go in the first byte after the frame header.
     */
    public static final int UPAP_AUTHREQ=0x01;
    public static final int UPAP_AUTHACK=0x02;
    public static final int UPAP_AUTHNAK=0x03;

     private static final int UPAP_DEFTIMEOUT=3000;  /* Time to wait for auth-reqs */
    private static final int UPAP_DEFREQTIME=30000; /* Time to wait for peer request */

    /*
     * Timers...
     */
    PPPUpapTimer timer;
    PPPUpapReqTimer reqTimer;

   /*
     * Client (request sender) and Server (request receiver) support
     * independent authentication.  The client authenticates us with
     * the peer; the server authenticates the peer.
     */

    private String us_user;
    private String us_passwd;
    private int us_clientstate;
    private int us_serverstate;
    /**
     * Incremented before each auth-req, so the first request carries id 1; only its low 8 bits go
     * on the wire.
     */
    private int us_id;			/* avoid getting old messages */

    private int us_timeouttime;
    private int us_maxtransmits;
    private int us_reqtimeout;
    private int us_transmits;

    private String remUsername;
    private String remPassword;
    
    PPPUpap(PPP ppp) {
	this.ppp = ppp;

	/*
	 * Set us and our peer to initial states.
	 */
	us_user = null;
	us_passwd = null;
	us_clientstate = UPAPCS_INITIAL;
	us_serverstate = UPAPSS_INITIAL;
	us_id = 0;
	us_timeouttime = UPAP_DEFTIMEOUT;
	// With this default, at most 10 auth-reqs are sent before timeout reports failure.
	us_maxtransmits = 10;
	us_reqtimeout = UPAP_DEFREQTIME;
	reqTimer = new PPPUpapReqTimer(this);
	timer = new PPPUpapTimer(this);
    }

    /*
     * Start our authentication with our remote peer.
     */
    void authWithPeer(String user, String passwd) {
	us_user = user;
	us_passwd = passwd;
	// Resetting the count gives each call a full retry budget.
	us_transmits = 0;

	/*
	 * If we are in the initial or pending state,
	 * then go to the pending state and wait for the lower layer
	 * to come up.  Otherwise we are all set; do the auth now.
	 */
	if ((us_clientstate == UPAPCS_INITIAL) ||
	    (us_clientstate == UPAPCS_PENDING))
	    us_clientstate = UPAPCS_PENDING;
	else
	    sauthreq();	/* send an auth-request */
    }

    /*
     * Let the peer start to authenticate.
     */
    void authPeer() {
	/*
	 * If we are in the initial or pending state,
	 * then go to the pending state and wait for the lower layer
	 * to come up.  Otherwise we are all set; start listening.
	 */
	if ((us_serverstate == UPAPSS_INITIAL) ||
	    (us_serverstate == UPAPSS_PENDING))
	   us_serverstate = UPAPSS_PENDING;
	else { 
	    // A us_reqtimeout of zero or less means listening with no deadline for the peer's request.
	    if (us_reqtimeout > 0) {	
		us_serverstate = UPAPSS_LISTEN;
		reqTimer.start(us_reqtimeout);
	    } else
		us_serverstate = UPAPSS_LISTEN;
	}
    }

    /*
     * No reply to our auth-request in time.
     */
    void timeout(long timeout) {
	// Ignores a late firing once an ack, a nak or lowerdown has moved the client out of
	// UPAPCS_AUTHREQ.
	if (us_clientstate != UPAPCS_AUTHREQ)
	    return;
	// us_transmits counts requests sent. With the default of 10, the timeout that follows the
	// tenth send gives up instead of resending.
	if (us_transmits >= us_maxtransmits) {
	    dprint("No response to PAP auth-req");
    	    us_clientstate = UPAPCS_BADAUTH;
	    // 0xc023 is the PAP protocol number, the same two bytes as in the frame header.
	    ppp.auth.authWithpeerFail(PPP.PPP_PAP);
	} else
	    sauthreq();
    }

    /*
     * Peer doesn't give us its name/password quick enough.
     */
    void reqTimeout(long timeout) {
	// Ignores a firing after the server state has left UPAPSS_LISTEN.
	if (us_serverstate != UPAPSS_LISTEN)
	    return;
	ppp.auth.authPeerFail(PPP.PPP_PAP);
	us_serverstate = UPAPSS_BADAUTH;
    }

    /*
     * Set a link to the UP state.
     */
     void lowerup() {
	if (us_clientstate == UPAPCS_INITIAL)
		us_clientstate = UPAPCS_CLOSED;
	else if (us_clientstate == UPAPCS_PENDING) {
	    /* We were waiting for the lower layer. Do the auth */
	    sauthreq();	/* send an auth-request */
	}

	if (us_serverstate == UPAPSS_INITIAL)
	    us_serverstate = UPAPSS_CLOSED;
	else if (us_serverstate == UPAPSS_PENDING) {
	    us_serverstate = UPAPSS_LISTEN;
	    if (us_reqtimeout > 0)
			reqTimer.start(us_reqtimeout);
	}
    }

    /*
     * Set a link to the DOWN state.
     */
     void lowerdown() {
	// Timers are stopped only in the states in which they were started, before both states are
	// reset.
	if (us_clientstate == UPAPCS_AUTHREQ) {
	    /* Handle this in the case where we have sent and
	       auth-req, but we lose the lower layer.  */
	    timer.stop();
	}

	if ((us_serverstate == UPAPSS_LISTEN) &&
		(us_reqtimeout > 0))
	    reqTimer.stop();

	// Resetting to INITIAL also drops a PENDING request, so authWithPeer and authPeer must be
	// called again after the next lowerup.
	us_clientstate = UPAPCS_INITIAL;
	us_serverstate = UPAPSS_INITIAL;
    }

    /*
     * react to a protocol reject
     */
     void protrej() {
    	// Failures are reported before lowerdown, because lowerdown resets the states these checks
    	// read.
    	if (us_clientstate == UPAPCS_AUTHREQ) {
            dprint("Auth failed due to prot-rej");
	    ppp.auth.authWithpeerFail(PPP.PPP_PAP);
    	}

    	if (us_serverstate == UPAPSS_LISTEN) {
            dprint("Auth of peer failed due to prot-rej");
	    ppp.auth.authPeerFail(PPP.PPP_PAP);
    	}

        lowerdown();
    }

    /*
     * receive input
     */
    void input(Packet p) {
	 dprintTrace("input");

	int code;
	int id;
	int len;
	int pos=0;

	if (p.dataLength() < UPAP_HEADERLEN) {
	    dprint("short header");
	    return;
	}

	code = p.getByte(pos++);
	id   = p.getByte(pos++);
	len  = p.getShort(pos);
	pos +=2;
	// The length field must cover at least the 4-byte header and no more than the bytes received.
	if (len < UPAP_HEADERLEN) {
	    dprint("illegal length");
	    return;
	}
	if (len > p.dataLength()) {
	    dprint("short packet");
	    return;
	}
	// From here on, the handlers read the body from offset 0.
	p.shiftHeader(UPAP_HEADERLEN);

	switch(code) {
	  case UPAP_AUTHREQ:
	    rauthreq(p, id);
	    break;

	  case UPAP_AUTHACK:
	    rauthack(p, id);
	    break;

	  case UPAP_AUTHNAK:
	    rauthnak(p, id);
	    break;

	  default:		/* unknown codes are ignored */
	    break;
	}
    }

    /*
     * We've got a auth-request from peer.
     */
    private void rauthreq(Packet p, int id) {
	dprintTrace("rauthreq");
	int len;
	int pos = 0;
	int retcode = UPAP_AUTHNAK;

	// Requests that arrive before we listen for the peer are dropped without a reply.
	if (us_serverstate < UPAPSS_LISTEN) {
	    return;
	}

	/*
	 * If we receive a duplicate authentication request, we
	 * return the same status as for the first request.
	 * This condition is indicated by the server state being
	 * UPAPSS_OPEN or UPAPSS_BADAUTH.
	 */
	 if (us_serverstate == UPAPSS_OPEN) {
	    sresp(UPAP_AUTHACK,id);      /* Send positive ack */
	    return;
	}

	if (us_serverstate == UPAPSS_BADAUTH) {
	    sresp(UPAP_AUTHNAK,id);      /* Send negative ack */
	    return;
	}

	if (p.dataLength() < 1) {
	    dprint("rauth - rcvd short packet (1)");
	    return;
	}

	// The body holds a length-prefixed name and then a length-prefixed password; each length is
	// checked against the bytes left before reading.
	len =  p.getByte(pos++);
	if (p.dataLength() - pos < len) {
	    dprint("rauth - rcvd short packet (2)");
	    return;
	}
	    
	/*
	 * Get user name
	 */
	if (len == ppp.options.remotePapID.length()) {
	    byte[] b1 = new byte[len];

	    p.getBytes(pos, b1, 0, len);
	    pos += len;
	    // This String constructor turns each byte into one char with a zero high byte.
	    String name = new String(b1,0);
	    dprintTrace("remote ID - "+name+", local - "+
			ppp.options.remotePapID);
	    
	    // An ack needs the name and the password to match exactly in both length and content; any
	    // mismatch leaves retcode as AUTHNAK.
	    if (ppp.options.remotePapID.compareTo(name) == 0) {			
		// A truncated password field returns here with no reply at all, not a nak.
		len =  p.getByte(pos++);
		if (p.dataLength() - pos < len) {
		    dprint("rauth - rcvd short packet(3)");
		    return;
		}
		if (len == ppp.options.remotePapPassword.length()) {
		    byte[] b2 = new byte[len];
		    p.getBytes(pos, b2, 0, len);
		    pos += len;
		    String pw = new String(b2,0);
		    dprintTrace("remote pw received");
		    if (ppp.options.remotePapPassword.compareTo(pw) ==0)
			retcode = UPAP_AUTHACK;
		}
	    }
	}
		 
	/*
	 * Send authentication response.
	 */
	if (us_reqtimeout > 0)
	    reqTimer.stop();
	if (retcode == UPAP_AUTHACK) {
	    // The reply is sent before the auth layer is told the result.
	    sresp(retcode,id);
	    us_serverstate = UPAPSS_OPEN;
	    ppp.auth.authPeerSuccess(PPP.PPP_PAP);
	} else {
 	     sresp(retcode,id, "Login failure");
	    us_serverstate = UPAPSS_BADAUTH;
	    ppp.auth.authPeerFail(PPP.PPP_PAP);
	 }
    }

    /*
     * We've got an ack from our peer.
     */
    private void rauthack(Packet p, int id) {
	int len;
	int pos = 0;
	byte b[];

	 dprintTrace("rauthack ID - "+id+", state "+us_clientstate);

	if (us_clientstate != UPAPCS_AUTHREQ) {
	    /* This can happen if we send an auth-req *and* we
	       don't talk to the peer for long enough to get a reply.  */
	    return;
	} 

	/* Get any message */
	if (p.dataLength() < 1) {
	    dprint("rauthack - short (1)");
	    return;
	}
	// The peer's message is optional and is only logged; a zero length still counts as an ack.
	len = p.getByte(pos++);
	if ((p.dataLength() - pos) < len) {
	    dprint("rauthack - short (2)");
	    return;
	}
	if (len > 0) {
	    b = new byte[len];
            p.getBytes(pos, b,  0, len);
	    dprint(new String(b,0));
	}
	us_clientstate = UPAPCS_OPEN;
	ppp.auth.authWithpeerSuccess(PPP.PPP_PAP);
    }

    /*
     * We've got a nack from our peer.
     */
    private void rauthnak(Packet p, int id) {
	byte b[];
	int len;
	int pos = 0;

	dprintTrace("rauthnak ID - "+id);

	if (us_clientstate != UPAPCS_AUTHREQ) {
	    return;
	}

	/* Get any message */
	
	if (p.dataLength() < 1) {
	    dprint("rauthnak - short (1)");
	    return;
	}
    
	len = p.getByte(pos++);
	if ((p.dataLength() - pos) < len) {
	    dprint("rauthnak - short (2)");
	    return;
	}
	if (len > 0) {
	    b = new byte[len];
            p.getBytes(pos, b,  0, len);
	    dprint(new String(b,0));
	}

	us_clientstate = UPAPCS_BADAUTH;

	dprint("Auth with peer failed");
	ppp.auth.authWithpeerFail(PPP.PPP_PAP);
    }

    /**
     * Frame header of PAP packets sent to our peer.
     */
    private static final byte header[] = {
	(byte)0xff,	// ADDR
	(byte)0x03,    	// CTRL	
	(byte)0xc0,	// protocol (PAP)
	(byte)0x23		// protocol (PAP)
    };

    /**
     * Send an Authenticate packet to our peer.
     */
    private void sauthreq() {
	Packet p;
	// The 4-byte PAP header, two length bytes, then the strings. Example: user "bob" and password
	// "pw12" give 4+2+3+4 = 13, and a data length of 17 with the frame header.
	int len = 2 + us_user.length() + us_passwd.length() + 4;
	int pos = 0;

	// The buffer is 2 bytes larger than the data length set below.
	p = PPPpacket.get(0, header.length + len + 2);
	p.setHeaderOffset(0);

	p.putBytes(header, 0, pos, header.length);
	pos += header.length;
	p.putByte((byte)UPAP_AUTHREQ, pos++);
	p.putByte((byte)++us_id, pos++);
	p.putShort(len, pos);
	pos += 2;

        /*
	 * Construct authentication request packet
         */
	p.putByte((byte) us_user.length(), pos++);
	if (us_user.length() > 0) {
	    byte[] b = new byte[us_user.length()];
	    // This getBytes keeps only the low 8 bits of each char, so one byte per char matches the
	    // length byte written above.
	    us_user.getBytes(0, us_user.length(), b, 0);
	    p.putBytes(b, 0, pos, us_user.length());
	    pos += us_user.length();
	}

	p.putByte((byte) us_passwd.length(), pos++);
	if (us_passwd.length() > 0) {
	    byte[] b1 = new byte[us_passwd.length()];
	    us_passwd.getBytes(0, us_passwd.length(), b1, 0);
	    p.putBytes(b1, 0, pos, us_passwd.length());
	    pos += us_passwd.length();
	}

	p.setDataLength(len + header.length);                         

        ppp.output(p);
	p.recycle();
	us_transmits++;
	// Set after sending, so timeout, rauthack and rauthnak accept the replies to this request.
	us_clientstate = UPAPCS_AUTHREQ;
	timer.start(us_timeouttime);
    }

    
   /*
     * Send a response packet to peer.
     */
    private void sresp(int code, int id) {
	sresp(code, id, null);
    }

    private void sresp(int code, int id, String message) {

	int msglen = message == null ? 0: message.length();
	// Example: "Login failure" is 13 chars, so len = 4+1+13 = 18 and the data length is 22.
	int len = UPAP_HEADERLEN + 1 + msglen;
	Packet p;

	p = PPPpacket.get(0, header.length + len + 2);
	p.setHeaderOffset(0);
	int pos = 0;
	p.putBytes(header, 0, pos, header.length);
	pos += header.length;
	p.putByte((byte)code, pos++);                
	p.putByte((byte)id, pos++);                
	p.putShort(len, pos);
	pos += 2;
	// A null message still sends a zero message-length byte.
	p.putByte((byte)msglen, pos++);		/* Message length */

	if (message != null) {
	    byte[] b = new byte[msglen];
	    message.getBytes(0, msglen, b, 0);
	    p.putBytes(b, 0, pos, msglen);
	    pos += msglen;
	}

	p.setDataLength(len + header.length);                       

        ppp.output(p);
	p.recycle();
    }

    static void dprint(String data) {
        CondDebug.println(
	  2039, 3,
          "PPPUpap: "+data);
    }

    static void dprintTrace(String data) {
        CondDebug.println(
	  2039, 4,
          "PPPUpap: "+data);
    }
}
