/*
 * Keeps a ring of recent PPP frames and, on its own thread, turns them into one-line log text.
 * Callers store each frame through addPacket, which copies at most 62 bytes into the next fixed
 * slot while holding the object lock. run wakes every 250 ms and, holding the same lock, decodes
 * each slot from lastDisplayed up to curIndex. Decoding uses a shared cursor (pktBuf, pktOffset,
 * pktMaxOffset) that initPacketDump sets and nextByte advances, undoing HDLC flag and escape
 * bytes. Frames that do not parse as address 0xff, control 0x03 and a known protocol fall back to
 * a raw hex dump.
 */
package sun.javaos.PPP;

import javaos.javax.system.jdi.Packet;

import sun.javaos.CondDebug;
import sun.javaos.net.IP;

class PPPDebug extends Thread {
    static final int PPPDEBUG_PKTS = 64;
    static final int PPPDEBUG_PKT_LEN = 62;     // **Cannot be longer than 255

    static final int PPPDEBUG_UPDATE_PERIOD = 250;      // Msec

    /**
     * 64 slots of 64 bytes each: byte 0 holds the direction value, byte 1 the stored length, then
     * up to 62 payload bytes, so slot 5 starts at 5*64 = 320.
     */
    byte[] buf = new byte[PPPDEBUG_PKTS * (2 + PPPDEBUG_PKT_LEN)];
    /**
     * Slot that the next addPacket writes; run treats curIndex equal to lastDisplayed as nothing
     * pending.
     */
    int curIndex = 0;
    boolean wrapped;
    int lastDisplayed;

    /**
     * Longer frames are cut to 62 bytes, so a large frame's dump shows only its start; only the
     * low byte of the direction value is kept.
     */
    synchronized void addPacket(int incomming, byte[] newbuf, int offset, int len) {
	if (len > PPPDEBUG_PKT_LEN) {
	    len = PPPDEBUG_PKT_LEN;
	}
	int i = curIndex * (2 + PPPDEBUG_PKT_LEN);
	buf[i++] = (byte) incomming;
	buf[i++] = (byte) len;
	System.arraycopy(newbuf, offset, buf, i, len);
	// Moves to the next slot, going back to 0 after slot 63.
	curIndex = (++curIndex) >= PPPDEBUG_PKTS ? 0 : curIndex;
	wrapped = (curIndex == 0);
    }

    /**
     * Same as the array form, but the bytes are copied out of a Packet with getBytes.
     */
    synchronized void addPacket(int incomming, Packet pkt, int offset, int len) {
	if (len > PPPDEBUG_PKT_LEN) {
	    len = PPPDEBUG_PKT_LEN;
	}
	int i = curIndex * (2 + PPPDEBUG_PKT_LEN);
	buf[i++] = (byte) incomming;
	buf[i++] = (byte) len;
	pkt.getBytes(offset, buf, i, len);
	curIndex = (++curIndex) >= PPPDEBUG_PKTS ? 0 : curIndex;
	wrapped = (curIndex == 0);
    }

    public void run() {
	int bufPtr;
	String packetDump;

	while (true) {
	    try {
		Thread.sleep(PPPDEBUG_UPDATE_PERIOD);
	    } catch (Exception e) {
		CondDebug.println(2039, 2,
			"PPPDebug: Interrupted block." );

		}
	    synchronized(this) {
		// Prints every slot written since the last pass, in write order, through CondDebug at
		// level 3.
		while (curIndex != lastDisplayed) {
		    bufPtr = lastDisplayed * (2 + PPPDEBUG_PKT_LEN);
		    // Both header bytes are masked with 0xff, so a stored value above 127 is read back as
		    // positive.
		    packetDump = dbgDump(buf, bufPtr + 2,
			    (int) buf[bufPtr] & 0xff, (int) buf[bufPtr+1] & 0xff);
		    lastDisplayed =
			    (++lastDisplayed) >= PPPDEBUG_PKTS ? 0 : lastDisplayed;
		    CondDebug.println(2039, 3,
			    packetDump);
		}
	    }
	}
    }

    /**
     * Must run before any nextByte call; dbgDump calls it for each slot so that parsing starts at
     * that slot's payload.
     */
    void initPacketDump(byte[] buf, int offset, int max) {
	pktBuf = buf;
	pktOffset = offset;
	pktMaxOffset = max;
    }

