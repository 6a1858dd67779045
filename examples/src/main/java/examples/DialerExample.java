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

import javaos.javax.system.jdi.PCIDeviceInfo;
import javaos.javax.system.memory.Address32;
import javaos.javax.system.memory.MemoryDescriptor;
import sim.AddressSpace;
import sim.HayesModem;
import sim.IsdnAdapter;
import sim.IspPeer;
import sun.javaos.PPP.Dialer;
import sun.javaos.SystemEvent;
import sun.javaos.net.ProtocolStack;

/**
 * The host's part for 007_PPP's dialer: serial ports with the 16550 driver loaded, an internal
 * modem advertised as Modem3Com5687, an external one on COM1 and an ISDN adapter advertised as
 * ISDNDivaTA (first with the argument isdn, as on a machine with the adapter), all dialing the
 * stand-in ISP peer; the user's saved profiles (phone number, user and secret); then the dialer
 * started as the system starts it, and the network and system events printed. With a file name
 * it then plays the user: Connect, a screenshot of the connected screen, Disconnect. With the
 * kind login-pap (login-chap, login-none) the peer first asks for a text login, for the Script
 * card's login script or terminal window.
 * Usage: DialerExample phone user secret [[login-]none|pap|chap] [isdn] [screenshot.png]
 */
public class DialerExample {
	public static final int ISP = 0x0A000001, CLIENT = 0x0A000002;

	/** the machine's modems, dialing a peer that asks for auth with the user and secret given */
	public static HayesModem[] installModems(IspPeer peer) throws Exception {
		HayesModem internal = new HayesModem(Uart16550Example.installPort("Modem3Com5687", 0x2E8, 3), peer);
		HayesModem external = new HayesModem(Uart16550Example.installPort("COM1", 0x3F8, 4), peer);
		return new HayesModem[] { internal, external };
	}

	/** the ISDN adapter: a 16550 in its PCI card's I/O window (BAR 3), advertised as ISDNDivaTA */
	public static IsdnAdapter installIsdn(IspPeer peer) throws Exception {
		MemoryDescriptor[] bars = new MemoryDescriptor[4];
		for (int i = 0; i < 3; i++)
			bars[i] = new MemoryDescriptor(new Address32(0xE0000000 + i * 0x1000, 32), new Address32(0x1000, 32),
				AddressSpace.MEMORY, new PCIDeviceInfo("mem" + i));
		bars[3] = new MemoryDescriptor(new Address32(0xD000, 16), new Address32(8, 16), AddressSpace.IO,
			new PCIDeviceInfo("io"));
		return new IsdnAdapter(Uart16550Example.installPort("ISDNDivaTA", 0xD000, 11, bars), peer);
	}

	/** the profiles the user saved, profiles/ModemProfile.zip and ISDNProfile.zip in the working directory */
	public static void writeProfile(String phone, String user, String secret) throws Exception {
		String[] f = new String[29];
		java.util.Arrays.fill(f, "");
		f[1] = phone;
		f[2] = "3";
		f[14] = "No Login Script";
		f[25] = f[27] = user;
		f[26] = f[28] = secret;
		f[0] = "Profile_0";
		write("ISDNProfile", String.join("|", f) + "|");
		f[0] = "Default";
		f[3] = "38400";
		String[] modem = { "Others", "ATZ", "ATDT", "+++", "ATH0" };
		System.arraycopy(modem, 0, f, 9, 5);
		write("ModemProfile", String.join("|", f) + "|");
	}

	private static void write(String name, String record) throws Exception {
		new File("profiles").mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream("profiles/" + name + ".zip"))) {
			z.putNextEntry(new ZipEntry(name + ".dat"));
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
		String kind = "pap", shot = null;
		boolean isdnFirst = false;
		for (int i = 3; i < args.length; i++) {
			if (args[i].equals("isdn")) isdnFirst = true;
			else if (args[i].endsWith(".png")) shot = args[i];
			else kind = args[i];
		}
		IspPeer peer = new IspPeer(auth(kind), args[1], args[2], ISP, CLIENT);
		if (kind.startsWith("login-")) peer.textLogin(args[1], args[2]);
		IsdnAdapter isdn = isdnFirst ? installIsdn(peer) : null;
		HayesModem[] modems = installModems(peer);
		if (!isdnFirst) isdn = installIsdn(peer);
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
		if (shot == null) return; // the user at the screen takes it from here
		HayesModem line = isdnFirst ? isdn : modems[0];

		press("Connect");
		System.out.println(ProtocolStack.waitUntil(true, 60000) ? "network up" : "no network");
		Thread.sleep(1500);
		Rectangle screen = new Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
		ImageIO.write(new Robot().createScreenCapture(screen), "png", new File(shot));
		System.out.println("screen written to " + shot);

		press("Disconnect");
		System.out.println(ProtocolStack.waitUntil(false, 30000) ? "the network went down" : "the network is still up");
		for (int i = 0; i < 300 && line.offHook(); i++) Thread.sleep(100);
		System.out.println("commands on the line " + line.commands() + ", on hook " + !line.offHook());
		System.exit(0);
	}
}
