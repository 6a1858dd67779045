/*
 * Runs the PPP driver end to end over a simulated COM3 UART wired to a scripted ISP peer. The tty
 * and port are opened once for all tests. Each connect() puts a fresh peer on the port, binds a
 * new PPP as /dev/net and starts a Link thread that feeds received frames into pppinput and stops
 * PPP when carrier drops. up() waits for both the dialer's started signal and the stack coming up,
 * and hangUp() tears the link down so the next connect can reuse the same tty.
 */
package sun.javaos.PPP;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import examples.Uart16550Example;
import javaos.javax.system.jdi.Packet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import sim.IspPeer;
import sim.PeerLine;
import sim.UartChip;
import sun.javaos.Env;
import sun.javaos.net.IP;
import sun.javaos.net.ProtocolStack;

/** PPP through PPPtty and the serial driver on COM3, against the stand-in ISP peer. */
class PPPTest {
	static final int ISP = 0x0A000001, CLIENT = 0x0A000002;
	/** long enough that an Authenticate-Request or a Response is over 127 bytes */
	static final String USER = "alice".repeat(26);
	static PPPtty tty;
	static UartChip port;

	IspPeer peer;
	PeerLine line;
	PPP ppp;
	Link link;

	/** the dialer's part: started and terminated signals, and its receive loop with the carrier watch */
	class Link implements PPPDialer, Runnable {
		final CountDownLatch started = new CountDownLatch(1), terminated = new CountDownLatch(1);
		volatile boolean running = true;

		public void pppStarted() {
			started.countDown();
			// networkUp runs on its own thread, so pppStarted returns without waiting for the
			// stack.
			new Thread(ProtocolStack::networkUp).start();
		}

		public void linkTerminated() {
			terminated.countDown();
		}

		public void run() {
			while (running) {
				// One pooled packet per pass, recycled whether or not a frame came; the 100 ms
				// read timeout lets the loop check running and carrier several times a second.
				PPPpacket p = PPPpacket.get(0, 1536);
				int n = tty.getNextFrame(p.buf, 0, 1536, 100);
				if (n > 0) {
					p.setDataLength(n);
					ppp.pppinput(p);
				}
				p.recycle();
				// Carrier loss ends the loop and stops PPP with true; line.hangup() takes this
				// path.
				if (!tty.testCarrierDetect()) {
					running = false;
					ppp.stopPPP(true);
				}
			}
		}

		public String getPassword(String name) { return null; }
		public void hangup() {}
		public boolean startConnection(PPPOptions o) { return true; }
		public boolean noConnect() { return false; }
		public void terminalWindowSend(String s) {}
		public void terminalWindowDone(int i) {}
		public void statemachine() {}
	}

	@BeforeAll
	static void openLine() throws Exception {
		port = Uart16550Example.installPort("COM3", 0x3E8, 4);
		new PeerLine(port, new IspPeer(0, "", "", ISP, CLIENT));
		tty = new PPPtty("COM3");
		tty.setCommDeviceParams(38400, 0, 8, 1);
	}

	PPPOptions connect(int auth, String secret, PPPOptions o) throws Exception {
		return connect(new IspPeer(auth, USER, secret, ISP, CLIENT), o);
	}

	PPPOptions connect(IspPeer peer, PPPOptions o) throws Exception {
		this.peer = peer;
		// A new PeerLine takes over the port from the peer that was listening before.
		line = new PeerLine(port, peer);
		link = new Link();
		ppp = new PPP(tty, link);
		Env.bind("/dev/net", ppp);
		// The receive loop and framing start before startPPP, so the peer's first replies are
		// read.
		new Thread(link).start();
		tty.startPPPFraming();
		ppp.startPPP(o);
		return o;
	}

	@AfterEach
	void hangUp() throws Exception {
		if (link == null) return;
		// Only a link still up is stopped with a Terminate; one already ended by the test or by
		// carrier loss is left alone.
		if (link.running && link.terminated.getCount() > 0) {
			ppp.stopPPP(false);
			link.terminated.await(10, TimeUnit.SECONDS);
		}
		link.running = false;
		// 150 ms outlasts the loop's 100 ms read, so the loop sees running false before framing
		// stops.
		Thread.sleep(150);
		tty.stopPPPFraming();
	}

