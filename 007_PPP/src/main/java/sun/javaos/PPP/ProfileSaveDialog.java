/*
 * Warns that the ISDN profile must be saved before an action can go on. The name of that action is
 * kept and handed back to the frame only if the user presses OK. Cancel just hides the dialog.
 */
package sun.javaos.PPP;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;

class ProfileSaveDialog extends DialerDialog {

    Button buttonOK, buttonCancel;
    ISDNDialerFrame frame;
    String action;
    
    ProfileSaveDialog(ISDNDialerFrame f, String action){
	super(f,f.getMsg("ppp.warning"),true);
	frame=f;
	this.action=action;
	// This replaces the title passed to the superclass just above, so the error-message label is
	// the title the user sees.
	setTitle(frame.getMsg("ppp.error.message.label"));
	addNotify();
	setLayout(new BorderLayout());
	Container p = new Panel();
	p.add(new Label(frame.getMsg("ppp.isdn.statusmessage.tosave")));
	add("Center",p);
	p=new Panel();
	p.setLayout(new FlowLayout());
	p.add(buttonOK = new Button(f.getMsg("ppp.button.ok")));
	p.add(buttonCancel = new Button(f.getMsg("ppp.button.cancel")));
	add("South",p);
	setSize(300,120);
	setResizable(false);
    }

    public boolean handleEvent(Event evt) {
	if(evt.id == Event.ACTION_EVENT){
	    if (evt.target == buttonOK){
		// The dialog hides before the action is resumed, which may hide the frame.
		hide();
		frame.resumeAction(action);
		return true;
	    }else if (evt.target  ==  buttonCancel){
		hide();
		return true;
	    }
        }
	return false;
    }


}
