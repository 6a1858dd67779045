/*
 * Runs the client side of CHAP: it answers a peer's challenge with an MD5 response and reports the
 * outcome to PPPAuth. Client and server states advance through authWithPeer, lowerup and
 * lowerdown, and input checks the client state before it accepts a challenge. input strips the
 * 4-byte header and dispatches on the code. A challenge computes the digest and sends a response,
 * which arms the response timer; that timer resends the response until Success or Failure stops
 * it.
 */
package sun.javaos.PPP;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javaos.javax.system.jdi.Packet;

import sun.javaos.CondDebug;

class PPPChap {
    PPP ppp;
    PPPChapChallengeTimer challengeTimer;
    PPPChapResponseTimer responseTimer;
    PPPChapRechallengeTimer rechallengeTimer;


    private static final int CHAP_HEADERLEN = 4;

    private static final int CHAP_DIGEST_MD5 = 5;

    public static final int CHAP_CHALLENGE = 1;
    public static final int CHAP_RESPONSE =  2;
    public static final int CHAP_SUCCESS	 =  3;
    public static final int CHAP_FAILURE	 =  4;

    private static final int MIN_CHALLENGE_LENGTH = 32;
    private static final int MAX_CHALLENGE_LENGTH = 64;

    private static final int MAX_RESPONSE_LENGTH = 16;

    private static final int CHAPCS_INITIAL = 0;		/* Lower layer down, not opened */
    private static final int CHAPCS_CLOSED = 1;		/* Lower layer up, not opened */
    private static final int CHAPCS_PENDING = 2;	/* Auth-up, waiting for the lower */
    private static final int CHAPCS_LISTEN = 3;	/* Auth-down, waiting for challenge */
    private static final int CHAPCS_RESPONSE = 4;	/* Auth-down, challenge/response sent */
    private static final int CHAPCS_OPEN = 5;		/* Auth-up and running */

    private static final int CHAPSS_INITIAL = 0;		/* Lower layer down, not opened */
    private static final int CHAPSS_CLOSED = 1;		/* Lower layer up, not opened */
    private static final int CHAPSS_PENDING = 2;	/* Auth-up, waiting for the lower */
    private static final int CHAPSS_INITIAL_CHAL = 3;  /* We've sent the first challenge */
    private static final int CHAPSS_OPEN = 4;		/* We've received a valid response */
    private static final int CHAPSS_RECHALLENGE = 5;	/* We've sent another challenge */
    private static final int CHAPSS_BADAUTH = 6;	/* We've received a bad response */

    private static final int CHAP_DEFTIMEOUT = 3000;
    private static final int CHAP_DEFTRANSMITS = 10000;

    /**
     * clientstate holds CHAPCS_ values and serverstate holds CHAPSS_ values; lowerdown resets both
     * to their INITIAL value.
     */
    int clientstate;
    int serverstate;
    /**
     * Delay given to responseTimer.start after each response is sent.
     */
    int timeouttime;
    int max_transmits;
    /**
     * Digest type requested by the peer; only CHAP_DIGEST_MD5 produces a response.
     */
    int resp_type;
    int chal_interval;

    PPPChap(PPP ppp) {
	this.ppp = ppp;
	clientstate = CHAPCS_INITIAL;
	serverstate = CHAPSS_INITIAL;
	timeouttime = CHAP_DEFTIMEOUT;
	max_transmits = CHAP_DEFTRANSMITS;
	challengeTimer = new PPPChapChallengeTimer(this);
	responseTimer = new PPPChapResponseTimer(this);
	rechallengeTimer = new PPPChapRechallengeTimer(this);
    }


    String chapOurName = "";
    String chapOurSecret = "";
    String chapServerName = "";

    /**
     * The credentials are stored in every case. Before the lower layer is up (INITIAL or PENDING),
     * the client waits in PENDING and lowerup later moves it to LISTEN; otherwise it listens at
     * once.
     */
    void authWithPeer(String chapOurName, String chapServerName, String chapOurSecret, int resp_type) {
	this.chapOurName = chapOurName;
	this.chapServerName = chapServerName;
	this.chapOurSecret = chapOurSecret;
	this.resp_type = resp_type;

	if (clientstate == CHAPCS_INITIAL || clientstate == CHAPCS_PENDING) {
	    clientstate = CHAPCS_PENDING;
	    return;
	}

	clientstate = CHAPCS_LISTEN;
    }

    /**
     * INITIAL moves to CLOSED. A PENDING client moves to LISTEN, and a PENDING server moves to
     * INITIAL_CHAL.
     */
    void lowerup() {
	dprintTrace("chapLowerUp");

	if (clientstate == CHAPCS_INITIAL)
		clientstate = CHAPCS_CLOSED;
	else if (clientstate == CHAPCS_PENDING)
		clientstate = CHAPCS_LISTEN;

	if (serverstate == CHAPSS_INITIAL)
		serverstate = CHAPSS_CLOSED;
	else if (serverstate == CHAPSS_PENDING)
		serverstate = CHAPSS_INITIAL_CHAL;
    }

