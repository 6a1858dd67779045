/*
 * Starts the dialer against a simulated PPP peer and two Hayes modems and checks a whole call
 * cycle as seen from outside. This covers the restored profile on screen, the host being released
 * and the network announced on connect, hang-up and DTR on disconnect, redial on busy, carrier
 * loss, a refused secret, a bad init string, the choice between the two modems, and going on with
 * no network. The tests run in Order because each begins where the last one ended, with the dialer
 * idle and Connect enabled. connect and disconnect wait on both the stack and the button so that
 * this holds.
 */
package sun.javaos.PPP;

import static org.junit.jupiter.api.Assertions.*;
import static sun.javaos.PPP.Gui.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import examples.DialerExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import sim.HayesModem;
import sim.IspPeer;
import sun.javaos.SystemEvent;
import sun.javaos.net.ProtocolStack;

/** The dialer program as the system starts it, driven as a user drives it, under Xvfb. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DialerTest {
	/**
	 * The dialer is kept both to check that its thread is alive and as the monitor the host thread
	 * in test 2 waits on.
	 */
	static Dialer dialer;
	static IspPeer peer;
	static HayesModem modem, com1;
	static DialerLogin login;
	static ModemDialerFrame frame;

	@BeforeAll
	static void startTheDialer() throws Exception {
		peer = new IspPeer(IspPeer.PAP, "alice", "s3cret", DialerExample.ISP, DialerExample.CLIENT);
		// The first modem serves the Modem connection type and the second serves COM1, which is
		// how test 6 uses them.
		HayesModem[] m = DialerExample.installModems(peer);
		modem = m[0];
		com1 = m[1];
		DialerExample.writeProfile("100", "alice", "s3cret");
		dialer = new Dialer();
		dialer.start();
		login = Gui.window(DialerLogin.class);
		frame = Gui.window(ModemDialerFrame.class);
	}

	/**
	 * Unlike the screen tests, connect itself requires the network to be up within 60 s.
	 */
	static void connect() throws Exception {
		waitFor("connect enabled", login.buttonConnect::isEnabled, 30000);
		click(login.buttonConnect);
		assertTrue(ProtocolStack.waitUntil(true, 60000), "network up");
	}

	static void disconnect() throws Exception {
		click(login.buttonDisconnect);
		assertTrue(ProtocolStack.waitUntil(false, 20000), "network down");
		waitFor("idle again", login.buttonConnect::isEnabled, 30000);
	}

	static String progress() {
		return login.msg.getText();
	}

	@Test
	@Order(1)
	void startShowsTheLoginWindowWithTheRestoredProfile() {
		assertTrue(login.isShowing());
		assertEquals("Modem", login.choiceConnType.getItem(0));
		assertEquals(frame.getMsg("ppp.phone.number.label") + "100", login.phoneNumberLbl.getText());
		assertEquals("alice", frame.textFieldPapId.getText());
		assertNotNull(frame.icon);
		assertFalse(frame.icon.isShowing());
		assertTrue(dialer.isAlive());
	}

	@Test
	@Order(2)
	void connectReleasesTheHostDialsAndAnnouncesTheNetwork() throws Exception {
		// The latch counts down only if the dialer notifies its own monitor during connect, so the
		// 5 s await shows that the host was released. The 200 ms sleep lets the thread reach
		// wait() first, because a notify that comes earlier would be missed.
		CountDownLatch released = new CountDownLatch(1);
		Thread host = new Thread(() -> {
			synchronized (dialer) {
				try {
					dialer.wait();
					released.countDown();
				} catch (InterruptedException e) {
				}
			}
		});
		host.start();
		Thread.sleep(200);
		connect();
		assertTrue(released.await(5, TimeUnit.SECONDS));
		// The next system event posted within 5 s must be 11.
		assertEquals(11, SystemEvent.next(5000));
		assertEquals(DialerExample.CLIENT, ProtocolStack.getAddress());
		// The full command log since start: AT, the ATZ reset, then a tone dial of the profile's
		// number 100.
		assertEquals("[AT, ATZ, ATDT100]", modem.commands().toString());
		waitFor("PPP running shown", () -> progress().equals(frame.getMsg("ppp.progress.bar.run")), 5000);
		assertTrue(login.buttonDisconnect.isEnabled());
	}

	@Test
	@Order(3)
	void disconnectEscapesHangsUpAndDropsDtr() throws Exception {
		disconnect();
		// The modem's last command is ATH0 and it is back on hook.
		assertEquals("ATH0", modem.commands().get(modem.commands().size() - 1));
		assertFalse(modem.offHook());
		assertEquals(frame.getMsg("ppp.progress.bar.disconnect"), progress());
		// Bit 0 of the register read must be clear, which the assertion message names as DTR low.
		assertEquals(0, sim.AddressSpace.IO.read(0x2E8 + 4) & 0x01, "DTR low");
	}

	@Test
	@Order(4)
	void aBusyNumberIsRedialledAndCarrierLossEndsTheLink() throws Exception {
		// The number answers busy once, so connect succeeds on the second try, which is why
		// exactly two ATDT100 follow.
		modem.busy("100", 1);
		int before = modem.commands().size();
		connect();
		assertEquals(2, modem.commands().subList(before, modem.commands().size()).stream()
			.filter("ATDT100"::equals).count());
		// The peer hangs up with no click; the link must go down and the dialer return to idle on
		// its own.
		modem.remoteHangup();
		assertTrue(ProtocolStack.waitUntil(false, 10000));
		waitFor("idle again", login.buttonConnect::isEnabled, 30000);
		assertEquals(frame.getMsg("ppp.progress.bar.disconnect"), progress());
	}

	@Test
	@Order(5)
	void aWrongSecretEndsTheCallAndABadInitStringIsReported() throws Exception {
		int before = modem.commands().size();
		// With a wrong PAP secret the call is dialled, the peer records the failed authentication
		// and ATH0 ends the call. The right secret is put back afterwards.
		frame.textFieldPapPassword.setText("wrong");
		click(login.buttonConnect);
		waitFor("dialled and hung up", () -> {
			java.util.List c = modem.commands();
			return c.subList(before, c.size()).contains("ATDT100") && c.get(c.size() - 1).equals("ATH0");
		}, 40000);
		assertTrue(peer.waitFor("auth failed", 1000), "the peer refused the secret");
		waitFor("idle again", login.buttonConnect::isEnabled, 30000);
		frame.textFieldPapPassword.setText("s3cret");

		String init = frame.textFieldInitialization.getText();
		// A bogus init string brings up the invalid-string box. The original string is restored so
		// later calls dial normally.
		frame.textFieldInitialization.setText("AT#BOGUS");
		click(login.buttonConnect);
		MsgBox box = showing(MsgBox.class);
		assertTrue(hasText(box, frame.getMsg("ppp.invalid.string")));
		click(box.OKButton);
		waitFor("idle again", login.buttonConnect::isEnabled, 30000);
		frame.textFieldInitialization.setText(init);
	}

	@Test
	@Order(6)
	void theConnectionTypeChosenIsTheOneDialledAndHungUp() throws Exception {
		// COM1 must dial on the second modem and hang it up; switching back to Modem must dial on
		// the first.
		choose("COM1");
		connect();
		assertTrue(com1.commands().contains("ATDT100"));
		disconnect();
		assertFalse(com1.offHook());

		choose("Modem");
		int before = modem.commands().size();
		connect();
		assertTrue(modem.commands().subList(before, modem.commands().size()).contains("ATDT100"));
		disconnect();
		assertFalse(modem.offHook());
	}

	static void choose(String item) throws Exception {
		pick(login.choiceConnType, item);
	}

	@Test
	@Order(7)
	void noConnectLetsTheSystemGoOnWithoutANetwork() throws Exception {
		// noConnects counts how often the stack was told to go on without a network and must rise
		// by one. No-connect and the connection chooser end up disabled, so this test runs last.
		int before = ProtocolStack.noConnects();
		click(login.buttonNoconnect);
		click(showing(NoConnectDialog.class).buttonYes);
		waitFor("no connection told", () -> ProtocolStack.noConnects() == before + 1, 5000);
		waitFor("no-connect and the chooser off", () -> !login.buttonNoconnect.isEnabled()
			&& !login.choiceConnType.isEnabled(), 5000);
	}
}
