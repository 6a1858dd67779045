/*
 * Runs the static main(String[]) of a class named at construction, found by reflection and invoked
 * on the thread running this object. The argument array is given through setArgs, which must be
 * called before run starts because run reads args.length. Failures are logged through CondDebug
 * rather than thrown out of the thread.
 */
package ibm.javaos.appload;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import sun.javaos.CondDebug;

class AppLoadThread implements Runnable {
	private String className;
	private String[] args;

	AppLoadThread(String className) {
		this.className = className;
	}

	void setArgs(String[] args) {

		if (args == null) {
			// A null array becomes empty, so run can always read args.length.
			this.args = new String[0];
			return;
		}

		this.args = args;
	}

	/**
	 * Runs the runnable object
	 */
	public synchronized void run() {
		info("AppLoadThread::run(), entry");

		try {
			Class mainClass = Class.forName(className);
			info("AppLoadThread: main = "+mainClass);
			Class[] mainArgsTypes = { (new String[0]).getClass() };
			// getMethod finds only public methods, so a non-public main makes this throw
			// NoSuchMethodException, reported below as a failure to start.
			Method mainMethod = mainClass.getMethod("main", mainArgsTypes);
			if (!Modifier.isStatic(mainMethod.getModifiers())) {
				throw new Exception ("main method not static!");
			}

			info("AppLoadThread::Invoking main method " + className + ".main()");
			// Wrapping the array in an Object[] passes it as main's single parameter rather than
			// spreading its strings as separate arguments.
			Object[] mainArgsWrapped = { args };
			info("AppLoadThread::run, mainArgsWrapped.length="+mainArgsWrapped.length);
			info("AppLoadThread::run, args.length="+args.length);
			if (args.length != 0) {
				info("AppLoad ::run, args[0]="+args[0]);
			}
			info("AppLoad::run, invoking static main method, mainMethod="+mainMethod);
			info("AppLoad::run, mainArgsWrapped = "+mainArgsWrapped);
			try {
				mainMethod.invoke(null, mainArgsWrapped);
			} catch (IllegalAccessException e1) {
				error("AppLoadThread:: caught IllegalAccessExcetption e1 "+e1);
			} catch (IllegalArgumentException e2) {
				error("AppLoadThread:: caught IllegalArgumentException e2 "+e2);
			}
			info("AppLoadThread:: Finished launching " + className);
		} catch (Exception ex) {
			Throwable x = ex;
			
			if (ex instanceof InvocationTargetException) {
				error("Application " + className + " died " +
					"with exception!");
				// Unwrap to report the exception thrown inside the application's main.
				x = ((InvocationTargetException)ex).getTargetException();
			} else {
				error("Could not start application " + className);
			}
			// flag bit 8 of category 2000 enables stack traces
			if ((CondDebug.getFlag(2000) & 8) != 0) {
				x.printStackTrace();
			}
		}
	}
	
	// debug category 2000: errors at level WARNING, info at level TESTING
	static private void error(String s) {
		CondDebug.println(2000,CondDebug.WARNING,s);
		return;
	}
	static boolean debug = true;
	static private void info(String s) {
		CondDebug.println(2000,CondDebug.TESTING,s);
	}
	
}
