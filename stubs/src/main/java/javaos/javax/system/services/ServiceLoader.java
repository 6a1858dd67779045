/*
 * Stand-in for the system's service loader (host platform). It loads a service or driver by
 * class name and calls its static start(Entry) once and createInstance(card, logicalName,
 * parent, requester, connection) by reflection, tracks the instances per class (property
 * "javaos.Tracking" of the connection's tracking entry), and keeps the advertisements.
 */
package javaos.javax.system.services;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javaos.javax.system.database.Entry;

public class ServiceLoader {
	private static final Vector advertisements = new Vector();
	private static final Hashtable connections = new Hashtable(); // class name -> ServiceConnection
	private static final Hashtable parents = new Hashtable(); // card -> parent

	public static synchronized void AddAdvertisement(String logicalName, String className, String interfaceName,
		Entry card) throws ServiceException {
		for (int i = 0; i < advertisements.size(); i++) {
			ServiceAdvertisement a = (ServiceAdvertisement) advertisements.elementAt(i);
			if (a.logicalName.equals(logicalName) && a.interfaceName.equals(interfaceName))
				advertisements.removeElementAt(i--);
		}
		advertisements.addElement(new ServiceAdvertisement(logicalName, className, interfaceName, card));
	}

	public static synchronized Enumeration findAdvertisements(String interfaceName) throws ServiceException {
		Vector found = new Vector();
		for (int i = 0; i < advertisements.size(); i++) {
			ServiceAdvertisement a = (ServiceAdvertisement) advertisements.elementAt(i);
			if (a.interfaceName.equals(interfaceName)) found.addElement(a);
		}
		return found.elements();
	}

	/**
	 * The host loads the driver className for a device node: the card's name is the logical
	 * name, parent the device's bus connection. With an interface name the loader advertises
	 * the instance under it, for drivers that do not advertise themselves.
	 */
	public static synchronized Object load(String className, Entry card, Object parent, String interfaceName)
		throws ServiceException {
		parents.put(card, parent);
		Object instance = createInstance(className, card, card.getName(), null);
		if (interfaceName != null) AddAdvertisement(card.getName(), className, interfaceName, card);
		return instance;
	}

	/** the instance behind an advertisement, for a client that opens it */
	public static synchronized Object getInstance(ServiceAdvertisement adv, Entry requester) throws ServiceException {
		return createInstance(adv.className, adv.card, adv.logicalName, requester);
	}

	private static Object createInstance(String className, Entry card, String logicalName, Entry requester)
		throws ServiceException {
		try {
			Class c = Class.forName(className);
			ServiceConnection conn = (ServiceConnection) connections.get(className);
			if (conn == null) {
				c.getMethod("start", Entry.class).invoke(null, card);
				Entry tracking = new Entry(className);
				tracking.addProperty("javaos.Tracking", new ServiceTracking());
				connections.put(className, conn = new ServiceConnection(tracking));
			}
			Object instance = c.getMethod("createInstance", Entry.class, String.class, Object.class, Entry.class,
				Object.class).invoke(null, card, logicalName, parents.get(card), requester, conn);
			if (instance != null)
				((ServiceTracking) conn.getTrackingEntry().getPropertyValue("javaos.Tracking")).add(instance);
			return instance;
		} catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof ServiceException) throw (ServiceException) e.getTargetException();
			throw new ServiceException(card, className + ": " + e.getTargetException());
		} catch (Exception e) {
			throw new ServiceException(card, className + ": " + e);
		}
	}
}
