/*
 * Simulated hardware (a device, not project code): an ISDN terminal adapter on a simulated
 * UART's line, speaking the AT command set with ISDN extensions. It keeps an active profile
 * and three stored ones (switch type, SPIDs, directory numbers, subaddresses, non-initializing
 * modes, protocol, and the escape, CR, LF and BS characters of S2-S5): AT!C, !N, %A2 and Sn set
 * them, AT&W<n> stores, AT&Y<n> picks the power-up profile, ATZ<n> recalls, AT>VC and AT>VP<n>
 * print them, AT>F and AT&F restore the factory settings; an S-register takes a number only.
 * Echo is off. ATD<number> answers CONNECT 64000 and joins the line to the ISP peer, ATD with no
 * number ERROR; three escape characters after a second of silence go back to command mode.
 */
package sim;

import java.util.Hashtable;

public class IsdnAdapter extends HayesModem {
	private static final String[] SETTINGS = { "!C1=switch", "!C6=spid1", "!C4=nimode1", "!N1=dn1", "!N3=sub1",
		"!C7=spid2", "!C5=nimode2", "!N2=dn2", "!N4=sub2", "%A2=protocol", "S2=escape", "S3=cr", "S4=lf", "S5=bs" };
	private Hashtable active = factory();
	private final Hashtable[] stored = { factory(), factory(), factory() };
	private int powerUp;

	public IsdnAdapter(UartChip port, IspPeer peer) {
		super(port, peer);
		echo = false;
	}

	private static Hashtable factory() {
		Hashtable p = new Hashtable();
		for (String s : SETTINGS)
			p.put(s.substring(s.indexOf('=') + 1), "");
		p.put("switch", "9");
		p.put("nimode1", "0");
		p.put("nimode2", "0");
		p.put("protocol", "0");
		p.put("escape", "43");
		p.put("cr", "13");
		p.put("lf", "10");
		p.put("bs", "8");
		return p;
	}

	/** a setting of the active profile or (n 0 to 2) of a stored one */
	public synchronized String setting(int n, String name) {
		return (String) (n < 0 ? active : stored[n]).get(name);
	}

	protected int escapeChar() {
		return Integer.parseInt((String) active.get("escape"));
	}

	protected boolean guardAfter() {
		return false;
	}

	protected String connectResult() {
		return "CONNECT 64000";
	}

	protected void command(String c) {
		if (c.matches("D[^0-9*#]*")) { // a dial with no number
			result("ERROR");
			return;
		}
		for (String s : SETTINGS) {
			String cmd = s.substring(0, s.indexOf('=') + 1);
			if (c.startsWith(cmd)) {
				String value = c.substring(cmd.length()).trim();
				if (cmd.startsWith("S") && !value.matches("[0-9]+")) result("ERROR"); // a register holds a number
				else {
					active.put(s.substring(cmd.length()), value);
					result("OK");
				}
				return;
			}
		}
		int n = c.length() > 0 && Character.isDigit(c.charAt(c.length() - 1)) ? c.charAt(c.length() - 1) - '0' : 0;
		if (c.startsWith("&W") && n < 3) stored[n] = (Hashtable) active.clone();
		else if (c.startsWith("&Y") && n < 3) powerUp = n;
		else if (c.startsWith("Z") && n < 3) {
			active = (Hashtable) stored[n].clone();
			hangUp();
		} else if (c.equals(">F") || c.equals("&F")) {
			active = factory();
			for (int i = 0; i < 3; i++) stored[i] = factory();
		} else if (c.equals(">VC")) text("\r\nActive profile: " + powerUp + "\r\n" + view(active) + "\r\n");
		else if (c.startsWith(">VP") && n < 3) text("\r\nStored profile number " + n + ":\r\n" + view(stored[n]) + "\r\n");
		else if (c.startsWith("I")) text("\r\nISDN terminal adapter (simulated)\r\n");
		else if (!c.startsWith("!") && !c.startsWith("$")) {
			super.command(c);
			return;
		}
		result("OK");
	}

	private static String view(Hashtable p) {
		return "switch=" + p.get("switch") + " profile=0 spid1=" + p.get("spid1") + " nimode1=" + p.get("nimode1")
			+ " dn1=" + p.get("dn1") + " sub1=" + p.get("sub1") + " spid2=" + p.get("spid2") + " nimode2="
			+ p.get("nimode2") + " dn2=" + p.get("dn2") + " sub2=" + p.get("sub2") + " protocol=" + p.get("protocol")
			+ " cpu=1 parity=0 stopbits=1 databits=8 baud=57600 escape=" + p.get("escape") + " cr=" + p.get("cr")
			+ " lf=" + p.get("lf") + " bs=" + p.get("bs");
	}
}
