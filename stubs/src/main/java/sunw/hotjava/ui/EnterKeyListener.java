/* Stand-in for the browser program's key listener that hands the Enter key to its window (host). */
package sunw.hotjava.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class EnterKeyListener extends KeyAdapter {
	private final KeyPressInterest interest;

	public EnterKeyListener(KeyPressInterest interest) {
		this.interest = interest;
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) interest.processEnterEvent(e);
	}
}
