/*
 * Stand-in for the system's network stack (host network stack): the stack-wide lock, bringing
 * the interface of the driver bound at "/dev/net" up with its configuration and down again,
 * and sending a datagram out through that driver.
 */
package sun.javaos.net;

import java.util.concurrent.locks.ReentrantLock;

import javaos.javax.system.jdi.BootConfiguration;
import javaos.javax.system.jdi.NetworkDriver;
import javaos.javax.system.jdi.Packet;
import sun.javaos.Env;

public class ProtocolStack {
	public static final ReentrantLock lock = new ReentrantLock();
	private static boolean up;
	private static int address, netmask, router;
	private static int noConnects;

	/** the driver at "/dev/net" is connected: take its configuration and bring the interface up */
	public static void networkUp() {
		NetworkDriver driver = (NetworkDriver) Env.resolve("/dev/net");
		BootConfiguration c = driver.getConfig();
		synchronized (ProtocolStack.class) {
			address = c.getIPAddress();
			netmask = c.getSubnetMask();
			router = c.getDefaultRouter();
			up = true;
			ProtocolStack.class.notifyAll();
		}
		System.err.println("network up: " + IP.addrToString(address) + " mask " + IP.addrToString(netmask)
			+ " router " + IP.addrToString(router));
	}

	public static synchronized void networkDown(boolean restart) {
		up = false;
		ProtocolStack.class.notifyAll();
		System.err.println("network down");
	}

	/** the dialer could not connect */
	public static synchronized void noConnect() {
		noConnects++;
		ProtocolStack.class.notifyAll();
		System.err.println("no connection");
	}

	/** waits (at most ms) until the interface is up, or down; true when it got there */
	public static synchronized boolean waitUntil(boolean isUp, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (up != isUp && System.currentTimeMillis() < end)
			ProtocolStack.class.wait(Math.max(1, end - System.currentTimeMillis()));
		return up == isUp;
	}

	public static synchronized int getAddress() {
		return address;
	}

	public static synchronized int getRouter() {
		return router;
	}

	public static synchronized int getNetmask() {
		return netmask;
	}

	public static synchronized int noConnects() {
		return noConnects;
	}

	/** sends an IP datagram out through the driver, to the destination in its header */
	public static void send(byte[] datagram) {
		NetworkDriver driver = (NetworkDriver) Env.resolve("/dev/net");
		int dest = (datagram[16] & 0xFF) << 24 | (datagram[17] & 0xFF) << 16 | (datagram[18] & 0xFF) << 8
			| (datagram[19] & 0xFF);
		lock.lock();
		try {
			Packet p = driver.getTransmitPacket(driver.headerHint(), datagram.length);
			p.putBytes(datagram, 0, 0, datagram.length);
			driver.output(p, dest);
			p.recycle();
		} finally {
			lock.unlock();
		}
	}
}
