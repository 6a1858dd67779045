/*
 * Drives the dialer's GUI through the ISDN choice on simulated hardware, where one IspPeer answers
 * both the first modem and the ISDN adapter. The login and ISDN options windows are looked up once
 * in startTheDialer and shared. The tests must run in their @Order, because each starts from the
 * connection type and adapter state the previous one left. session() is the shared round trip of
 * connect, check and disconnect.
 */
package sun.javaos.PPP;

import static org.junit.jupiter.api.Assertions.*;
import static sun.javaos.PPP.Gui.*;

import examples.DialerExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import sim.HayesModem;
import sim.IsdnAdapter;
import sim.IspPeer;
import sun.javaos.Env;
import sun.javaos.net.ProtocolStack;

/** The ISDN dialer on a machine whose first serial service is a modem: switching to ISDN, under Xvfb. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IsdnSwitchTest {
	static IsdnAdapter isdn;
	static HayesModem modem;
	static DialerLogin login;
	static ISDNDialerFrame frame;

	@BeforeAll
	static void startTheDialer() throws Exception {
		// PAP with these credentials; the same name and secret go into the saved profile, so the
		// dialer's logon matches what the peer expects.
		IspPeer peer = new IspPeer(IspPeer.PAP, "alice", "s3cret", DialerExample.ISP, DialerExample.CLIENT);
		modem = DialerExample.installModems(peer)[0];
		isdn = DialerExample.installIsdn(peer);
		DialerExample.writeProfile("200", "alice", "s3cret");
		new Dialer().start();
		login = window(DialerLogin.class);
		frame = window(ISDNDialerFrame.class);
	}

	@Test
	@Order(1)
	void withASilentAdapterTheOptionsStillClose() throws Exception {
		// With the adapter silent, choosing ISDN cannot read the card, so no parameters are
		// loaded, yet the options window must still open and close.
		isdn.silent(true);
		pick(login.choiceConnType, "ISDN");
		assertNull(frame.currentParams);
		click(login.buttonOptions);
		waitFor("options shown", frame::isShowing, 5000);
		click(frame.buttonClose);
		waitFor("closed", () -> !frame.isShowing(), 5000);
	}

	@Test
	@Order(2)
	void aSwitchToIsdnReadsTheCardOnceItAnswers() throws Exception {
		isdn.silent(false);
		// Switching away and back makes the dialer read the card again, now that the adapter
		// answers.
		pick(login.choiceConnType, "Modem");
		pick(login.choiceConnType, "ISDN");
		assertNotNull(frame.currentParams);
		assertTrue(isdn.commands().contains("AT>VC"));
		assertEquals("43", frame.textFieldEscape.getText());
	}

	@Test
	@Order(3)
	void afterAModemSessionTheIsdnLinkIsTheNetwork() throws Exception {
		pick(login.choiceConnType, "Modem");
		// Each session must end with that device back on hook, so the modem is idle before ISDN
		// takes the line.
		session(() -> !modem.offHook());
		pick(login.choiceConnType, "ISDN");
		session(() -> !isdn.offHook());
	}

	/**
	 * Waits up to 30 s for Connect to be enabled and 60 s for the network, then disconnects and
	 * waits until the line is on hook and Connect is enabled again, so the next session starts
	 * from an idle dialer.
	 */
	void session(java.util.function.BooleanSupplier onHook) throws Exception {
		waitFor("connect enabled", login.buttonConnect::isEnabled, 30000);
		click(login.buttonConnect);
		assertTrue(ProtocolStack.waitUntil(true, 60000), "network up");
		// the driver at /dev/net is the one whose link came up
		assertEquals(DialerExample.CLIENT, ((PPP) Env.resolve("/dev/net")).getConfig().getIPAddress());
		click(login.buttonDisconnect);
		assertTrue(ProtocolStack.waitUntil(false, 20000), "network down");
		waitFor("hung up", () -> onHook.getAsBoolean() && login.buttonConnect.isEnabled(), 40000);
	}
}
