/* Stand-in for the interface of service instances (host platform). */
package javaos.javax.system.services;

import javaos.javax.system.database.Entry;

public interface ServiceInstance {
	void deleteInstance(Object cookie) throws ServiceException;

	Object getServingParent(Entry parentEntry);
}
