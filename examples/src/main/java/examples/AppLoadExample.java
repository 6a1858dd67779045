package examples;

import java.util.Vector;

import ibm.javaos.appload.AppLoadInstance;
import ibm.javaos.appload.AppLoadService;
import javaos.javax.system.database.Entry;

/**
 * The host's part for 003_appload: builds the service's database entry from the arguments
 * (program class, then its arguments, -D items among them), starts the service and then
 * the instance, as the service loader does.
 * Usage: AppLoadExample mainProgram [-Dkey=value | arg]...
 */
public class AppLoadExample {
	public static void main(String[] args) throws Exception {
		Entry entry = new Entry(AppLoadService.strAppLoadPath);
		entry.addProperty("mainProgram", args[0]);
		Vector mainArgs = new Vector();
		for (int i = 1; i < args.length; i++) mainArgs.addElement(args[i]);
		entry.addProperty("mainArgs", mainArgs);

		AppLoadService.start(entry);
		for (int i = 1; i < args.length; i++) {
			if (args[i].startsWith("-D")) {
				String key = args[i].substring(2).split("=")[0];
				System.out.println("property " + key + "=" + System.getProperty(key));
			}
		}
		System.out.println("instance " + AppLoadInstance.createInstance(entry, "appload", null, null, null));
	}
}
