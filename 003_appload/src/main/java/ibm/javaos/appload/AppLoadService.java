package ibm.javaos.appload;

import java.io.StringBufferInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javaos.javax.system.database.Entry;
import javaos.javax.system.database.SystemDatabaseException;
import javaos.javax.system.services.Service;
import javaos.javax.system.services.ServiceException;

/**
 * An AppLoadService applies the -D entries of its mainArgs as system properties.
 *
 * @see ibm.javaos.appload.AppLoadInstance
 */
public class AppLoadService extends Service {
	public static final String strAppLoadPath = "/software/service/ibm.javaos/appload.pro";

	/**
	 * Loads every -D argument found in mainArgs into the system properties.
	 * @param serviceEntry the entry corresponding to this service.
	 */
	public static void start(Entry serviceEntry) throws ServiceException {
		String[] args = new String[0];

		try {
			// Only -D entries are applied here. The remaining arguments are left for the instance
			// to pass to the main class.
			Vector v = (Vector) serviceEntry.getPropertyValue("mainArgs");
			if (v != null) {
				int cnt = v.size();
				args = new String[cnt];

				Enumeration e = v.elements();
				int j = 0;
				int k = v.size();
				while (k > 0) {					
					args[j] = (String) e.nextElement();
					info("AppLoadService:: args["+j+"] = "+args[j]);
					if (args[j].startsWith("-D")) {
						// Dropping "-D" leaves one properties-format line, so "-Dfoo=bar" sets foo
						// to bar. Properties.load syntax applies, so ':' also separates and a
						// leading '#' makes the line a comment.
						String p = args[j].substring(2);
						try {
							System.getProperties().load(new StringBufferInputStream(p));
						} catch (Exception ex) {
							// A failure on one argument is reported and the loop goes on with the
							// next.
							error("AppLoadService::start, ex="+ex);
						}
					}
					j++;
					k--;
				}
			
			} else
				info("AppLoadService:: mainArgs is null");
		} catch (SystemDatabaseException e){
			error("AppLoadInstance:: database ex = "+e);
		}
		return;
	}


	/**
	 * Stops this service.
	 */
	public static void stop() {
	}

	/**
	 * Suspends this service.
	 */
	public static void suspend() throws ServiceException {
	}

	/**
	 * Resumes a previously suspended service
	 *
	 * @param serviceEntry the entry corresponding to this service
	 */
	public static void resume(Entry serviceEntry) throws ServiceException {
	}

	static private void error(String s) {
		// Errors are always printed, while info output needs debug to be set.
		System.err.println(s);
		return;
	}
	static private void info(String s) {
		if (debug) System.out.println(s);
	}
	
	static boolean debug = false;
}; // public class AppLoadService