	void up() throws Exception {
		assertTrue(link.started.await(10, TimeUnit.SECONDS), "link up");
		assertTrue(ProtocolStack.waitUntil(true, 5000));
	}

	/**
	 * A minimal IPv4 header (version 4, 20-byte header, protocol 17) with the text as payload,
	 * sent with a zero checksum field; only the low byte of the total length is set, so the text
	 * must stay under 236 bytes. Addresses go in big-endian, so 0x0A000002 lands as 10, 0, 0, 2 at
	 * offsets 16 to 19.
	 */
	static byte[] datagram(int src, int dst, String text) {
		byte[] d = new byte[20 + text.length()];
		d[0] = 0x45;
		d[3] = (byte) d.length;
		d[9] = 17;
		for (int i = 0; i < 4; i++) {
			d[12 + i] = (byte) (src >> (24 - 8 * i));
			d[16 + i] = (byte) (dst >> (24 - 8 * i));
		}
		System.arraycopy(text.getBytes(), 0, d, 20, text.length());
		return d;
	}

	@Test
	void aLinkWithoutAuthenticationGetsItsAddressFromTheNakAndCarriesIpBothWays() throws Exception {
		PPPOptions o = connect(0, "", new PPPOptions());
		o.primaryDNS = 0x0A000035;
		o.domainName = "example.net";
		up();
		assertEquals(CLIENT, ProtocolStack.getAddress());
		assertEquals(0xFF000000, ProtocolStack.getNetmask());
		assertEquals(ISP, ProtocolStack.getRouter());
		assertArrayEquals(new int[] { 0x0A000035, 0 }, ppp.getConfig().getDnsServers());
		assertEquals("example.net", ppp.getConfig().getDnsDomainName());
		assertEquals("Asynchronous Point to Point interface", ppp.interfaceDescription());
		assertEquals(1500, ppp.getMtu());

		// '}' and '~' are the escape and flag bytes, so the datagram comes back intact only if
		// byte stuffing works both ways.
		byte[] d = datagram(CLIENT, 0x0A0000FE, "ping }~ through the link");
		ProtocolStack.send(d);
		byte[] back = IP.receive(5000);
		assertNotNull(back);
		assertArrayEquals(datagram(0x0A0000FE, CLIENT, "ping }~ through the link"), back);
		// The peer logs each IP datagram by length, here 20 + 24 = 44.
		assertTrue(peer.waitFor("ip " + d.length, 1000));
	}

	/** a PAP server that loses the first frame of PAP it is sent */
	static class LossyPeer extends IspPeer {
		final ByteArrayOutputStream frame = new ByteArrayOutputStream();
		boolean lost;

		LossyPeer() {
			super(IspPeer.PAP, USER, "s3cret", ISP, CLIENT);
		}

		/**
		 * Collects bytes up to each 0x7E flag, undoes 0x7D escapes into u (0x7D 0x23 becomes
		 * 0x03), and reads bytes 2 and 3 as the protocol; the first frame carrying 0xC023, PAP, is
		 * swallowed, and every other frame is passed on byte for byte, still escaped.
		 */
		public synchronized void input(int b) {
			frame.write(b);
			if (b != 0x7E) return;
			byte[] f = frame.toByteArray(), u = new byte[f.length];
			frame.reset();
			int n = 0;
			for (int i = 0; i < f.length; i++)
				if (f[i] != 0x7E) u[n++] = (byte) (f[i] == 0x7D && i + 1 < f.length ? f[++i] ^ 0x20 : f[i]);
			if (!lost && n > 4 && (u[2] & 0xFF) == 0xC0 && u[3] == 0x23) lost = true;
			else for (byte x : f) super.input(x);
		}
	}

	@Test
	void papAndChapMd5LogOnALongUserWithTheRightSecretAndTheWrongOneEndsTheLink() throws Exception {
		PPPOptions o = new PPPOptions();
		o.setPAP(USER, "s3cret");
		connect(new LossyPeer(), o); // the Authenticate-Request is sent again
		up();
		assertTrue(peer.waitFor("auth ok", 1000));
		hangUp();

		o = new PPPOptions();
		o.setCHAP("isp", USER, "s3cret");
		connect(IspPeer.CHAP, "s3cret", o);
		up();
		assertTrue(peer.waitFor("auth ok", 1000));
		hangUp();

		o = new PPPOptions();
		o.setCHAP("isp", USER, "wrong");
		connect(IspPeer.CHAP, "s3cret", o);
		assertTrue(peer.waitFor("auth failed", 5000));
		assertTrue(link.terminated.await(10, TimeUnit.SECONDS));
		// started never counted down: the wrong secret ended the link before it came up.
		assertEquals(1, link.started.getCount());
	}