    /**
     * Returns the next unescaped byte as 0..255. A 0x7e flag is skipped, and a 0x7d marks the
     * following byte, which is XORed with 0x20, so 0x7d 0x5e yields 0x7e. Two 0x7d in a row yield
     * 0x7d. Throws once the cursor reaches pktMaxOffset, which callers use to detect the end of
     * the frame.
     */
    private int nextByte() throws Exception {
	int c;
	boolean escaped = false;
	while (true) {
	    if (pktOffset >= pktMaxOffset) {
		throw new Exception("Out of range");
	    }
	    c = pktBuf[pktOffset++];
	    if (c == 0x7e) {          // flag
		continue;
	    } else if (c == 0x7d) {   // escape
		if (escaped) {
		    /* Escape followed by an Escape */

		    return 0x7d;
		} else {
		    escaped = true;
		    continue;
		}
	    }
	    break;
	}

	if (escaped) {
	    return (c  & 0xff) ^ 0x20;
	} else {
	    return c & 0xff;
	}
    }

    private int nextShort() throws Exception {
	// Java evaluates operands left to right, so the first byte read is the high byte: 0x05 0xdc
	// gives 0x05<<8 + 0xdc = 1500.
	return (nextByte() << 8) + nextByte();
    }

    private int nextLong() throws Exception {
	return (nextByte() << 24) + (nextByte() << 16) +
		(nextByte() << 8) + nextByte();
    }

    private int bytesLeft() {
	return pktMaxOffset - pktOffset;
    }

    byte[] pktBuf;
    int pktOffset;
    int pktMaxOffset;

    /**
     * Decodes the frame in place; any exception from the decoders, including running off the end,
     * turns into the raw hex form starting from the slot's first payload byte.
     */
    private String dbgDump(byte[] buf, int offset, int incomming, int len) {
	String data = incomming == 0 ? "PPP<In" : "PPP<Out";
	data += "> ";

	initPacketDump(buf, offset, offset + len);
	try {
	    if (nextByte() != 0xff) {   // all-stations address
		return hexDump(buf, offset, incomming, len);
	    }
	    if (nextByte() != 0x03) {   // UI control
		return hexDump(buf, offset, incomming, len);
	    }
	    // Two-byte protocol field; for 0x21 (IP) the rest of the frame is shown as hex.
	    switch ((nextByte() << 8) + nextByte()) {
	    case 0x21:      // IP
		data += "IP - ";
		data += hexDump();
		break;
	    case PPP.PPP_IPCP:    // IPCP
		data += ipcpDump();
		break;
	    case PPP.PPP_LCP:    // LCP
		data  += lcpDump();
		break;
	    case PPP.PPP_PAP:    // UPAP
		data  += upapDump();
		break;
	    case PPP.PPP_CHAP:    // CHAP
		data  += chapDump();
		break;
	    default:
		return hexDump(buf, offset, incomming, len);
	    }
	} catch(Exception e) {
	    // Casting all errors to raw dump.
	    return hexDump(buf, offset, incomming, len);
	}
	return data;
    }

    private static final String[] lcp_codenames = {
	"ConfReq", "ConfAck", "ConfNak", "ConfRej", "TermReq", "TermAck",
	"CodeRej", "ProtRej", "EchoReq", "EchoResp", "DiscReq" };

