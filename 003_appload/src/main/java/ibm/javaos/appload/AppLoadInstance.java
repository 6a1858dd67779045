package ibm.javaos.appload;

import java.util.Enumeration;
import java.util.Vector;

import javaos.javax.system.database.Entry;
import javaos.javax.system.database.SystemDatabaseException;
import javaos.javax.system.services.ServiceException;
import javaos.javax.system.services.ServiceInstance;

import sun.javaos.CondDebug;

/**
 * An AppLoadInstance starts a specified application upon initialization.
 *
 * @see ibm.javaos.appload.AppLoadService
 */
public class AppLoadInstance implements ServiceInstance  {
	
	/**
	 * Shared by every instance: each createInstance call replaces both fields with its newest
	 * thread and runnable.
	 */
	private static Thread t;
	private static AppLoadThread maint;

	/**
	 * Creates and initializes an instance of AppLoadInstance with some parameters specified
	 * in the database.
	 *
	 * @param instanceEntry the database entry for this service instance
	 * @param instanceName the index into the database made by the service instance
	 * @param context object provided by the service manager to the service instance
	 * @param parentEntry the database entry for this service instance's parent
	 * @param parentContext the context object provided by the service manager to the 
	 * parent service instance
	 *
	 * @return a reference to the newly created service instance
	 */
	public static ServiceInstance createInstance(Entry instanceEntry, 
		String instanceName, 
		Object context,
		Entry parentEntry, 
		Object parentContext)
	throws ServiceException {

		// If mainArgs is absent or unreadable, the main method receives an empty array, never
		// null.
		String[] args = new String[0];
		String[] mainArgs = new String[0];
		// the default program, also kept when the entry cannot be read
		String mainProgram = "sunw.hotjava.Main";

		try {
			mainProgram = (String) instanceEntry.getPropertyValue("mainProgram");
			if (mainProgram == null) {
				// Used when the entry has no mainProgram property.
				mainProgram = "sunw.hotjava.Main";
			}

			// Elements must be non-null Strings. Only SystemDatabaseException is caught here, so
			// other failures propagate out of createInstance.
			Vector v = (Vector) instanceEntry.getPropertyValue("mainArgs");
			if (v != null) {
				info("AppLoadInstance:: mainArgs is NOT null");
				int cnt = v.size();
				args = new String[cnt];

				Enumeration e = v.elements();
				int j = 0;
				int m = 0;
				int k = v.size();
				// First pass copies the arguments and counts those not starting with -D, which
				// sizes mainArgs.
				while (k > 0) {
					args[j] = (String) e.nextElement();
					info("AppLoadInstance:: args[" + j + "] = " + args[j]);
					if (args[j].startsWith("-D") == false) {
						m++;
					}
					j++;
					k--;
				}
				// strip out the -D args
				k = v.size();
				int n = 0;
				j = 0;
				// Second pass keeps non -D arguments in their original order, e.g.
				// ["-Dx=1","a","b"] gives m=2 and mainArgs ["a","b"].
				mainArgs = new String[m];
				while (k > 0) {
					if (args[j].startsWith("-D") == false) {
						mainArgs[n] = args[j];
						n++;
					}
					j++;
					k--;
				}
			} else
				info("AppLoadInstance:: mainArgs is null");
		} catch (SystemDatabaseException e){
			// The thread is still started after a database error, using whatever values were read
			// before it.
			error("AppLoadInstance:: database ex = "+e);
		}
		maint = new AppLoadThread(mainProgram);
		t = new Thread(maint,"ApplicationThread-");
		info("AppLoadInstance::createInstance, starting main thread");
		// Arguments must be set before start() so the new thread sees them when run begins.
		maint.setArgs(mainArgs);
		t.start();
		info("AppLoadInstance::createInstance, main thread started ");

		// The returned instance holds no state of its own. The started thread is reachable only
		// through the static fields.
		AppLoadInstance si = new AppLoadInstance();
		info("AppLoadInstance::createInstance, exit returning si="+si);
		return si;
	}

	/**
	 * Called when the service instance is deleted; only logs the call.
	 *
	 * @param context object provided by the service manager as a parameter to the
	 * createInstance() method.
	 */
	public void deleteInstance(Object context)
	throws ServiceException {
		error("AppLoadInstance::deleteInstance, this="+this);
	}

	/**
	 * This service instance serves no other service instance.
	 *
	 * @param parentEntry the identifier for the entry of the service instance to return.
	 * @return always null
	 */
	public Object getServingParent(Entry parentEntry) {
		return null;
	}

	// debug category 2000: errors at level WARNING, info at level TESTING
	static private void error(String s) {
		CondDebug.println(2000,CondDebug.WARNING,s);
		return;
	}
	static private void info(String s) {
		CondDebug.println(2000,CondDebug.TESTING,s);
		if (debug) System.out.println(s);
	}
	
	static boolean debug = false;
}
