/*
 * Stand-in for an ISP's PPP server (not project code: no PPP server can run here), written
 * from the PPP RFCs: HDLC-like framing with FCS-16 (RFC 1662), LCP (RFC 1661) asking for PAP
 * (RFC 1334), CHAP-MD5 (RFC 1994) or no authentication, IPCP (RFC 1332) giving the client its
 * address, LCP echo and Terminate, and every IP datagram it gets sent back to its sender.
 * Configured with one, it first asks for a text login (login: / Password:). It works on bytes:
 * input() takes what the client sends, output() gives what goes back.
 */
package sim;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class IspPeer {
	public static final int LCP = 0xC021, PAP = 0xC023, CHAP = 0xC223, IPCP = 0x8021, IP = 0x0021;
	private static final int CONFREQ = 1, CONFACK = 2, CONFNAK = 3, CONFREJ = 4, TERMREQ = 5, TERMACK = 6,
		CODEREJ = 7, PROTREJ = 8, ECHOREQ = 9, ECHOREP = 10;

	private final int auth; // 0, PAP or CHAP
	private final String user, secret;
	private final int address, clientAddress;
	private final Random random = new Random();
	private final ArrayDeque out = new ArrayDeque();
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private final ArrayList events = new ArrayList();
	private boolean escaped;
	private Runnable waker;

	private int id, magic, lcpReqId, ipcpReqId;
	private boolean lcpAckSent, lcpAckRcvd, authed, ipcpAckSent, ipcpAckRcvd;
	private byte[] challenge;
	private int challengeId;
	private String loginUser, loginPassword, typedUser;
	private int textState; // 0 PPP, 1 waiting for the user name, 2 for the password
	private final StringBuffer typed = new StringBuffer();

	/** auth: 0 for none, PAP or CHAP; the user and secret the client must give; the addresses of both ends */
	public IspPeer(int auth, String user, String secret, int address, int clientAddress) {
		this.auth = auth;
		this.user = user;
		this.secret = secret;
		this.address = address;
		this.clientAddress = clientAddress;
		magic = random.nextInt() | 1;
	}

	/** called when output waits that did not come from input() */
	public void setWaker(Runnable waker) {
		this.waker = waker;
	}

	private void wake() {
		if (waker != null) waker.run();
	}

	// ---- bytes

	public synchronized void input(int b) {
		b &= 0xFF;
		if (textState != 0) typed(b);
		else if (b == 0x7E) {
			if (frame.size() > 0) frameIn(frame.toByteArray());
			frame.reset();
			escaped = false;
		} else if (b == 0x7D) escaped = true;
		else {
			frame.write(escaped ? b ^ 0x20 : b);
			escaped = false;
		}
	}

	/** a character of the text login */
	private void typed(int b) {
		if (b != '\r') {
			if (b != '\n') typed.append((char) b);
			return;
		}
		String line = typed.toString();
		typed.setLength(0);
		if (textState == 1) {
			if (line.isEmpty()) text("login:\r\n");
			else {
				typedUser = line;
				textState = 2;
				text("Password:\r\n");
			}
		} else if (line.equals(loginPassword) && typedUser.equals(loginUser)) {
			textState = 0;
			text("Welcome\r\n");
			event("text login ok");
		} else {
			textState = 1;
			text("Login incorrect\r\nlogin:\r\n");
			event("text login failed");
		}
	}

	private void text(String s) {
		for (char c : s.toCharArray())
			out.add(Integer.valueOf(c));
	}

	/** the next byte for the client, -1 when there is none */
	public synchronized int output() {
		return out.isEmpty() ? -1 : ((Integer) out.poll()).intValue();
	}

	static int fcs(byte[] b, int len) {
		int fcs = 0xFFFF;
		for (int i = 0; i < len; i++) {
			fcs ^= b[i] & 0xFF;
			for (int k = 0; k < 8; k++)
				fcs = (fcs & 1) != 0 ? (fcs >>> 1) ^ 0x8408 : fcs >>> 1;
		}
		return fcs;
	}

	private void frameIn(byte[] f) {
		if (f.length < 4) return;
		if (fcs(f, f.length) != 0xF0B8) {
			event("bad fcs");
			return;
		}
		int p = 0, end = f.length - 2;
		if ((f[0] & 0xFF) == 0xFF && f[1] == 3) p = 2;
		int protocol = f[p++] & 0xFF;
		if ((protocol & 1) == 0) protocol = protocol << 8 | (f[p++] & 0xFF);
		byte[] data = Arrays.copyOfRange(f, p, end);
		switch (protocol) {
		case LCP: lcp(data); break;
		case PAP: pap(data); break;
		case CHAP: chap(data); break;
		case IPCP: ipcp(data); break;
		case IP:
			if (ipcpAckSent && ipcpAckRcvd) echoDatagram(data);
			break;
		default:
			if (lcpAckSent && lcpAckRcvd) {
				byte[] rej = new byte[data.length + 2];
				rej[0] = (byte) (protocol >> 8);
				rej[1] = (byte) protocol;
				System.arraycopy(data, 0, rej, 2, data.length);
				control(LCP, PROTREJ, ++id, rej);
			}
		}
	}

	private void send(int protocol, byte[] data) {
		byte[] f = new byte[data.length + 6];
		f[0] = (byte) 0xFF;
		f[1] = 3;
		f[2] = (byte) (protocol >> 8);
		f[3] = (byte) protocol;
		System.arraycopy(data, 0, f, 4, data.length);
		int fcs = fcs(f, data.length + 4) ^ 0xFFFF;
		f[data.length + 4] = (byte) fcs;
		f[data.length + 5] = (byte) (fcs >> 8);
		out.add(Integer.valueOf(0x7E));
		for (byte x : f) {
			int c = x & 0xFF;
			if (c < 0x20 || c == 0x7D || c == 0x7E) {
				out.add(Integer.valueOf(0x7D));
				c ^= 0x20;
			}
			out.add(Integer.valueOf(c));
		}
		out.add(Integer.valueOf(0x7E));
	}

	private void control(int protocol, int code, int ident, byte[] data) {
		byte[] p = new byte[data.length + 4];
		p[0] = (byte) code;
		p[1] = (byte) ident;
		p[2] = (byte) (p.length >> 8);
		p[3] = (byte) p.length;
		System.arraycopy(data, 0, p, 4, data.length);
		send(protocol, p);
	}

	private static int getInt(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
	}

	private static byte[] option(int type, int len, int value) {
		byte[] o = new byte[len];
		o[0] = (byte) type;
		o[1] = (byte) len;
		for (int i = len - 1, v = value; i >= 2; i--, v >>= 8)
			o[i] = (byte) v;
		return o;
	}

	// ---- LCP

	private void sendLcpRequest() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		if (auth == PAP) o.writeBytes(option(3, 4, PAP));
		if (auth == CHAP) o.writeBytes(new byte[] { 3, 5, (byte) 0xC2, 0x23, 5 });
		o.writeBytes(option(5, 6, magic));
		control(LCP, CONFREQ, lcpReqId = ++id, o.toByteArray());
	}

	private void lcp(byte[] d) {
		if (d.length < 4) return;
		int code = d[0] & 0xFF, ident = d[1] & 0xFF;
		// The packet is cut to its Length field, but a Length larger than what arrived is still
		// taken as far as the data goes, unlike RFC 1661, which has such a packet silently
		// discarded.
		byte[] data = Arrays.copyOfRange(d, 4, Math.min(d.length, ((d[2] & 0xFF) << 8 | (d[3] & 0xFF))));
		switch (code) {
		case CONFREQ:
			if (lcpAckSent && lcpAckRcvd) reset();
			ByteArrayOutputStream nak = new ByteArrayOutputStream(), rej = new ByteArrayOutputStream();
			for (int i = 0; i + 1 < data.length && data[i + 1] >= 2; i += data[i + 1]) {
				int type = data[i], len = data[i + 1];
				if (type == 5 && len == 6 && getInt(data, i + 2) == magic) nak.writeBytes(option(5, 6, random.nextInt() | 1));
				else if (type != 1 && type != 2 && type != 5 && type != 7 && type != 8)
					rej.write(data, i, Math.min(len, data.length - i));
			}
			if (rej.size() > 0) control(LCP, CONFREJ, ident, rej.toByteArray());
			else if (nak.size() > 0) control(LCP, CONFNAK, ident, nak.toByteArray());
			else {
				control(LCP, CONFACK, ident, data);
				lcpAckSent = true;
			}
			if (!lcpAckRcvd) sendLcpRequest();
			else if (lcpAckSent) lcpOpened();
			break;
		case CONFACK:
			// A Configure-Ack is accepted on its identifier alone; its options are not compared
			// with the last Configure-Request, unlike RFC 1661, which requires them to match
			// exactly and discards the Ack otherwise.
			if (ident != lcpReqId || lcpAckRcvd) break;
			lcpAckRcvd = true;
			if (lcpAckSent) lcpOpened();
			break;
		case CONFNAK:
		case CONFREJ:
			for (int i = 0; i + 1 < data.length && data[i + 1] >= 2; i += data[i + 1])
				if (data[i] == 5 && data[i + 1] == 6) magic = code == CONFNAK ? getInt(data, i + 2) : magic;
			event(code == CONFNAK ? "lcp nak" : "lcp reject");
			sendLcpRequest();
			break;
		case TERMREQ:
			control(LCP, TERMACK, ident, new byte[0]);
			reset();
			event("terminate-request");
			break;
		case TERMACK:
			reset();
			event("terminate-ack");
			break;
		case PROTREJ:
			event("protocol-reject " + Integer.toHexString((data[0] & 0xFF) << 8 | (data[1] & 0xFF)));
			break;
		case ECHOREQ:
			if (!(lcpAckSent && lcpAckRcvd) || data.length < 4) break;
			byte[] reply = data.clone();
			System.arraycopy(option(0, 6, magic), 2, reply, 0, 4);
			control(LCP, ECHOREP, ident, reply);
			event("echo");
			break;
		case ECHOREP:
			event("echo-reply");
			break;
		case CODEREJ:
		case 11:
			break;
		default:
			control(LCP, CODEREJ, ++id, d);
		}
	}

	private void reset() {
		lcpAckSent = lcpAckRcvd = authed = ipcpAckSent = ipcpAckRcvd = false;
	}

	private void lcpOpened() {
		event("lcp open");
		if (auth == 0) authOk();
		else if (auth == CHAP) {
			challenge = new byte[16];
			random.nextBytes(challenge);
			byte[] name = "isp".getBytes();
			byte[] c = new byte[1 + challenge.length + name.length];
			c[0] = (byte) challenge.length;
			System.arraycopy(challenge, 0, c, 1, challenge.length);
			System.arraycopy(name, 0, c, 1 + challenge.length, name.length);
			control(CHAP, 1, challengeId = ++id & 0xFF, c);
		}
	}

	// ---- authentication

	private void authOk() {
		authed = true;
		event("auth ok");
		control(IPCP, CONFREQ, ipcpReqId = ++id, option(3, 6, address));
	}

	private void authFailed() {
		event("auth failed");
		control(LCP, TERMREQ, ++id, new byte[0]);
	}

	/** the packet as long as its Length field says (RFC 1334, RFC 1994); null when that does not fit */
	private byte[] packet(byte[] d, int min) {
		int len = d.length < 4 ? 0 : (d[2] & 0xFF) << 8 | (d[3] & 0xFF);
		if (len >= min && len <= d.length) return Arrays.copyOf(d, len);
		event("bad length");
		return null;
	}

	private void pap(byte[] d) {
		if ((d = packet(d, 6)) == null || d[0] != 1 || !(lcpAckSent && lcpAckRcvd)) return;
		int ulen = d[4] & 0xFF;
		String u = new String(d, 5, ulen);
		String pw = new String(d, 6 + ulen, d[5 + ulen] & 0xFF);
		boolean ok = u.equals(user) && pw.equals(secret);
		byte[] msg = (ok ? "welcome" : "login incorrect").getBytes();
		byte[] m = new byte[msg.length + 1];
		m[0] = (byte) msg.length;
		System.arraycopy(msg, 0, m, 1, msg.length);
		control(PAP, ok ? 2 : 3, d[1] & 0xFF, m);
		if (ok) authOk();
		else authFailed();
	}

	private void chap(byte[] d) {
		if ((d = packet(d, 5)) == null || d[0] != 2 || challenge == null || (d[1] & 0xFF) != challengeId) return;
		int vlen = d[4] & 0xFF;
		byte[] value = Arrays.copyOfRange(d, 5, 5 + vlen);
		String name = new String(d, 5 + vlen, d.length - 5 - vlen);
		boolean ok = false;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update((byte) challengeId);
			md5.update(secret.getBytes());
			md5.update(challenge);
			ok = name.equals(user) && Arrays.equals(value, md5.digest());
		} catch (java.security.NoSuchAlgorithmException e) {
		}
		challenge = null;
		control(CHAP, ok ? 3 : 4, challengeId, (ok ? "welcome" : "login incorrect").getBytes());
		if (ok) authOk();
		else authFailed();
	}

	// ---- IPCP and IP

	private void ipcp(byte[] d) {
		if (!authed || d.length < 4) return;
		int code = d[0] & 0xFF, ident = d[1] & 0xFF;
		// The IPCP Length field is not read here, so any bytes up to the FCS count as options,
		// unlike RFC 1661, which treats bytes past Length as padding.
		byte[] data = Arrays.copyOfRange(d, 4, d.length);
		if (code == CONFREQ) {
			ByteArrayOutputStream nak = new ByteArrayOutputStream(), rej = new ByteArrayOutputStream();
			for (int i = 0; i + 1 < data.length && data[i + 1] >= 2; i += data[i + 1]) {
				if (data[i] == 3 && data[i + 1] == 6) {
					if (getInt(data, i + 2) == 0) nak.writeBytes(option(3, 6, clientAddress));
				} else rej.write(data, i, Math.min(data[i + 1], data.length - i));
			}
			if (rej.size() > 0) control(IPCP, CONFREJ, ident, rej.toByteArray());
			else if (nak.size() > 0) control(IPCP, CONFNAK, ident, nak.toByteArray());
			else {
				control(IPCP, CONFACK, ident, data);
				ipcpAckSent = true;
				if (ipcpAckRcvd) event("ipcp open");
			}
		} else if (code == CONFACK && ident == ipcpReqId) {
			// As with LCP, only the identifier is checked: the address in the Ack is not compared
			// with the one requested, unlike RFC 1661, which requires the options to match
			// exactly.
			ipcpAckRcvd = true;
			if (ipcpAckSent) event("ipcp open");
		} else if (code == TERMREQ) control(IPCP, TERMACK, ident, new byte[0]);
	}

	/** the datagram goes back with its source and destination swapped */
	private void echoDatagram(byte[] d) {
		if (d.length < 20) return;
		byte[] back = d.clone();
		System.arraycopy(d, 12, back, 16, 4);
		System.arraycopy(d, 16, back, 12, 4);
		send(IP, back);
		event("ip " + d.length);
	}

	// ---- for whoever runs the peer

	/** a new call reaches the server: nothing of an earlier one is left */
	public synchronized void connected() {
		reset();
		out.clear();
		frame.reset();
		escaped = false;
		challenge = null;
		typed.setLength(0);
		textState = loginUser != null ? 1 : 0;
		if (textState == 1) text("login:\r\n");
	}

	/** the server asks for a text login with this user and password before PPP; null for none */
	public synchronized void textLogin(String user, String password) {
		loginUser = user;
		loginPassword = password;
	}

	private synchronized void event(String e) {
		events.add(e);
		notifyAll();
	}

	/** waits (at most ms) until the event has happened; true if it has */
	public synchronized boolean waitFor(String e, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!events.contains(e) && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		return events.contains(e);
	}

	/** the peer ends the link: LCP Terminate-Request */
	public void terminate() {
		synchronized (this) {
			control(LCP, TERMREQ, ++id, new byte[0]);
		}
		wake();
	}

	/** sends a frame of any protocol */
	public void sendFrame(int protocol, byte[] payload) {
		synchronized (this) {
			send(protocol, payload);
		}
		wake();
	}

	/** sends bytes as they are, unframed */
	public void sendRaw(byte[] bytes) {
		synchronized (this) {
			for (byte b : bytes)
				out.add(Integer.valueOf(b & 0xFF));
		}
		wake();
	}
}