    /**
     * Reads code, id and length, then names the code from lcp_codenames using code-1 as the index.
     */
    private String lcpDump() {
	String data = "LCP:";
	int code;
	int id;
	try {
	    code = nextByte();
	    id = nextByte();
	    nextShort();    // length, unused
	    if (code <= lcp_codenames.length) {
		data += " " + lcp_codenames[code-1];
	    } else {
		data += " code - 0x" + Integer.toString(code, 16);
	    }
	    data += ", id - " + Integer.toString(id, 16);
	    data += " <";
	    switch (code) {
	    case 1: // ConfReq
	    case 2: // ConfAck
	    case 3: // ConfNak
	    case 4: // ConfRej
		int type;
		// Each option is a type byte and a length byte that counts both, so an option that is not
		// decoded skips optlen-2 body bytes; decoded options read exactly their own fields.
		while (true) {
		    type = nextByte();
		    int optlen = nextByte();
		    switch (type) {
		    case 1:     // MRU
			data += " mru=" +  nextShort();
			break;
		    case 2: {   // async map
			data += " asyncmap=0x" +
				Integer.toString(nextLong(), 16);
			}
			break;
		    case 7: {   // protocol field compression
			data += " pcomp";
			}
			break;
		    case 8: {   // address/control field compression
			data += " accomp";
			}
			break;
		    case 5: {   // magic number
			data += " magic=0x" +
				Integer.toString(nextLong(), 16);
			}
			break;
		    case 4: {   // quality protocol
			data += " quality=";
			int proto = nextShort();
			data += proto == PPP.PPP_LQR ?
				"lqr" : Integer.toString(proto, 16);
			nextLong();     // reporting period, unused
			}
			break;
		    case 3: {   // authentication protocol
			data += " auth=";
			int protocol = nextShort();
			switch (protocol) {
			case PPP.PPP_PAP:
			    data += "upap";
			    break;
			case PPP.PPP_CHAP:
			    data += "chap" +
				    "(digest " +
				    Integer.toString(nextByte(), 16) +
				    ")";
			    break;
			default:
			    data += Integer.toString(protocol, 16);
			}
		    }
			break;
		    default:
			// an option not decoded: its body is skipped
			for (int i = 2; i < optlen; i++)
			    nextByte();
			break;
		    }
		}

	    default:
		// nothing to do
		break;
	    }
	} catch (Exception e) {
	    // Options end when the packet runs out.
	    return data + " >";
	}
	// Reached for codes outside 1..4; whatever follows the header is shown as hex.
	data += hexDump();
	return data + " >";
    }

    private static final String[] ipcp_codenames = {
	"ConfReq", "ConfAck", "ConfNak", "ConfRej", "TermReq", "TermAck",
	"CodeRej" };

    /**
     * Same layout as lcpDump, but with IPCP options; each address is four bytes read as one int
     * and printed through IP.addrToString.
     */
    private String ipcpDump() {
	String data = "IPCP:";
	int code;
	int id;
	try {
	    code = nextByte();
	    id = nextByte();
	    nextShort();    // length, unused
	    if (code <= ipcp_codenames.length) {
		data += " " + ipcp_codenames[code-1];
	    } else {
		data += " code - 0x" + Integer.toString(code, 16);
	    }
	    data += ", id - " + Integer.toString(id, 16);
	    data += " <";
	    switch (code) {
	    case 1:
	    case 2:
	    case 3:
	    case 4:  /* CONFREQ AND FRIENDS */
		int type;
		while (true) {
		    type = nextByte();
		    int optlen = nextByte();
		    switch (type) {
		    case 1:     // addresses
			data += " addrs=";
			data += IP.addrToString(nextLong());
			data += ",";
			data += IP.addrToString(nextLong());
			break;
		    case 2: {   // compression protocol
			data += " compress ";
			int proto = nextShort();
			switch (proto) {
			case 0x37:
			    data += "VJold";
			    break;
			case 0x2D:
			    data += "VJ";
			    break;
			default:
			    data += Integer.toString(proto, 16);
			    break;
			}
			}
			break;
		    case 3:     // address
			data += " addr=";
			data += IP.addrToString(nextLong());
			break;
		    default:
			// unknown: its body is skipped
			for (int i = 2; i < optlen; i++)
			    nextByte();
			break;
		    }
		}
	    default:
		// Do nothing.
		break;
	    }
	} catch (Exception e) {
	    return data + " >";
	}
	data += hexDump();
	return data + " >";
    }

    private static final String[] upap_codenames = {
	"AuthReq", "AuthAck", "AuthNak" };