	@Test
	void ourTerminateAndThePeersAndCarrierLossAllTakeTheNetworkDownAndOursEndsWithASilentPeer() throws Exception {
		connect(0, "", new PPPOptions());
		up();
		ppp.stopPPP(false);
		assertTrue(peer.waitFor("terminate-request", 5000));
		assertTrue(link.terminated.await(10, TimeUnit.SECONDS));
		assertTrue(ProtocolStack.waitUntil(false, 1000));
		hangUp();

		connect(0, "", new PPPOptions());
		up();
		peer.terminate();
		assertTrue(ProtocolStack.waitUntil(false, 2000), "the stack is told at once");
		assertTrue(link.terminated.await(10, TimeUnit.SECONDS));
		PPPpacket late = PPPpacket.get(0, 64); // a datagram after the link has ended is dropped
		// Address FF, control 03 and protocol 0x0021, IP, ahead of the 24-byte datagram: 28 bytes
		// in all.
		late.putBytes(new byte[] { (byte) 0xFF, 3, 0, 0x21 }, 0, 0, 4);
		late.putBytes(datagram(ISP, CLIENT, "late"), 0, 4, 24);
		late.setDataLength(28);
		ppp.pppinput(late);
		hangUp();

		connect(0, "", new PPPOptions());
		up();
		// Carrier loss, which Link.run turns into stopPPP(true).
		line.hangup();
		assertTrue(link.terminated.await(10, TimeUnit.SECONDS));
		assertTrue(ProtocolStack.waitUntil(false, 1000));
		hangUp();

		connect(0, "", new PPPOptions());
		up();
		port.connect(p -> { while (p.takeTx() >= 0); }); // the peer falls silent
		ppp.stopPPP(false);
		assertTrue(link.terminated.await(12, TimeUnit.SECONDS), "the Terminate-Requests run out");
	}

