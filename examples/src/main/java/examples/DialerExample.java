package examples;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import sim.HayesModem;
import sim.IspPeer;
import sun.javaos.PPP.Dialer;
import sun.javaos.SystemEvent;
import sun.javaos.net.ProtocolStack;

/**
 * The host's part for 007_PPP's dialer: serial ports with the 16550 driver loaded, an internal
 * modem advertised as Modem3Com5687 and an external one on COM1, both dialing the stand-in ISP
 * peer; the user's saved profile (phone number, user and secret); then the dialer started as
 * the system starts it, and the network and system events printed. With a file name it then
 * plays the user: Connect, a screenshot of the connected screen, Disconnect. With the kind
 * login-pap (login-chap, login-none) the peer first asks for a text login, for the Script card's
 * login script or terminal window.
 * Usage: DialerExample phone user secret [[login-]none|pap|chap] [screenshot.png]
 */
public class DialerExample {
	public static final int ISP = 0x0A000001, CLIENT = 0x0A000002;

	/** the machine's modems, dialing a peer that asks for auth with the user and secret given */
	public static HayesModem[] installModems(IspPeer peer) throws Exception {
		HayesModem internal = new HayesModem(Uart16550Example.installPort("Modem3Com5687", 0x2E8, 3), peer);
		HayesModem external = new HayesModem(Uart16550Example.installPort("COM1", 0x3F8, 4), peer);
		return new HayesModem[] { internal, external };
	}

	/** the profile the user saved: profiles/ModemProfile.zip in the working directory */
	public static void writeProfile(String phone, String user, String secret) throws Exception {
		new File("profiles").mkdirs();
		String record = "Default|" + phone + "|3|38400|||||" + "|Others|ATZ|ATDT|+++|ATH0|No Login Script|||||||||||"
			+ user + "|" + secret + "|" + user + "|" + secret + "|";
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream("profiles/ModemProfile.zip"))) {
			z.putNextEntry(new ZipEntry("ModemProfile.dat"));
			z.write(record.getBytes());
		}
	}

	static int auth(String kind) {
		return kind.endsWith("pap") ? IspPeer.PAP : kind.endsWith("chap") ? IspPeer.CHAP : 0;
	}

	/** presses the button with this label in a window on the screen, as a user does */
	static void press(String label) throws Exception {
		for (Window w : Window.getWindows()) {
			Button b = w.isShowing() ? find(w, label) : null;
			if (b != null) {
				EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
				return;
			}
		}
		throw new IllegalStateException("no button " + label);
	}

	static Button find(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof Button && label.equals(((Button) k).getLabel())) return (Button) k;
			if (k instanceof Container && find((Container) k, label) != null) return find((Container) k, label);
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		String kind = args.length > 3 ? args[3] : "pap";
		IspPeer peer = new IspPeer(auth(kind), args[1], args[2], ISP, CLIENT);
		if (kind.startsWith("login-")) peer.textLogin(args[1], args[2]);
		HayesModem[] modems = installModems(peer);
		writeProfile(args[0], args[1], args[2]);

		Dialer dialer = new Dialer();
		dialer.start();
		new Thread(() -> {
			try {
				while (true) {
					int e = SystemEvent.next(60000);
					if (e >= 0) System.out.println("system event " + e);
				}
			} catch (InterruptedException e) {
			}
		}).start();
		if (args.length < 5) return; // the user at the screen takes it from here

		press("Connect");
		System.out.println(ProtocolStack.waitUntil(true, 60000) ? "network up" : "no network");
		Thread.sleep(1500);
		Rectangle screen = new Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
		ImageIO.write(new Robot().createScreenCapture(screen), "png", new File(args[4]));
		System.out.println("screen written to " + args[4]);

		press("Disconnect");
		System.out.println(ProtocolStack.waitUntil(false, 30000) ? "the network went down" : "the network is still up");
		for (int i = 0; i < 300 && modems[0].offHook(); i++) Thread.sleep(100);
		System.out.println("modem commands " + modems[0].commands() + ", on hook " + !modems[0].offHook());
		System.exit(0);
	}
}
