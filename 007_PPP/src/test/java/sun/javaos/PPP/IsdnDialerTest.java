/*
 * Runs the ISDN dialer with a simulated ISDN adapter installed before the modems, and checks its
 * screens and calls. It covers the adapter's profile read at start, options saved to the adapter
 * and to disk, the debug console, factory reset, dialing with the escape-character hang-up or the
 * forced one, a login script, busy retries, a dead or empty number, and no-connect. The tests run
 * in their Order numbers, starting at 0. Several leave adapter or screen state that later ones
 * need; for example, the reset test types back the number, PAP id and secret.
 */
package sun.javaos.PPP;

import static org.junit.jupiter.api.Assertions.*;
import static sun.javaos.PPP.Gui.*;

import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;

import examples.DialerExample;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import sim.IsdnAdapter;
import sim.IspPeer;
import sun.javaos.Env;
import sun.javaos.SystemEvent;
import sun.javaos.net.ProtocolStack;

/** The ISDN dialer on a machine whose first serial service is the ISDN adapter, under Xvfb. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IsdnDialerTest {
	static IspPeer peer;
	static IsdnAdapter isdn;
	static DialerLogin login;
	static ISDNDialerFrame frame;

	@BeforeAll
	static void startTheDialer() throws Exception {
		peer = new IspPeer(IspPeer.PAP, "alice", "s3cret", DialerExample.ISP, DialerExample.CLIENT);
		// The adapter is installed before the modems, and the first connection type the dialer
		// offers is ISDN. The modem handles are not kept.
		isdn = DialerExample.installIsdn(peer);
		DialerExample.installModems(peer);
		DialerExample.writeProfile("200", "alice", "s3cret");
		new Dialer().start();
		login = window(DialerLogin.class);
		frame = window(ISDNDialerFrame.class);
	}

	static void connect() throws Exception {
		waitFor("connect enabled", login.buttonConnect::isEnabled, 30000);
		click(login.buttonConnect);
	}

	/**
	 * Both the adapter going on hook and Connect being enabled again are required, for up to 40 s.
	 */
	static void hungUp() throws InterruptedException {
		waitFor("hung up", () -> !isdn.offHook() && login.buttonConnect.isEnabled(), 40000);
	}

	@Test
	@Order(1)
	void startReadsTheCardsProfileIntoTheScreen() {
		assertEquals("ISDN", login.choiceConnType.getItem(0));
		// AT>VC in the adapter's log shows the dialer read the card at start, and the escape field
		// shows 43.
		assertTrue(isdn.commands().contains("AT>VC"));
		assertNotNull(frame.currentParams);
		assertEquals("43", frame.textFieldEscape.getText());
		assertEquals(frame.getMsg("ppp.phone.number.label") + "200", login.phoneNumberLbl.getText());
	}

	@Test
	@Order(2)
	void theOptionsSaveToTheCardAndTheDiskTheCloseBoxHidesThemAndCloseAsksAboutUnsavedChanges() throws Exception {
		click(login.buttonOptions);
		waitFor("options shown", frame::isShowing, 5000);
		// The tabs are visited in turn and the last is Config, whose panel must then be visible.
		for (java.awt.Button tab : new java.awt.Button[] { frame.buttonSreg, frame.buttonNetwork, frame.buttonScript,
			frame.buttonPapChap, frame.buttonConfig }) {
			click(tab);
			Thread.sleep(150);
		}
		assertTrue(frame.panelConfiguration.isVisible());
		frame.textFieldSPID1.setText("0123");
		frame.textFieldDirNumber1.setText("5551234");
		click(frame.buttonSave);
		// ATZ0 in the log is awaited for up to 60 s. After that, the SPID and directory number
		// must be in the adapter's profile 0 and AT&Y0 in its log.
		waitFor("saved to the card", () -> isdn.commands().contains("ATZ0"), 60000);
		assertEquals("0123", isdn.setting(0, "spid1"));
		assertEquals("5551234", isdn.setting(0, "dn1"));
		assertTrue(isdn.commands().contains("AT&Y0"));
		// The disk copy must begin with Profile_0|200|.
		waitFor("saved to the disk", () -> String.valueOf(frame.profileDB.savedProfile.getProfile()).startsWith("Profile_0|200|"), 5000);

		click(frame.helpMenu.getItem(0));
		click(showing(AboutBox.class).OKButton);
		closeBox(frame);
		waitFor("closed by its close box", () -> !frame.isShowing(), 5000);
		click(login.buttonOptions);
		waitFor("options shown again", frame::isShowing, 5000);

		// An unsaved change followed by Close brings up the save question. After it is answered
		// with OK, reopening the options must not bring it back, checked after a 1 s pause.
		frame.textFieldDirNumber2.setText("5551235");
		click(frame.buttonClose);
		click(showing(ProfileSaveDialog.class).buttonOK);
		waitFor("closed", () -> !frame.isShowing(), 5000);
		click(login.buttonOptions);
		waitFor("options shown once more", frame::isShowing, 5000);
		Thread.sleep(1000);
		assertFalse(java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ProfileSaveDialog && w.isShowing()),
			"the answered save dialog stays away");
		closeBox(frame);
		waitFor("closed again", () -> !frame.isShowing(), 5000);
	}

	@Test
	@Order(3)
	void theConsoleShowsTheAdaptersRepliesOrThatItIsSilentAndItsCloseBoxCloses() throws Exception {
		// With debugging enabled, the console sends a command and shows the adapter's reply,
		// including OK.
		pick(frame.choiceDebugEnable, "Enable");
		assertTrue(frame.buttonDebug.isEnabled());
		click(frame.buttonDebug);
		DebugWindow console = showing(DebugWindow.class);
		send(console, "ATI4");
		waitFor("reply shown", () -> console.debugArea.getText().contains("ISDN terminal adapter"), 10000);
		assertTrue(console.debugArea.getText().contains("OK"));

		// A silent adapter gives the console's debug error message instead of a reply.
		isdn.silent(true);
		send(console, "ATI4");
		waitFor("silence shown", () -> console.debugArea.getText().contains(frame.getMsg("ppp.isdn.debug.error")), 10000);
		isdn.silent(false);
		// requestFocus runs on the event thread, but focus arrives later, so it is awaited.
		EventQueue.invokeAndWait(console.textFieldCommand::requestFocus);
		waitFor("typing in the console", console.textFieldCommand::hasFocus, 5000);
		closeBox(console);
		waitFor("console closed", () -> !console.isShowing(), 5000);
	}

	static void send(DebugWindow console, String command) throws Exception {
		TextField t = console.textFieldCommand;
		t.setText(command);
		// An ActionEvent is what Enter in a TextField sends, so dispatching one sends the command
		// just set.
		EventQueue.invokeLater(() -> t.dispatchEvent(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, command)));
	}

	@Test
	@Order(4)
	void resetPutsTheCardAndTheScreenBackToTheFactoryProfile() throws Exception {
		click(frame.buttonReset);
		// All sends AT>F and clears the SPID on the card and the screen, as well as the phone
		// number. The number, PAP id and secret are typed back in for the calls that follow.
		click(showing(ProfileResetDialog.class).buttonAll);
		waitFor("factory reset sent", () -> isdn.commands().contains("AT>F"), 10000);
		waitFor("screen cleared", () -> frame.textFieldSPID1.getText().isEmpty(), 10000);
		assertEquals("", isdn.setting(0, "spid1"));
		assertEquals("", frame.textFieldPhoneNumber.getText());
		frame.textFieldPhoneNumber.setText("200");
		frame.textFieldPapId.setText("alice");
		frame.textFieldPapPassword.setText("s3cret");
	}

	@Test
	@Order(5)
	void dialRunsPppAnnouncesTheNetworkAndDisconnectHangsUpWithTheEscapeCharacterOrElseByDtr() throws Exception {
		// The config-server URL typed here must reach the PPP device as its URL, and + is set as
		// the escape character for the first hang-up.
		frame.textFieldCfgSvrUrl.setText("http://update.example/system/");
		frame.textFieldEscape.setText("+");
		connect();
		assertTrue(ProtocolStack.waitUntil(true, 60000), "network up");
		// The next system event posted within 5 s must be 11, as in the modem dialer's test.
		assertEquals(11, SystemEvent.next(5000));
		assertTrue(isdn.commands().contains("ATD200"));
		assertEquals("http://update.example/system/", ((PPP) Env.resolve("/dev/net")).getCfgSvrUrl().toString());
		waitFor("PPP running shown", () -> login.msg.getText().equals(frame.getMsg("ppp.progress.bar.run")), 5000);

		click(login.buttonDisconnect);
		assertTrue(ProtocolStack.waitUntil(false, 20000), "network down");
		hungUp();
		// The feedback field shows ppp.to.hangup only when the hang-up had to be forced, which the
		// silent adapter brings about in the second call.
		assertNotEquals(frame.getMsg("ppp.to.hangup"), frame.textFieldFeedback.getText(), "hung up without trouble");

		connect();
		assertTrue(ProtocolStack.waitUntil(true, 60000), "network up again");
		// The adapter is silenced during disconnect, so the escape gets no answer. The network
		// must still go down within 40 s, and the forced-hang-up message must follow.
		isdn.silent(true);
		click(login.buttonDisconnect);
		assertTrue(ProtocolStack.waitUntil(false, 40000), "network down again");
		hungUp();
		isdn.silent(false);
		assertEquals(frame.getMsg("ppp.to.hangup"), frame.textFieldFeedback.getText(), "a silent adapter's hang-up forced");
	}

	@Test
	@Order(6)
	void theLoginScriptLogsOnAndCarrierLossEndsTheLink() throws Exception {
		peer.textLogin("alice", "s3cret");
		pick(frame.choiceScript, frame.getMsg("ppp.script.runlogin"));
		frame.textFieldExpect1.setText("login:");
		frame.textFieldSend1.setText("$USER");
		frame.textFieldExpect2.setText("Password:");
		frame.textFieldSend2.setText("$PASSWORD");
		connect();
		assertTrue(peer.waitFor("text login ok", 30000));
		assertTrue(ProtocolStack.waitUntil(true, 30000), "network up");
		// Carrier loss from the peer's side must end the link within 10 s without a Disconnect
		// click.
		isdn.remoteHangup();
		assertTrue(ProtocolStack.waitUntil(false, 10000), "network down");
		hungUp();
		peer.textLogin(null, null);
		pick(frame.choiceScript, frame.getMsg("ppp.script.nologin"));
	}

	@Test
	@Order(7)
	void aRefusedCallIsRetriedThenGivenUp() throws Exception {
		// Busy for 99 calls, more than will be tried: exactly three ATD200 follow. The count is
		// checked again after hang-up so that no fourth dial slips in, and busy(..., 0) clears the
		// setting.
		isdn.busy("200", 99);
		int before = isdn.commands().size();
		connect();
		waitFor("three tries", () -> isdn.commands().subList(before, isdn.commands().size()).stream()
			.filter("ATD200"::equals).count() == 3, 30000);
		hungUp();
		assertEquals(3, isdn.commands().subList(before, isdn.commands().size()).stream().filter("ATD200"::equals).count());
		assertFalse(ProtocolStack.waitUntil(true, 10));
		isdn.busy("200", 0);
	}

	@Test
	@Order(8)
	void aDeadNumberEndsInTheAfterDialMessageAndNoNumberIsInvalid() throws Exception {
		// A dead number is dialled once and ends in the after-dial message box, awaited for up to
		// 70 s. An empty number gets the invalid-number box, and the network never comes up.
		isdn.dead("404");
		frame.textFieldPhoneNumber.setText("404");
		int before = isdn.commands().size();
		connect();
		MsgBox box = showing(MsgBox.class, 70000);
		assertTrue(hasText(box, frame.getMsg("ppp.isdn.afterdial")));
		click(box.OKButton);
		hungUp();
		assertEquals(1, isdn.commands().subList(before, isdn.commands().size()).stream().filter("ATD404"::equals).count());

		frame.textFieldPhoneNumber.setText("");
		connect();
		MsgBox invalid = showing(MsgBox.class, 20000);
		assertTrue(hasText(invalid, frame.getMsg("ppp.invalid.number")));
		click(invalid.OKButton);
		hungUp();
		assertFalse(ProtocolStack.waitUntil(true, 10));
		frame.textFieldPhoneNumber.setText("200");
	}

	@Test
	@Order(0)
	void noConnectGoesOnWithoutANetwork() throws Exception {
		// Order 0 runs this first, while No connect is still enabled; only the noConnects count is
		// checked.
		int before = ProtocolStack.noConnects();
		assertTrue(login.buttonNoconnect.isEnabled());
		click(login.buttonNoconnect);
		click(showing(NoConnectDialog.class).buttonYes);
		waitFor("no connection told", () -> ProtocolStack.noConnects() == before + 1, 5000);
	}
}
