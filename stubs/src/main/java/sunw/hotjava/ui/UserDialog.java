/*
 * Stand-in for the browser program's dialog base (host): a dialog titled by the property
 * <key>.title, hidden by its close box.
 */
package sunw.hotjava.ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import sunw.hotjava.misc.HJBProperties;

public class UserDialog extends Dialog {
	public UserDialog(String key, Frame owner, boolean modal, HJBProperties props) {
		super(owner, props.getProperty(key + ".title"), modal);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	public void centerOnScreen() {
		Dimension screen = getToolkit().getScreenSize(), size = getSize();
		setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}
}