    /**
     * Stops whichever timer the current states may have running, then resets both sides; a later
     * chapResponseTimer tick then returns without sending.
     */
    void lowerdown() {
	dprintTrace("chapLowerDown");

	if (serverstate == CHAPSS_INITIAL_CHAL || serverstate == CHAPSS_RECHALLENGE)
	    challengeTimer.stop();
        else if (serverstate == CHAPSS_OPEN && chal_interval != 0)
	    rechallengeTimer.stop();
	if (clientstate == CHAPCS_RESPONSE)
	    responseTimer.stop();
	clientstate = CHAPCS_INITIAL;
  	serverstate = CHAPSS_INITIAL;
    }

    /**
     * Only sides past CLOSED have an exchange to fail; each failure is reported to PPPAuth before
     * both sides are reset.
     */
    void protrej() {
	dprintTrace("chapProtocolReject");
	if (serverstate != CHAPSS_INITIAL && serverstate != CHAPSS_CLOSED)
	    ppp.auth.authPeerFail(PPP.PPP_CHAP);
	if (clientstate != CHAPCS_INITIAL && clientstate != CHAPCS_CLOSED)
	    ppp.auth.authWithpeerFail(PPP.PPP_CHAP);
	lowerdown();
    }

    void input(Packet p) {
	dprintTrace("input. len - " + p.dataLength());
	int code;
	int id;
	int len;

	// The header is code, identifier and a 16-bit length that counts the header itself. E.g. a
	// length of 24 with only 20 bytes received is dropped.
	if (p.dataLength() < CHAP_HEADERLEN) {
	    dprint("recvd short header");
	    return;
	}

	int	off = 0;
	code = p.getByte(off++);
	id = p.getByte(off++);
	len = p.getShort(off);
	off += 2;
	if (len < CHAP_HEADERLEN) {
	    dprint("rcvd illegal length");
	    return;
	}
	if (len > p.dataLength()) {
	    dprint("rcvd short packet");
	    return;
	}
	// After the shift, handlers read offset 0 as the first byte after the header.
	p.shiftHeader(CHAP_HEADERLEN);
	switch (code) {
	    case CHAP_CHALLENGE:
		chapReceiveChallenge(p, id);
		break;
	    case CHAP_RESPONSE:
		chapReceiveResponse(p, id);
		break;
	    case CHAP_SUCCESS:
		chapReceiveSuccess(p, id);
		break;
	    case CHAP_FAILURE:
		chapReceiveFailure(p, id);
		break;
	    default:
		dprint("Unknown CHAP code - " + code);
		break;
	}
    }

    /**
     * Last computed digest; chapSendResponse sends it again on each retransmission.
     */
    byte[] resultDigest = new byte[MAX_RESPONSE_LENGTH];

    /**
     * resp_id echoes the challenge identifier in the response; resp_transmits counts sends and
     * restarts at 0 for each new challenge.
     */
    int resp_id;
    int resp_transmits;

    /**
     * The body is a one-byte value length, the value, and then the sender's name filling the rest.
     * E.g. 21 data bytes with a value length of 16 leave a 4-byte name.
     */
    void chapReceiveChallenge(Packet p, int id) {
	dprintTrace("rcvd Challenge - " + id);
	int len;
	int name_len;
	byte[] rchallenge;
	byte[] rname;

	// Challenges are dropped while CLOSED or PENDING; a challenge that arrives in RESPONSE
	// replaces the one being answered.
	if (clientstate == CHAPCS_CLOSED || clientstate == CHAPCS_PENDING) {
	    dprint("rcvd challenge in - " + clientstate);
	    return;
	}

	if (p.dataLength() < 2) {
	    dprint("rcvd short packet");
	    return;
	}

	int	off = 0;
	len = p.getByte(off++);
	if (len < 0 || p.dataLength() - off < len) {
	    dprint("rcvd short pkt. dlen - " + p.dataLength() + ", off - " + off
		   + ", rchallenge_len - " + len);
	    return;
	}

	rchallenge = new byte[len];
	if (rchallenge == null) {
	    dprint("Error insufficient memory");
	    return;
	}
	p.getBytes(off, rchallenge, 0, len);
	off += len;

	name_len = 0;
	rname = null;
	if (p.dataLength() - off > 0) {
	    name_len = p.dataLength() - off;	// the name is the rest of the packet
	    rname = new byte[name_len];
	    if (rname == null) {
		dprint("Error insufficient memory");
		return;
	    }
	    if (p.dataLength() - off < name_len) {
		dprint("rcvd short pkt. dlen - " + p.dataLength() + ", off - " + off
		       + ", rname_len - " + name_len);
		return;
	    }
	    p.getBytes(off, rname, 0, name_len);
	    off += name_len;

	    dprintTrace("rcvd remote hostname " + rname);

	    // When a server name is configured, the sender's name must equal it or the challenge is
	    // dropped; with none configured, any sender is answered.
	    if (chapServerName.length() > 0) {
		if (chapServerName.compareTo(new String(rname, 0)) != 0) {
		    dprint("our remote hostname - " + chapServerName + ", rcvd remote hostname - " + rname);
		    return;
		}
	    }
	}
	// Note: If our Authentication Protocol field contains a hostname, the name MUST match the Identifier field in the challenge.  If
	// 		 there is no match, the challenge MAY be ignored.  The Name field of the response shall contain the same value placed in
	//		 name field of a supplied challenge, that is, the hostname for the challenging host (as supplied by the challenging host).
	//		 The value placed in the name field of an unsolicited response is a local matter.   Typically, it is either the authenticator's
	//		 hostname or a destination address.


	if (clientstate == CHAPCS_RESPONSE)
		responseTimer.stop();

	resp_id = id;
	resp_transmits = 0;

	switch (resp_type) {
	    case CHAP_DIGEST_MD5:
		try {
		    MessageDigest	md = null;
		    // MD5 runs over the identifier byte, then the secret, then the challenge value, and
		    // this order must match the authenticator's.
		    md = MessageDigest.getInstance("MD5");
		    md.reset();
		    md.update((byte)resp_id);
		    byte[]	tchallenge = new byte[chapOurSecret.length()];
		    // This getBytes form keeps only the low 8 bits of each char of the secret.
		    chapOurSecret.getBytes(0, chapOurSecret.length(), tchallenge, 0);
		    md.update(tchallenge);
		    md.update(rchallenge);
		    resultDigest = md.digest();
		} catch (NoSuchAlgorithmException e) { }
		chapSendResponse();
		break;
	    default:
		dprint("Unknown digest type - " + resp_type);
		break;
	}
    }


