/*
 * Asks the user to confirm resetting the ISDN profile to factory defaults. The frame supplies all
 * the text, and a Reset or Cancel button closes the dialog.
 */
package sun.javaos.PPP;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;

class ProfileResetDialog extends DialerDialog {

    Button buttonAll, buttonCancel;
    ISDNDialerFrame frame;
    
    ProfileResetDialog(ISDNDialerFrame f){
	super(f,f.getMsg("ppp.warning"),true);
	frame=f;
	addNotify();
	setLayout(new BorderLayout());
	Container p = new Panel();
	p.add(new Label(frame.getMsg("ppp.isdn.profile.resetmsg")));
	add("Center",p);
	p=new Panel();
	p.setLayout(new FlowLayout());
	p.add(buttonAll = new Button(f.getMsg("ppp.isdn.profile.resetprofile")));
	p.add(buttonCancel = new Button(f.getMsg("ppp.button.cancel")));
	add("South",p);
	setSize(300,120);
	setResizable(false);
    }

    public boolean handleEvent(Event evt) {
	if(evt.id == Event.ACTION_EVENT){
	    if (evt.target == buttonAll){
		// The reset runs on the calling thread, so the status text stays visible while it works
		// and is cleared only after both the dialer reset and the frame reset have returned.
		frame.report("Resetting profile to factory defaults. Please wait....");
		frame.theDialer.resetISDNProfile(true);
		frame.resetProfile();
		frame.report("");
		hide();
		return true;
	    }else if (evt.target  ==  buttonCancel){
		hide();
		return true;
	    }
        }
	return false;
    }


}
