/*
 * Stand-in for the system's IP layer (host network stack): it keeps the datagrams a driver
 * hands in, the link's MTU and MRU, and converts addresses (high octet first).
 */
package sun.javaos.net;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javaos.javax.system.jdi.Packet;

public class IP {
	private static final LinkedBlockingQueue received = new LinkedBlockingQueue();
	private static int mtu = 1500, mru = 1500;

	/** an inbound datagram; the packet's offset is at the IP header */
	public static void input(Packet p) {
		byte[] d = new byte[p.dataLength()];
		p.getBytes(0, d, 0, d.length);
		received.add(d);
	}

	/** the next datagram that came in, or null after the time given */
	public static byte[] receive(long ms) throws InterruptedException {
		return (byte[]) received.poll(ms, TimeUnit.MILLISECONDS);
	}

	public static void setMtu(int m) {
		mtu = m;
	}

	public static void setMru(int m) {
		mru = m;
	}

	public static String addrToString(int a) {
		return (a >>> 24) + "." + (a >> 16 & 0xFF) + "." + (a >> 8 & 0xFF) + "." + (a & 0xFF);
	}

	public static int parseIPAddr(String s) {
		String[] parts = s.trim().split("\\.", -1);
		if (parts.length != 4) throw new NumberFormatException("not an IP address: " + s);
		int a = 0;
		for (String part : parts) {
			int b = Integer.parseInt(part);
			if (b < 0 || b > 255) throw new NumberFormatException("not an IP address: " + s);
			a = a << 8 | b;
		}
		return a;
	}

	/** the classful netmask of an address */
	public static int computeNetmask(int a) {
		int top = a >>> 24;
		return top < 128 ? 0xFF000000 : top < 192 ? 0xFFFF0000 : 0xFFFFFF00;
	}
}
