package sun.javaos.PPP;

import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;

/**
 * Base of the dialer's dialogs: a Dialog over the dialer's frame with the default
 * BorderLayout. It comes up centred over its frame and hides when its window is closed.
 */
class DialerDialog extends Dialog {

    DialerDialog(Frame owner, String title, boolean modal) {
	super(owner, title, modal);
    }

    public void show() {
	setLocationRelativeTo(getOwner());
	super.show();
    }

    public boolean handleEvent(Event evt) {
	if (evt.id == Event.WINDOW_DESTROY) {
	    hide();
	    return true;
	}
	return super.handleEvent(evt);
    }
}
