/*
 * Shows a dial-failure message with Retry and Cancel buttons. Both buttons, like closing the
 * window, end in the WINDOW_DESTROY branch that hides the dialog, and the retry field records
 * which button closed it. The constructor shows the dialog itself, so no caller needs to call
 * show().
 */
package sun.javaos.PPP;

import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;

class RetryBox extends DialerDialog {

    DialerFrame frame;
    Button OKButton,CancelButton;
    /**
     * Starts false, and only clickedOKButton sets it, so after the dialog is hidden it is true
     * exactly when Retry was pressed.
     */
    boolean retry;

    RetryBox(DialerFrame f,String s) {
		super(f,(f.getMsg("ppp.dial.failed")),true);
		addNotify();
		frame = f;
		Container p;
		p = new Panel();
		p.setLayout(new FlowLayout());
		p.add(new Label(s));
		add("North", p);
		p = new Panel();
		OKButton = new Button(frame.getMsg("ppp.button.retry"));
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
	    	clickedCancelButton();
	    	return true;
		}
		if ( evt.id == Event.WINDOW_DESTROY) {
	    	hide();
	    	return true;
		}
		// Events not handled here, including action events from other components, go to the
		// superclass.
		return super.handleEvent(evt);
	}		

	/**
	 * Retry and Cancel both route through the WINDOW_DESTROY branch, which only hides the dialog;
	 * Retry first records the choice.
	 */
	public void clickedCancelButton() {
	    handleEvent(new Event(this,Event.WINDOW_DESTROY,null));
	}

	public void clickedOKButton() {
	    retry = true;
	    handleEvent(new Event(this,Event.WINDOW_DESTROY,null));
	}
}
