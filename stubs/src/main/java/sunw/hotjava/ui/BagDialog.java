/*
 * Stand-in for the browser program's modal grid-bag dialog (host): handleDialog() shows it, at
 * least at its preferred size, until a button hides it, and returns the result the dialog set
 * (0 when it was closed otherwise).
 */
package sunw.hotjava.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import sunw.hotjava.misc.HJBProperties;

public class BagDialog extends UserDialog {
	protected HJBProperties hjbProperties;
	protected int result;

	public BagDialog(String key, Frame owner, HJBProperties props) {
		super(key, owner, true, props);
		hjbProperties = props;
		setLayout(new GridBagLayout());
	}

	public void addComponent(Component c, GridBagLayout gbag, GridBagConstraints gbc) {
		gbag.setConstraints(c, gbc);
		add(c);
	}

	public int handleDialog() {
		Dimension pref = getPreferredSize(), size = getSize();
		setSize(Math.max(pref.width, size.width), Math.max(pref.height, size.height));
		validate();
		setVisible(true);
		dispose();
		return result;
	}
}
