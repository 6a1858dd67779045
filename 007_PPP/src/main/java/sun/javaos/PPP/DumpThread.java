package sun.javaos.PPP;

import sun.javaos.CondDebug;
import sun.javaos.Debug;

/**
 * Dumps the debug state after a short delay.
 */

class DumpThread extends Thread {
	
    public void run() {
		
	CondDebug.println(2039, 4, "DumpThread.run");

	try {
	    // Waits five seconds before the dump; an interrupt cuts the wait short, and the dump still
	    // runs.
	    sleep(5000L);
	} catch (InterruptedException e) {
	    /* empty block */
	}
	CondDebug.println(2039, 4, "DumpThread.run, doing dump");
	Debug.dump();
    }
}
