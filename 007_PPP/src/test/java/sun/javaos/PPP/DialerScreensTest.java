/*
 * Drives the modem dialer's option cards, profile buttons, login script, terminal window, icon
 * window and factory-defaults dialog through AWT events. It runs against a simulated Hayes modem
 * and PPP peer, and checks what the link, the modem's command log and the saved profile show
 * afterwards. One dialer, peer and modem are set up once for the whole class. The tests run in
 * their Order numbers because each starts from the settings the last one left: test 1 puts back a
 * dynamic address and a non-Hayes modem, and test 4 turns the text login off again. The connect,
 * hungUp and disconnect helpers wait on the GUI, the modem and the protocol stack, each with its
 * own timeout.
 */
package sun.javaos.PPP;

import static org.junit.jupiter.api.Assertions.*;
import static sun.javaos.PPP.Gui.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;

import examples.DialerExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import sim.HayesModem;
import sim.IspPeer;
import sun.javaos.net.ProtocolStack;

/** The dialer's modem-side screens as a user drives them, under Xvfb. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DialerScreensTest {
	/**
	 * These are static because JUnit makes a new test instance for each method, while the dialer
	 * and its windows must last for the whole class.
	 */
	static IspPeer peer;
	static HayesModem modem;
	static DialerLogin login;
	static ModemDialerFrame frame;

	@BeforeAll
	static void startTheDialer() throws Exception {
		// The peer accepts PAP with exactly this user and secret and hands out
		// DialerExample.CLIENT. The profile written before the dialer starts is the one it
		// restores, with phone number 100.
		peer = new IspPeer(IspPeer.PAP, "alice", "s3cret", DialerExample.ISP, DialerExample.CLIENT);
		// Only the first installed modem is watched; its command log and hook state are what
		// hungUp and the assertions read.
		modem = DialerExample.installModems(peer)[0];
		DialerExample.writeProfile("100", "alice", "s3cret");
		new Dialer().start();
		// window() does not wait for a window to show, so both windows must already exist once
		// start() returns. If they don't, these fields stay null and every test fails on them.
		login = Gui.window(DialerLogin.class);
		frame = Gui.window(ModemDialerFrame.class);
	}

	static void connect() throws Exception {
		// Connect is waited for, up to 30 s, so that a call from the previous test has wound down
		// before the next click.
		waitFor("connect enabled", login.buttonConnect::isEnabled, 30000);
		click(login.buttonConnect);
	}

	static void hungUp() throws InterruptedException {
		// Both conditions are needed, because the modem can be back on hook before the dialer is
		// idle again with Connect enabled.
		waitFor("hung up", () -> !modem.offHook() && login.buttonConnect.isEnabled(), 40000);
	}

	static void disconnect() throws Exception {
		click(login.buttonDisconnect);
		// The network must first be reported down within 20 s; only then is the modem's hang-up
		// awaited.
		assertTrue(ProtocolStack.waitUntil(false, 20000), "network down");
		hungUp();
	}

	static void type(Component c, String s) throws Exception {
		EventQueue.invokeAndWait(() -> {
			// Everything runs on the event thread, and invokeAndWait returns only after the last
			// KEY_TYPED event, which carries the character with no key code, has been dispatched.
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT,
				KeyEvent.CHAR_UNDEFINED));
			for (char ch : s.toCharArray())
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
		});
	}

	@Test
	@Order(1)
	void theOptionCardsEditTheValuesTheNextConnectUsesAndTheCloseBoxHidesThem() throws Exception {
		click(login.buttonOptions);
		waitFor("options shown", frame::isShowing, 5000);
		// The tabs are visited in turn and the last is Connection, so its panel should be visible
		// and the TCP panel hidden. The 200 ms pauses space out the card switches.
		for (Button tab : new Button[] { frame.buttonTCP, frame.buttonModem, frame.buttonScript, frame.buttonPapChap,
			frame.buttonConnection }) {
			click(tab);
			Thread.sleep(200);
		}
		assertTrue(frame.panelConnection.isVisible());
		assertFalse(frame.panelTCP.isVisible());
		click(frame.buttonModem);
		// Choosing Hayes fills the hang-up string with ATH and makes the field read-only. ATH is
		// then expected as the last modem command after the disconnect below.
		pick(frame.choiceModem, "Hayes");
		assertEquals("ATH", frame.textFieldHangup.getText());
		assertFalse(frame.textFieldHangup.isEditable());
		click(frame.buttonTCP);
		// Turning on the static radio button shows the address field. The address typed there must
		// come back as the stack's own address after connect.
		pick(frame.checkboxStatic, frame.checkboxStatic.getLabel());
		waitFor("address field shown", frame.textFieldIPAddress::isVisible, 2000);
		frame.textFieldIPAddress.setText("10.0.0.9");
		frame.textFieldPrimaryDNS.setText("10.0.0.53");
		closeBox(frame);
		waitFor("options hidden", () -> !frame.isShowing(), 5000);

		connect();
		assertTrue(ProtocolStack.waitUntil(true, 60000), "network up");
		assertEquals(0x0A000009, ProtocolStack.getAddress());
		assertArrayEquals(new int[] { 0x0A000035, 0 }, ((PPP) sun.javaos.Env.resolve("/dev/net")).getConfig().getDnsServers());
		disconnect();
		assertEquals("ATH", modem.commands().get(modem.commands().size() - 1));
		// A dynamic address and a non-Hayes modem are restored here. Test 3 checks that the
		// dynamic address is used, and test 4 expects ATH0 rather than ATH.
		pick(frame.checkboxDynamic, frame.checkboxDynamic.getLabel());
		pick(frame.choiceModem, frame.getMsg("ppp.modem.others"));
	}

	@Test
	@Order(2)
	void theProfileIsSavedRestoredAndDeleted() throws Exception {
		frame.textFieldPhoneNumber.setText("555");
		click(frame.buttonSave);
		// The lambda reads the file twice and checks for null first, since the save may reach the
		// disk after the click returns.
		waitFor("saved", () -> profileOnDisk() != null && profileOnDisk().phoneNumber.equals("555"), 5000);
		// With a dynamic address chosen, the saved address field is the empty string.
		assertEquals("", profileOnDisk().IPAddress, "Dynamic saves no address");
		String shown = frame.getMsg("ppp.phone.number.label") + "555";
		waitFor("number shown", () -> shown.equals(login.phoneNumberLbl.getText()), 5000);

		click(frame.buttonDelete);
		// showing() waits until the confirmation box is on screen before OK is clicked.
		click(showing(DeleteBox.class).OKButton);
		waitFor("deleted from the file", () -> profileOnDisk() == null, 5000);
		assertTrue(frame.profileDB.profileName.isEmpty());
	}

	/** the profile the dialer would restore at its next start */
	static ProfileObj profileOnDisk() {
		// The profile file is read anew, as the dialer does at start, so this shows what was
		// written rather than what the screen holds. An empty list gives null, meaning no profile
		// is saved.
		ConnectionProfile saved = new ConnectionProfile("profiles", "ModemProfile.zip", "ModemProfile.dat");
		return saved.profileData.isEmpty() ? null : (ProfileObj) saved.profileData.elementAt(0);
	}

	@Test
	@Order(3)
	void theLoginScriptLogsOnAndAPromptThatNeverComesHangsUp() throws Exception {
		// The peer now wants a text login before PPP. The two expect/send pairs answer its
		// prompts, and peer.waitFor confirms that $USER and $PASSWORD reached it as the profile's
		// user and secret.
		peer.textLogin("alice", "s3cret");
		pick(frame.choiceScript, frame.getMsg("ppp.script.runlogin"));
		frame.textFieldExpect1.setText("login:");
		frame.textFieldSend1.setText("$USER");
		frame.textFieldExpect2.setText("Password:");
		frame.textFieldSend2.setText("$PASSWORD");
		connect();
		assertTrue(peer.waitFor("text login ok", 30000));
		assertTrue(ProtocolStack.waitUntil(true, 30000), "network up");
		assertEquals(DialerExample.CLIENT, ProtocolStack.getAddress(), "Dynamic asks for no address");
		disconnect();

		// Expecting a prompt the peer never sends: the call is still dialled (more than two new
		// modem commands) and then hung up, and the network never comes up.
		frame.textFieldExpect2.setText("Passcode:");
		int before = modem.commands().size();
		connect();
		waitFor("dialled", () -> modem.commands().size() > before + 2, 20000);
		hungUp();
		// A 10 ms wait only samples the present state, so the network must be down right now.
		assertFalse(ProtocolStack.waitUntil(true, 10));
	}

	@Test
	@Order(4)
	void theTerminalWindowSendsTypedLinesAndItsButtonsGoOnOrHangUp() throws Exception {
		pick(frame.choiceScript, frame.getMsg("ppp.script.terminal"));
		connect();
		DialerTerminalFrame term = showing(DialerTerminalFrame.class);
		Thread.sleep(1500);
		DialerTerminal t = term.terminal;
		// The appended text is numCols + 10 characters long, so 10 spill onto the next row, and
		// the 12 backspaces below go 2 past that row's start.
		EventQueue.invokeAndWait(() -> t.appendText("~".repeat(t.numCols + 10))); // remote text longer than a row
		type(t, "\b".repeat(12)); // backspaced back to the row it began on
		type(term.terminal, "alice\n");
		Thread.sleep(500);
		type(term.terminal, "s3cret\n");
		assertTrue(peer.waitFor("text login ok", 10000));
		// Done ends the manual login and lets PPP bring the network up.
		click(term.buttonDone);
		assertTrue(ProtocolStack.waitUntil(true, 30000), "network up");
		disconnect();

		int before = modem.commands().size();
		connect();
		term = showing(DialerTerminalFrame.class);
		// Cancel ends this second call instead. The last command is ATH0, not the ATH of test 1's
		// Hayes setting.
		click(term.buttonCancel);
		hungUp();
		assertEquals("ATH0", modem.commands().get(modem.commands().size() - 1));
		assertTrue(modem.commands().size() > before);
		// Text login and the script are switched off for the tests that follow.
		peer.textLogin(null, null);
		pick(frame.choiceScript, frame.getMsg("ppp.script.nologin"));
	}

	@Test
	@Order(5)
	void theIconWindowStandsInForTheLoginWindowAndShowsTheLink() throws Exception {
		// Closing the login window brings up the icon window. In its card container, card 1 is the
		// inactive view and card 0 the active one, whose first button brings the login window
		// back.
		closeBox(login);
		waitFor("icon instead of login", () -> frame.icon.isShowing() && !login.isShowing(), 5000);
		assertTrue(frame.icon.cardCont.getComponent(1).isVisible(), "inactive");
		connect();
		assertTrue(ProtocolStack.waitUntil(true, 60000), "network up");
		waitFor("active", () -> frame.icon.cardCont.getComponent(0).isVisible(), 5000);
		Button b = (Button) ((java.awt.Container) frame.icon.cardCont.getComponent(0)).getComponent(0);
		click(b);
		waitFor("login back", () -> login.isShowing() && !frame.icon.isShowing(), 5000);
		disconnect();
		assertTrue(frame.icon.cardCont.getComponent(1).isVisible(), "inactive again");

		click(frame.helpMenu.getItem(0));
		AboutBox box = showing(AboutBox.class);
		click(box.OKButton);
		waitFor("about closed", () -> !box.isShowing(), 5000);

		// popupRetryBox blocks until the box is answered, so it runs on its own thread. The
		// one-element array carries its result out of the lambda, and join waits up to 5 s for it.
		boolean[] retry = { false };
		Thread ask = new Thread(() -> retry[0] = frame.popupRetryBox("busy"));
		ask.start();
		click(showing(RetryBox.class).OKButton);
		ask.join(5000);
		assertTrue(retry[0], "Retry is told from Cancel");
	}

	@Test
	@Order(6)
	void f5OpensTheFactoryDefaultsBehindThePassword() throws Exception {
		// A wrong password leaves the dialog open with the invalid-password label and does not
		// load the factory PAP id.
		FactoryDialog d = pressF5();
		java.awt.TextField pw = (java.awt.TextField) find(d, java.awt.TextField.class);
		pw.setText("nope");
		click((Button) find(d, Button.class));
		waitFor("refused", () -> hasText(d, frame.getMsg("ppp.password.invalid")), 5000);
		assertTrue(d.isShowing());
		closeBox(d);
		waitFor("closed by its close box", () -> !d.isShowing(), 5000);
		assertNotEquals("test", frame.textFieldPapId.getText());

		// The accepted password loads the factory profile. The screen's PAP id and DNS change, the
		// saved profile changes, and the admin.properties system property is set.
		FactoryDialog d2 = pressF5();
		((java.awt.TextField) find(d2, java.awt.TextField.class)).setText("load");
		click((Button) find(d2, Button.class));
		waitFor("closed", () -> !d2.isShowing(), 5000);
		assertEquals("test", frame.textFieldPapId.getText());
		assertEquals("192.168.150.1", frame.textFieldPrimaryDNS.getText());
		assertEquals("test", profileOnDisk().papId);
		assertEquals("http://configserver.example/setup/admin.props", System.getProperty("admin.properties"));
	}

	static FactoryDialog pressF5() throws Exception {
		// The key press is queued rather than awaited, so this thread can go on to poll with
		// showing() while the event thread handles F5 and the dialog it opens.
		EventQueue.invokeLater(() -> login.buttonOptions.dispatchEvent(new KeyEvent(login.buttonOptions,
			KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED)));
		return showing(FactoryDialog.class);
	}
}
