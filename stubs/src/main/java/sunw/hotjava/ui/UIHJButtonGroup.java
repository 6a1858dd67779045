/* Stand-in for the browser program's group of a dialog's buttons (host): the first one added becomes the default. */
package sunw.hotjava.ui;

import java.util.Vector;

import sunw.hotjava.misc.HJBProperties;

public class UIHJButtonGroup {
	private final Vector<UIHJButton> buttons = new Vector<>();

	public UIHJButtonGroup(HJBProperties props) {
	}

	public void addButtonToGroup(UIHJButton b) {
		if (buttons.isEmpty() && !b.isDefault()) b.setDefaultButton(true);
		buttons.add(b);
	}
}