    private void chapReceiveResponse(Packet p, int id) {
	dprintTrace("rcvd Response - " + id);
    }


    private void chapReceiveSuccess(Packet p, int id) {
	dprintTrace("rcvd Success - " + id);
	int len;

	if (clientstate == CHAPCS_OPEN) {
	    // Authentication completed.  must be a retransmission.
	    return;
	}

	// Only a Success that answers an outstanding response counts: it stops retransmission and lets
	// PPPAuth clear CHAP_WITHPEER.
	if (clientstate != CHAPCS_RESPONSE) {
	    dprint("chapReceiveSuccess in " + clientstate);
	    return;
	}

	responseTimer.stop();
	len = p.dataLength();

	clientstate = CHAPCS_OPEN;

	ppp.auth.authWithpeerSuccess(PPP.PPP_CHAP);
    }

    private void chapReceiveFailure(Packet p, int id) {
	dprintTrace("rcvd Failure - " + id);
	int len;

	// Failure is honoured only while a response is outstanding; PPPAuth then closes LCP.
	if (clientstate != CHAPCS_RESPONSE) {
	    dprint("chapReceiveFailure in " + clientstate);
	    return;
	}

	responseTimer.stop();

	len = p.dataLength();

	dprint("CHAP Authentication failed.");

	ppp.auth.authWithpeerFail(PPP.PPP_CHAP);
    }

    private static final byte[] header = {(byte)0xFF, (byte)0x03, (byte)0xC2, (byte)0x23};

    private void chapSendResponse() {
	byte[] 	resdigest = resultDigest;
	byte[] 	respresp;
	int		len;

	respresp = resdigest;
		
	// The CHAP length counts the 4-byte header, the value-size byte, the digest and our name. E.g.
	// a 16-byte digest and a 6-character name give 27.
	len = CHAP_HEADERLEN + 1 + respresp.length + chapOurName.length();

	// 4-byte PPP header in front of the CHAP packet, plus 2 spare bytes
	Packet	p = PPPpacket.get(0, 4 + len + 2);
	p.setHeaderOffset(0);
	int	off = 0;
	// The fixed 4-byte array goes first, so the CHAP fields start at offset 4.
	p.putBytes(header, 0, off, header.length);
	off += header.length;
	p.putByte(CHAP_RESPONSE, off++);
	p.putByte((byte)resp_id, off++);
	p.putShort(len, off);
	off += 2;
	p.putByte((byte)resdigest.length, off++);
	p.putBytes(resdigest, 0, off, resdigest.length);
	off += resdigest.length;
	byte[]	temp = new byte[chapOurName.length()];
	chapOurName.getBytes(0, chapOurName.length(), temp, 0);
	p.putBytes(temp, 0, off, temp.length);
	off += temp.length;

	// The spare bytes are not sent; in the example above, 27 + 4 = 31.
	p.setDataLength(len + 4);
	ppp.output(p);
	p.recycle();

	// Each send enters RESPONSE and rearms the timer, which is what lets chapResponseTimer resend
	// the same digest.
	clientstate = CHAPCS_RESPONSE;
	responseTimer.start(timeouttime);
	resp_transmits++;
    }


    void chapChallengeTimer(long l) {
    }

    void chapRechallengeTimer(long l) {
    }

    /**
     * Resends only while a response is still outstanding; after Success or lowerdown the tick does
     * nothing.
     */
    void chapResponseTimer(long l) {
	if (clientstate != CHAPCS_RESPONSE)
	    return;

	chapSendResponse();
    }



    static void dprint(String s) {
	CondDebug.println(2039, 3, "PPPChap: " + s);
    }

    static void dprintTrace(String s) {
	CondDebug.println(2039, 4, "PPPChap: " + s);
    }
}