	@Test
	void echoIsAnsweredBadFramesDroppedAndUnknownProtocolsAndOptionsRejected() throws Exception {
		connect(0, "", new PPPOptions());
		up();
		// LCP code 9 is Echo-Request: id 0x42, Length 8, and a four-byte magic number.
		byte[] echo = { 9, 0x42, 0, 8, 1, 2, 3, 4 };
		byte[] frame = { 0x7E, (byte) 0xFF, 0x7D, 0x23, (byte) 0xC0, 0x21, 0x7D, 0x29, 0x42, 0x7D, 0x20, 0x7D, 0x28, 0x7D, 0x21,
			0x7D, 0x22, 0x7D, 0x23, 0x7D, 0x24, 0x12, 0x34, 0x7E };
		peer.sendRaw(frame); // an Echo-Request with a broken FCS
		peer.sendFrame(IspPeer.LCP, new byte[] { 9, 0x43, 0, 12, 1, 2, 3, 4 }); // one shorter than its Length
		// Neither bad frame may be answered; the pause lets both arrive first.
		Thread.sleep(500);
		assertFalse(peer.waitFor("echo-reply", 10));
		peer.sendFrame(IspPeer.LCP, echo);
		assertTrue(peer.waitFor("echo-reply", 2000));

		// A protocol number the driver doesn't handle must come back named in a Protocol-Reject.
		peer.sendFrame(0x80FD, new byte[] { 1, 1, 0, 4 });
		assertTrue(peer.waitFor("protocol-reject 80fd", 2000));

		PPPpacket nak = PPPpacket.get(0, 16); // a Configure-Nak's option of length 0
		nak.putBytes(new byte[] { 3, 0, 0 }, 0, 0, 3);
		nak.setDataLength(3);
		// The preemptive timeout turns a parse that never moves past the zero-length option into a
		// failure instead of a hang; nakci must reject it.
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> assertFalse(ppp.lcp.nakci(0, nak, 3)));
		// a Configure-Request whose last option runs past its end: that rest is rejected
		peer.sendFrame(IspPeer.LCP, new byte[] { 1, 0x44, 0, 12, 1, 4, 5, (byte) 0xDC, 5, 6, 1, 2 });
		// Option 1 takes 4 bytes, then option 5 claims 6 with only 4 left inside Length 12.
		assertTrue(peer.waitFor("lcp reject", 2000));
	}

	@Test
	void theLineServiceOpensByNameAndDrivesTheModemLinesAndSettings() throws Exception {
		assertThrows(IOException.class, () -> new PPPtty("COM9"));
		// A second port is installed so that a null name has to choose between two.
		Uart16550Example.installPort("COM4", 0x2E8, 5);
		assertEquals("COM3", new PPPtty(null).serialPort.getName()); // with no name, the first port that opens
		tty.assertDTR(true);
		tty.assertRTS(false);
		// Modem control bit 0 is DTR and bit 1 RTS, so 0x01 means DTR on and RTS off.
		assertEquals(0x01, port.modemControl() & 0x03);
		tty.assertDTR(false);
		assertEquals(0, port.modemControl() & 0x01);
		assertTrue(tty.testCarrierDetect());
		tty.setCommDeviceParams(19200, 0, 7, 2);
		// Line control 0x06: word-length bits 10 for 7 data bits, bit 2 for two stop bits.
		assertEquals(0x06, javaos_lcr() & 0x3F);
		// Back to the settings openLine used, since the tty is shared with the other tests.
		tty.setCommDeviceParams(38400, 0, 8, 1);

		tty.output("raw text");
		byte[] b = new byte[64];
		assertEquals(0, tty.getNextFrame(b, 0, 64, 200)); // the peer ignores text; nothing comes back
	}

	/**
	 * Reads the line control register, offset 3 from COM3's base 0x3E8, straight from the
	 * simulated I/O space.
	 */
	static int javaos_lcr() {
		return sim.AddressSpace.IO.read(0x3E8 + 3);
	}

	@Test
	void thePoolRecyclesOnceAndCopiesIntoAGenericPacket() {
		PPPpacket p = PPPpacket.get(4, 8);
		p.putInt(0x01020304, 0);
		p.putShort(0xFFFE, 4);
		assertEquals(0xFFFE, p.getShort(4));
		Packet c = p.copy();
		assertEquals(0x01020304, c.getInt(0));
		// The copy has the full data length of 8 given when the packet was taken.
		assertEquals(8, c.dataLength());
		p.recycle();
		// Recycling a packet twice is refused with an Error.
		assertThrows(Error.class, p::recycle);
	}

	@Test
	void theTraceDecodesFramesWhenTheDebugSettingAsksForIt() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The property turns the frame trace on; it and stderr are restored in finally so the
		// other tests run untraced.
		System.setProperty("CondDebug.2039", "7");
		System.setErr(new PrintStream(log, true));
		try {
			PPPOptions o = new PPPOptions();
			peer = new IspPeer(0, "", "", ISP, CLIENT);
			line = new PeerLine(port, peer);
			link = new Link();
			ppp = new PPP(tty, link);
			Env.bind("/dev/net", ppp);
			PPPDebug trace = new PPPDebug();
			trace.setDaemon(true);
			trace.start();
			// Attached before startPPP, so the first outgoing ConfReq is logged.
			ppp.startDebug(trace);
			new Thread(link).start();
			tty.startPPPFraming();
			ppp.startPPP(o);
			up();
			ProtocolStack.send(datagram(CLIENT, ISP, "~"));
			Thread.sleep(600);
		} finally {
			System.setErr(err);
			System.clearProperty("CondDebug.2039");
		}
		String s = log.toString();
		assertTrue(s.contains("PPP<Out> LCP: ConfReq"), s);
		assertTrue(s.contains("PPP<In> IPCP"), s);
		// The one-byte payload makes a 21-byte datagram, 0x15 in the header, and the trace shows
		// the payload's 0x7E unescaped.
		assertTrue(s.contains("PPP<Out> IP -  45 00 00 15 00 00 00 00 00 11 00 00 0a 00 00 02 0a 00 00 01 7e"), s);
	}
}