    private String upapDump() {
	String data = "UPAP:";
	int code;
	int id;
	try {
	    code = nextByte();
	    id = nextByte();
	    nextShort();    // length, unused

	    if (code <= upap_codenames.length) {
		data += " " + upap_codenames[code-1];
	    } else {
		data += " code - 0x" + Integer.toString(code, 16);
	    }

	    data += ", id - " + Integer.toString(id, 16);
	    data += " <";

	    switch (code) {
	    // AuthReq carries a length-prefixed user name followed by a length-prefixed password.
	    case 1:  {
		int userlen = nextByte();
		byte[] userB = new byte[userlen];
		for (int i = 0; i < userlen; i++) {
		    userB[i] = (byte) nextByte();
		}
		// This constructor puts each byte in the low 8 bits of a char whose high byte is 0, so
		// bytes map one to one onto Latin-1 characters.
		String userS = new String(userB, 0);

		// Skip the password so it never reaches the log.
		int passlen = nextByte();
		for (int i = 0; i < passlen; i++) {
		    nextByte();
		}
		data += "username=" + userS;
		data += ", password=****";
	    }
	    break;
	    case 2:
	    case 3: {
		// AuthAck and AuthNak carry one length-prefixed message.
		int msglen = nextByte();
		byte[] msgB = new byte[msglen];
		for (int i = 0; i < msglen; i++) {
		    msgB[i] = (byte) nextByte();
		}
		String msgS = new String(msgB, 0);
		data += " msg=" + msgS;
	    }
	    break;
	    default:
		// Dont know what this is
		break;
	    }
	} catch (Exception e) {
	    return data + " >";
	}
	data += hexDump();
	return data + " >";
    }

    private static final String[] chap_codenames = {
	"Challenge", "Response", "Success", "Failure" };

    private String chapDump() {
	String data = "CHAP:";
	int code;
	int id;
	try {
	    code = nextByte();
	    id = nextByte();
	    nextShort();    // length, unused
	    if (code <= chap_codenames.length) {
		data += " " + chap_codenames[code-1];
	    } else {
		data += " code - 0x" + Integer.toString(code, 16);
	    }
	    data += ", id - " + Integer.toString(id, 16);
	    data += " <";

	    switch (code) {
	    // Value bytes are printed in hex without zero padding, so 0x0a shows as a; the name is
	    // read only if bytes remain after the value.
	    case 1: {   // Challenge
		data += " (";
		int valsize = nextByte();
		for (int i = 0; i < valsize; i++) {
		    data += Integer.toString(nextByte(), 16);
		    data += " ";
		}
		data += ") ";
		if (bytesLeft() > 0) {
		    int namelen = nextByte();
		    byte[] nameB = new byte[namelen];
		    for (int i = 0; i < namelen; i++) {
			nameB[i] = (byte) nextByte();
		    }
		    String nameS = new String(nameB, 0);
		    data += "name=" + nameS;
		}
	    }
	    break;
	    case 2: {   // Response
		data += " (";
		int valsize = nextByte();
		for (int i = 0; i < valsize; i++) {
		    data += Integer.toString(nextByte(), 16);
		    data += " ";
		}
		data += ") ";
		if (bytesLeft() > 0) {
		    int namelen = nextByte();
		    byte[] nameB = new byte[namelen];
		    for (int i = 0; i < namelen; i++) {
			nameB[i] = (byte) nextByte();
		    }
		    String nameS = new String(nameB, 0);
		    data += "name=" + nameS;
		}
	    }
	    break;
	    case 3:
	    case 4:
		data += hexDump();
		break;
	    default:
		// We dont know what this is.
		break;
	    }
	} catch (Exception e) {
	    return data + " >";
	}
	data += hexDump();
	return data + " >";
    }

    /**
     * Writes each byte left from the cursor as two lowercase hex digits and stops when nextByte
     * throws at the end; because it reads through nextByte, flag bytes are dropped and escapes are
     * undone.
     */
    private String hexDump() {
	String data = " ";
	int c;
	try {
	    while(true) {
		c = nextByte();
		data += Character.forDigit((c >> 4) & 0xf, 16);
		data += Character.forDigit(c & 0xF, 16);
		data += " ";
	    }
	} catch (Exception e){
	    // End of packet reached.
	}
	return data;
    }

    /**
     * Raw form used when decoding fails: it reads buf directly with no unescaping and writes two
     * hex digits per byte after the direction and count, so byte 0xc3 gives c3.
     */
    private String hexDump(byte[] buf, int offset, int incomming, int count) {
	String data = (incomming == 0? "PPP<In " : "PPP<Out ") + count + " > ";
	for (int i = 0; i < count; i++) {
	    byte b = buf[offset+i];
	    data += Character.forDigit((b >> 4) & 0xf, 16);
	    data += Character.forDigit(b & 0xF, 16);
	    data += " ";
	}
	return data;
    }
}
