/* Stand-in for the browser program's interface of a window that takes the Enter key (host). */
package sunw.hotjava.ui;

import java.awt.event.KeyEvent;

public interface KeyPressInterest {
	void processEnterEvent(KeyEvent e);
}
