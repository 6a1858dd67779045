package sun.javaos.PPP;

import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;

// A simple message box with an OK button, used for ISDN status
// messages.


class ISDNMsgBox extends DialerDialog {

    Button  OKButton;
    DialerFrame frame;

    ISDNMsgBox(DialerFrame frame, boolean useGUI, String message) {
        super (frame, frame.getMsg("ppp.isdn.statusmessage.label"), useGUI);
	this.frame = frame;
        addNotify();

	Container statusMessage = new Panel();
	statusMessage.add( new Label (message));
	add ("Center", statusMessage);

	Container p = new Panel ();

	/*
	   * Add the OK button
	   */

	OKButton = new Button (frame.getMsg("ppp.button.ok"));

	p.add (OKButton);


	/*
	   * Put everything in place
	   */

	add ("South", p);


/*
	   * Size the dialog to fit the message
	   */

	resize (message.length()*10, 120);
	// Width is 10 pixels per message character, height 120; 30 characters give 300 by 120.
	show();
    }

    
    public boolean action (Event event, Object object) {
	// Matches the button by its localized label, so it must be the same string the button was made
	// with.
	if (frame.getMsg("ppp.button.ok").equals (object) ) {
	    hide ();
	    return true;
	}

	return false;
    }


}
