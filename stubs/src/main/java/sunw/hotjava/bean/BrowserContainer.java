/*
 * Stand-in for the browser bean that holds the pages' formatters (host). It has a console
 * dialog: showing or dismissing it tells the listeners.
 */
package sunw.hotjava.bean;

import java.awt.Panel;
import java.util.Vector;

public class BrowserContainer extends Panel {
	private final Vector<ConsoleDialogListener> listeners = new Vector<>();

	public boolean hasConsoleDialog() {
		return true;
	}

	public void addConsoleDialogListener(ConsoleDialogListener l) {
		listeners.add(l);
	}

	/** the user opens (true) or closes the console */
	public void setConsoleShown(boolean shown) {
		for (ConsoleDialogListener l : listeners)
			if (shown) l.consoleShown();
			else l.consoleDismissed();
	}
}
