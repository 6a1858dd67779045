package sun.javaos.PPP;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * Base of the dialer's dialogs: a Dialog over the dialer's frame with the default
 * BorderLayout. It comes up centred over its frame and hides when its window is closed.
 */
class DialerDialog extends Dialog {

    DialerDialog(Frame owner, String title, boolean modal) {
	super(owner, title, modal);
	// A window with text fields no longer gets its close box as an old-style event once it is
	// shown, so it is taken here and handed on as one.
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    protected void processWindowEvent(WindowEvent e) {
	if (e.getID() == WindowEvent.WINDOW_CLOSING)
	    postEvent(new Event(this, Event.WINDOW_DESTROY, null));
	super.processWindowEvent(e);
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
