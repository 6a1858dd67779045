/*
 * Asks whether to import a certificate, offering View, Import and Cancel buttons under a question
 * icon and a message from properties. The constructor stores the certificate and trust manager and
 * lays the dialog out on the GridBagLayout that BagDialog supplies. View opens a
 * ViewCertificateDialog and keeps this dialog open. Import and Cancel set result to IMPORT or
 * CANCELLED and hide the dialog, after which handleDialog disposes it and returns that value.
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

import javax.security.cert.X509Certificate;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.BagDialog;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UIHJButtonGroup;
import sunw.hotjava.ui.UserImageLabel;

class ImportDialog extends BagDialog implements ActionListener {

    static String	propname = "hotjava.ssl.importdialog";
    /**
     * Static, so each new dialog replaces the trust manager for every instance.
     */
    static SSLTrustMgr	trustMgr;
    private HJBProperties	properties;
    private X509Certificate entity;
    private UIHJButton view;
    private UIHJButton bImport;
    private UIHJButton cancel;
    /**
     * Values of result that handleDialog returns for the Cancel and Import buttons.
     */
    final static int	CANCELLED  = 0;
    final static int	IMPORT	   = 1;


    ImportDialog(Frame theFrame, X509Certificate entity, SSLTrustMgr trustMgr) {

	super(propname, theFrame, HJBProperties.getHJBProperties("hjbrowser"));

	this.entity	= entity;
	ImportDialog.trustMgr   = trustMgr;

	// The cast relies on BagDialog having installed a GridBagLayout; construct adds every
	// component through it.
	GridBagLayout	layout = (GridBagLayout) this.getLayout();
	construct(layout);
    }
    
    /** Layout the dialog by performing multiple "addComponent()"'s.
    */
    private void construct(GridBagLayout layout) {

	GridBagConstraints	constraints = new GridBagConstraints();

	
	// A relative gridy, with gridx later set to 0, puts each added component on a new row below
	// the previous one.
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

	
	// add question icon up top
	UserImageLabel theLabel = new UserImageLabel(
		"securitydialog.icon.quest", 
		hjbProperties);

	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.insets = new Insets(10, 20, 0, 40);
	this.addComponent(theLabel, layout, constraints);

	MultiLineLabel infoMsg = new MultiLineLabel();
	
	infoMsg.setLabel(hjbProperties.getProperty(propname + ".message"));

	constraints.gridx = 0;
	constraints.gridwidth = 2;
	this.addComponent(infoMsg, layout, constraints);

	// Empty labels act as spacer rows between the message, the View button and the button panel.
	this.addComponent(new Label(), layout, constraints);

	constraints.gridx = 0;
	constraints.gridwidth = 1;
	constraints.insets = new Insets(0, 20, 20, 20);
	constraints.anchor = GridBagConstraints.WEST;

	view = new UIHJButton(propname + ".view", hjbProperties);
	view.addActionListener(this);
	this.addComponent(view, layout, constraints);
	this.addComponent(new Label(), layout, constraints);


	UIHJButtonGroup btnGroup = new UIHJButtonGroup(hjbProperties);
	// A one-row, two-column grid gives Import and Cancel equal widths.
	Panel theButtons = new Panel(new GridLayout(1, 2));
	
	// add import button
	bImport = new UIHJButton(propname + ".import",
				    hjbProperties);
	bImport.addActionListener(this);
	btnGroup.addButtonToGroup(bImport);


	cancel = new UIHJButton(propname + ".cancel",
			hjbProperties);
	cancel.addActionListener(this);
	btnGroup.addButtonToGroup(cancel);

	theButtons.add(bImport);
	theButtons.add(cancel);

	constraints.gridx = 0;
	constraints.gridwidth = 2;
	constraints.insets = new Insets(0, 0, 20, 20);
	constraints.fill = GridBagConstraints.VERTICAL;
	constraints.anchor = GridBagConstraints.EAST;
	this.addComponent(theButtons, layout, constraints);

    }


    /**
     * Older AWT event path: Import and Cancel return true as handled; other targets, View
     * included, return false.
     */
    public boolean action(Event event, Object arg) {

	if (event.target == bImport) {
	    result = IMPORT;
	    this.setVisible(false);
	    return true;
	}
	if (event.target == view) {
	    showDetails(entity);
	}
	else if (event.target == cancel) {
	    result = CANCELLED;
	    this.setVisible(false);
	    return true;
	}
	return false;
    }

    public void actionPerformed(ActionEvent e) {

	Object	bob = e.getSource();
	

	if (bob == bImport) {
	    result = IMPORT;
	    this.setVisible(false);
	}
	else if (bob == view) {
	    showDetails(entity);
	}
	else if (bob == cancel) {
	    result = CANCELLED;
	    this.setVisible(false);
	}
    }

    /**
     * Nothing happens without a certificate; otherwise the details open in a separate dialog owned
     * by a new Frame.
     */
    private void showDetails(X509Certificate cert) {
	if (cert == null)
	    return;
	ViewCertificateDialog vcd = 
	    new ViewCertificateDialog(new Frame(), cert);
	vcd.show();
    }


    /**
     * Packs, centers and shows the dialog, then disposes it and returns result, which the Import
     * or Cancel handlers set before hiding it.
     */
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
