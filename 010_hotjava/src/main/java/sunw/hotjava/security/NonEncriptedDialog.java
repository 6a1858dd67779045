/*
 * Shows a dialog naming the host of a given URL: a prompt label, the host name, a description and
 * a Close button are stacked in one column of a GridBagLayout. The constructor builds, sizes,
 * centres and shows the dialog itself, so creating an instance is all a caller has to do. The
 * dialog is disposed either by the Close button through actionPerformed or by the window's close
 * box through WindowEventHandler.
 */
package sunw.hotjava.security;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UserDialog;
import sunw.hotjava.ui.UserLabel;

class NonEncriptedDialog extends UserDialog implements ActionListener {
    /**
     * Disposes the dialog when the window is closed from its frame, the same end as pressing
     * Close.
     */
    static class WindowEventHandler extends WindowAdapter {
	private NonEncriptedDialog d;
	
	WindowEventHandler (NonEncriptedDialog dlg) {
	    d = dlg;
	}

	public void windowClosing(WindowEvent e) {
	    d.dispose();
	}
    }
    private final static HJBProperties properties = 
	HJBProperties.getHJBProperties("hjbrowser");
    private final static String propname = "security.preference.nonencripteddialog";

    public NonEncriptedDialog(Frame owner, URL url) {
	super(propname,
	      owner,
	      true,
	      HJBProperties.getHJBProperties("hjbrowser"));

	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

	setLayout(gridbag);

	UserLabel l = new UserLabel(propname + ".prompt");
	c.gridx = 0;
	// gridx 0 with gridy RELATIVE puts each component added below on the next row of the single
	// column, in the order added; the constraint object is reused, so anchor and the other
	// settings carry over to later components until changed.
	c.gridy = GridBagConstraints.RELATIVE;
	c.gridheight = 1;
	c.gridwidth = 1;
	c.ipadx = 0;
	c.ipady = 0;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(10, 40, 10, 40);
	gridbag.setConstraints(l, c);
	add(l);

	Label host = new Label(url.getHost(), Label.CENTER);
	c.anchor = GridBagConstraints.NORTH;
	gridbag.setConstraints(host, c);
	add(host);

	MultiLineLabel desp = new MultiLineLabel
	    (properties.getProperty(propname + ".desp"), 50, 0, 0);
	c.anchor = GridBagConstraints.NORTHWEST;
	gridbag.setConstraints(desp, c);
	add(desp);

	UIHJButton close = new UIHJButton(propname + ".close", true,
					  properties);
	c.anchor = GridBagConstraints.EAST;
	gridbag.setConstraints(close, c);
	add(close);
	close.addActionListener(this);

	Label pad = new Label();
	// An empty label that spans the remaining rows with weighty 1 takes all spare height, keeping
	// the other rows at the top of the 450 by 300 window.
	c.gridheight = GridBagConstraints.REMAINDER;
	c.weighty = 1;
	c.fill = GridBagConstraints.VERTICAL;
	gridbag.setConstraints(pad, c);
	add(pad);

	addWindowListener(new WindowEventHandler(this));

	this.setSize(450, 300);
	this.centerOnScreen();
	// Shown from the constructor only after the size and position are set.
	show();
    }

    public void actionPerformed(ActionEvent e) {
	this.dispose();
    }
}
