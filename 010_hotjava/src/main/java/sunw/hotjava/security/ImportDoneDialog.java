/*
 * Tells the user that an authority certificate was imported, with an info icon, a fixed message
 * and a single Close button. It is laid out on BagDialog's GridBagLayout in the same way as
 * ImportDialog. handleDialog shows it, then disposes it and returns the inherited result, which
 * this class never assigns.
 */
package sunw.hotjava.security;

import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.BagDialog;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UserImageLabel;

class ImportDoneDialog extends BagDialog implements ActionListener {

    /**
     * Uses the same key prefix as ImportDialog, so the Close button's label is read from that
     * dialog's property group.
     */
    static String	propname = "hotjava.ssl.importdialog";
    private HJBProperties	properties;
    private UIHJButton	bClose;


    ImportDoneDialog(Frame theFrame) {

	super(propname, theFrame, HJBProperties.getHJBProperties("hjbrowser"));

	GridBagLayout	layout = (GridBagLayout) this.getLayout();
	construct(layout);
    }
    
    /** Layout the dialog by performing multiple "addComponent()"'s.
    */
    private void construct(GridBagLayout layout) {

	GridBagConstraints	constraints = new GridBagConstraints();

	
	constraints.gridy = GridBagConstraints.RELATIVE;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	constraints.weightx = 1.0;
	constraints.weighty = 1.0;
	constraints.anchor = GridBagConstraints.CENTER;
	constraints.fill = GridBagConstraints.NONE;
	constraints.insets = new Insets(0, 0, 0, 0);
	constraints.ipadx = 0;
	constraints.ipady = 0;

	
	// add info icon up top
	UserImageLabel theLabel = new UserImageLabel(
		"securitydialog.icon.info", 
		hjbProperties);
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.insets = new Insets(10, 20, 0, 40);
	this.addComponent(theLabel, layout, constraints);

	MultiLineLabel infoMsg = new MultiLineLabel();
	
	// The message is fixed text rather than a property lookup, unlike the other labels.
	infoMsg.setLabel("Import of authority certificate was successful.");

	constraints.gridx = 0;
	constraints.gridwidth = 1;
	this.addComponent(infoMsg, layout, constraints);


	// Empty spacer row between the message and the button panel.
	this.addComponent(new Label(), layout, constraints);

	// The two-column grid holds only the Close button, which takes the first cell.
	Panel theButtons = new Panel(new GridLayout(1, 2));
	
	// add close button
	bClose = new UIHJButton(propname + ".close",
				    hjbProperties);
	bClose.addActionListener(this);

	theButtons.add(bClose);

	constraints.gridx = 0;
	constraints.gridwidth = 1;
	constraints.insets = new Insets(0, 0, 20, 20);
	constraints.fill = GridBagConstraints.NONE;
	constraints.anchor = GridBagConstraints.EAST;
	this.addComponent(theButtons, layout, constraints);

    }


    /**
     * Older AWT event path: Close returns true as handled; any other event returns false.
     */
    public boolean action(Event event, Object arg) {

	if (event.target == bClose) {
	    this.setVisible(false);
	    return true;
	}
	return false;
    }

    /**
     * Close only hides the dialog; disposal is left to handleDialog.
     */
    public void actionPerformed(ActionEvent e) {

	Object	bob = e.getSource();
	

	if (bob == bClose) {
	    this.setVisible(false);
	}
    }

    public int handleDialog() {
	this.pack();
	this.invalidate();
	this.validate();
	this.centerOnScreen();
	this.setVisible(true);
	this.dispose();
	return result;
    }

}
