/*
 * Simulated hardware (a stand-in for the machine's interrupt controller): level-triggered
 * lines. One dispatch thread calls every interrupt source connected at an asserted, unmasked
 * level, never from inside a device register access.
 */
package sim;

import java.util.Hashtable;
import java.util.Vector;

import javaos.javax.system.interrupts.DeviceInterruptSource;
import javaos.javax.system.interrupts.InterruptPacket;

public class InterruptController {
	private static final Vector sources = new Vector();
	private static final Hashtable asserting = new Hashtable(); // level -> devices holding it
	private static final Vector masked = new Vector();
	private static Thread dispatcher;

	public static synchronized void connect(DeviceInterruptSource s) {
		sources.addElement(s);
		if (dispatcher == null) {
			dispatcher = new Thread(InterruptController::dispatch, "interrupt dispatch");
			dispatcher.setDaemon(true);
			dispatcher.start();
		}
		InterruptController.class.notifyAll();
	}

	/** a device drives its line at level */
	public static synchronized void setLine(Object device, int level, boolean on) {
		Integer l = Integer.valueOf(level);
		Vector v = (Vector) asserting.get(l);
		if (v == null) asserting.put(l, v = new Vector());
		if (!on) v.removeElement(device);
		else if (!v.contains(device)) v.addElement(device);
		InterruptController.class.notifyAll();
	}

	public static synchronized void mask(int level, boolean on) {
		Integer l = Integer.valueOf(level);
		if (on) masked.addElement(l);
		else masked.removeElement(l);
		InterruptController.class.notifyAll();
	}

	private static synchronized Vector due() {
		Vector due = new Vector();
		for (int i = 0; i < sources.size(); i++) {
			DeviceInterruptSource s = (DeviceInterruptSource) sources.elementAt(i);
			Integer l = Integer.valueOf(s.getInterruptLevel());
			Vector v = (Vector) asserting.get(l);
			if (v != null && !v.isEmpty() && !masked.contains(l)) due.addElement(s);
		}
		return due;
	}

	private static void dispatch() {
		Vector last = new Vector();
		while (true) {
			Vector due;
			synchronized (InterruptController.class) {
				while ((due = due()).isEmpty()) {
					try {
						InterruptController.class.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			if (due.equals(last)) {
				try {
					Thread.sleep(1); // the same lines again at once: let the devices move on
				} catch (InterruptedException e) {
					return;
				}
			}
			last = due;
			for (int i = 0; i < due.size(); i++) {
				try {
					((DeviceInterruptSource) due.elementAt(i))
						.handleThirdOrderInterrupt(new InterruptPacket(System.nanoTime() / 1000));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
