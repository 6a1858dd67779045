/*
 * Confirms saving a connection profile under a name. The name is passed in and shown in a
 * read-only field. OK asks the frame to save it and then closes the dialog; Cancel or closing the
 * window only hides it.
 */
package sun.javaos.PPP;

import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class SaveBox extends DialerDialog {
    
    DialerFrame frame;
    TextField t= new TextField(15);
    Button OKButton,CancelButton;

    SaveBox(DialerFrame f,String s) {
	super(f,(f.getMsg("ppp.connection.profile.tosave")),true);
	addNotify();
	frame = f;
	Container p;
	p = new Panel();
	p.setLayout(new FlowLayout());
	p.add(new Label((f.getMsg("ppp.connection.profile.tosave")) + ":"));
	// The field cannot be edited, so the name saved on OK is always the string s given to the
	// constructor.
	t.setEditable(false);
	t.setText(s);
	p.add(t);
	add("North", p);
	p = new Panel();
	OKButton = new Button(frame.getMsg("ppp.button.ok"));
	p.add(OKButton);
	CancelButton = new Button(frame.getMsg("ppp.button.cancel"));
	p.add(CancelButton);
	add("South", p);
	resize(400,100);
	show();
    }
    
    public boolean handleEvent(Event evt) {
	if (evt.id == Event.ACTION_EVENT && evt.target == OKButton) {
	    clickedOKButton();
	    return true;
	}
	if (evt.id == Event.ACTION_EVENT && evt.target == CancelButton) {
	    hide();
	    // Hiding happens twice on Cancel, once directly and again in the WINDOW_DESTROY branch;
	    // the second call has no further visible effect.
	    handleEvent(new Event(this,Event.WINDOW_DESTROY,null));
	    return true;
	}
	if ( evt.id == Event.WINDOW_DESTROY) {
	    hide();
	    return true;
	}
	return super.handleEvent(evt);
    }		

public void clickedOKButton() {
    // The save is requested before the dialog hides, so the frame handles it while the dialog is
    // still up.
    frame.saveConnectionProfile(t.getText());
handleEvent(new Event(this,Event.WINDOW_DESTROY,null));
}
}
