/*
 * Simulated hardware (a device, not project code): a Hayes-compatible modem at the far end of
 * a simulated UART's line, joined to an ISP's PPP server once a call is up. In command mode it
 * echoes, takes a line from "AT" to CR and answers in words: ATD<number> dials (CONNECT <baud>,
 * or BUSY / NO CARRIER for numbers it is told are busy or dead; any byte while dialing ends
 * the call), ATH hangs up, every other well-formed command is OK and anything else ERROR. Online, "+++" between a second of
 * silence on either side goes back to command mode. DTR low hangs up; carrier detect follows
 * the call.
 */
package sim;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class HayesModem implements SerialLine {
	private static final int COMMAND = 0, DIALING = 1, ONLINE = 2;
	private static final long GUARD = 1000;
	protected final UartChip port;
	private final IspPeer peer;
	private final ArrayDeque out = new ArrayDeque();
	private final StringBuffer line = new StringBuffer();
	private final Hashtable busy = new Hashtable(), dead = new Hashtable();
	private final ArrayList commands = new ArrayList();
	private final Timer timer = new Timer("modem", true);
	private int mode = COMMAND, pluses, dialId;
	private boolean offHook, dtr, silent;
	protected boolean echo = true;
	private long lastByte;

	public HayesModem(UartChip port, IspPeer peer) {
		this.port = port;
		this.peer = peer;
		peer.setWaker(() -> poke(port));
		port.connect(this);
	}

	/** the number answers busy the next times it is dialled */
	public synchronized void busy(String number, int times) {
		busy.put(number, Integer.valueOf(times));
	}

	/** calls to the number never get a carrier */
	public synchronized void dead(String number) {
		dead.put(number, Boolean.TRUE);
	}

	/** the commands the modem was given, in order */
	public synchronized ArrayList commands() {
		return new ArrayList(commands);
	}

	public synchronized boolean offHook() {
		return offHook;
	}

	/** a silent device takes its line's bytes and answers nothing */
	public synchronized void silent(boolean on) {
		silent = on;
	}

	/** the far end hangs up: the carrier is lost */
	public void remoteHangup() {
		synchronized (this) {
			if (!offHook) return;
			hangUp();
			result("NO CARRIER");
		}
		poke(port);
	}

	public synchronized void poke(UartChip p) {
		boolean nowDtr = (port.modemControl() & 0x01) != 0;
		if (dtr && !nowDtr) { // DTR dropped: hang up and forget the half typed line
			if (offHook) hangUp();
			line.setLength(0);
		}
		dtr = nowDtr;
		int b;
		while ((b = port.takeTx()) >= 0)
			if (dtr && !silent) received(b);
		lines();
		while (port.hasRoom()) {
			if (!out.isEmpty()) port.offer(((Integer) out.poll()).intValue());
			else if (mode == ONLINE && (b = peer.output()) >= 0) port.offer(b);
			else break;
		}
	}

	private void lines() {
		port.setModemStatus(0x30 | (offHook && mode != DIALING ? 0x80 : 0));
	}

	private void received(int b) {
		long now = System.currentTimeMillis();
		long silence = now - lastByte;
		lastByte = now;
		if (mode == ONLINE) {
			if (b == escapeChar() && (pluses > 0 || silence >= GUARD) && pluses < 3) {
				if (++pluses == 3) escapeAfterGuard();
			} else pluses = 0;
			peer.input(b);
			return;
		}
		if (mode == DIALING) { // a key pressed while dialing ends the call
			dialId++;
			hangUp();
			result("NO CARRIER");
			return;
		}
		if (echo) out.add(Integer.valueOf(b));
		if (b == '\r') {
			String s = line.toString();
			line.setLength(0);
			int at = s.toUpperCase().indexOf("AT");
			if (at >= 0) {
				commands.add(s.substring(at).trim().toUpperCase());
				command(s.substring(at + 2).trim().toUpperCase());
			}
		} else if (b != '\n') line.append((char) b);
	}

	/** the escape character, three of which go back to command mode */
	protected int escapeChar() {
		return '+';
	}

	/** a second of silence must follow the escape too */
	protected boolean guardAfter() {
		return true;
	}

	protected String connectResult() {
		return "CONNECT " + port.baud();
	}

	private void escapeAfterGuard() {
		if (!guardAfter()) {
			mode = COMMAND;
			pluses = 0;
			result("OK");
			return;
		}
		final long plusTime = lastByte;
		timer.schedule(new TimerTask() {
			public void run() {
				synchronized (HayesModem.this) {
					if (mode != ONLINE || lastByte != plusTime) return;
					mode = COMMAND;
					pluses = 0;
					result("OK");
				}
				poke(port);
			}
		}, GUARD);
	}

	/** one command line, from after AT */
	protected void command(String c) {
		if (c.startsWith("D")) {
			dial(c.replaceAll("[^0-9*#]", ""));
			return;
		}
		if (!c.replace(" ", "").matches("(S[0-9]+(=[0-9]*|\\?)|[&\\\\%]?[A-Z][0-9]*)*")) {
			result("ERROR");
			return;
		}
		if (c.startsWith("H") || c.startsWith("Z")) hangUp();
		result("OK");
	}

	private void dial(final String number) {
		offHook = true;
		mode = DIALING;
		final int id = ++dialId;
		timer.schedule(new TimerTask() {
			public void run() {
				synchronized (HayesModem.this) {
					if (id != dialId || mode != DIALING) return;
					Integer busyTimes = (Integer) busy.get(number);
					if (busyTimes != null && busyTimes.intValue() > 0) {
						busy.put(number, Integer.valueOf(busyTimes.intValue() - 1));
						hangUp();
						result("BUSY");
					} else if (dead.containsKey(number)) {
						hangUp();
						result("NO CARRIER");
					} else {
						result(connectResult());
						mode = ONLINE;
						peer.connected();
						lines();
					}
				}
				poke(port);
			}
		}, 1000);
	}

	protected void hangUp() {
		offHook = false;
		mode = COMMAND;
		pluses = 0;
		lines();
	}

	protected void result(String s) {
		text("\r\n" + s + "\r\n");
	}

	protected void text(String s) {
		for (char c : s.toCharArray())
			out.add(Integer.valueOf(c));
	}
}
