/*
 * Asks the user a yes-or-no question with a question icon, the given message, and Accept and
 * Reject buttons. Either button records the answer in result and hides the dialog; handleDialog
 * shows it, disposes it once it is hidden and returns that answer. The listener interface and the
 * older action method handle the buttons the same way.
 */
package sunw.hotjava.security;

import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UIHJButtonGroup;
import sunw.hotjava.ui.UserDialog;
import sunw.hotjava.ui.UserImageLabel;

class HostnameDialogImp extends UserDialog implements ActionListener
{
    UIHJButton accept;
    UIHJButton reject;

    /**
     * Stays false if the dialog is closed without pressing either button, so that case counts as a
     * rejection.
     */
    boolean result = false;
    static String propname = "hostname.verifier";

    public HostnameDialogImp(Frame theFrame, boolean modal, 
			     String message, HJBProperties props)
    {
	
	super(propname, theFrame, modal, props);
	
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();

	setLayout(layout);

	constraints.gridx = 0;
	constraints.gridy = GridBagConstraints.RELATIVE;
	constraints.fill = GridBagConstraints.NONE;
	constraints.insets = new Insets(5, 0, 5, 0);

	UserImageLabel icon = new UserImageLabel("securitydialog.icon.quest", props);
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.insets = new Insets(10, 20, 0, 40);
	add(icon, constraints);

	MultiLineLabel mesg = new MultiLineLabel(message, 40, 0, 0);
	constraints.anchor = GridBagConstraints.NORTHWEST;
	add(mesg, constraints);

	Panel p = new Panel();
	UIHJButtonGroup bg = new UIHJButtonGroup(props);
	accept = new UIHJButton(propname + ".accept", props);
	reject = new UIHJButton(propname + ".reject", props);
	bg.addButtonToGroup(accept);
	bg.addButtonToGroup(reject);
	accept.addActionListener(this);
	reject.addActionListener(this);       
	p.add(accept);
	p.add(reject);
	constraints.anchor = GridBagConstraints.CENTER;
	add(p, constraints);
    }
    
    public void actionPerformed(ActionEvent event)
    {
	if (event.getSource() == accept) {
	    result = true;
	    setVisible(false);
	} 
	else if (event.getSource() == reject) {
	    result = false;
	    setVisible(false);
	}
    }

    /**
     * Handles the older AWT event path; returning true marks a button event as handled, and any
     * other event is passed to the superclass.
     */
    public boolean action(Event event, Object object) 
    {
	if (event.target == accept) {
	    result = true;
	    setVisible(false);
	    return true;
	} 
	else if (event.target == reject) {
	    result = false;
	    setVisible(false);
	    return true;
	}
	return super.action(event, object);
    }

    /**
     * For a modal dialog setVisible(true) blocks until a button hides it, so dispose and the
     * return run only after the user has answered.
     */
    public boolean handleDialog() 
    {
	pack();
	invalidate();
	validate();
	centerOnScreen();
	setVisible(true);
	dispose();
	return result;
    }
}
