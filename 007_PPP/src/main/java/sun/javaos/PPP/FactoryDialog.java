/*
 * Opens a modal password dialog that restores factory settings. If the typed text equals PASSWORD,
 * it passes fixed modem and ISDN profile strings to the dialer's setFactoryDefaults, parses
 * defaultoptions through Main.tokenizeOptions and Main.parseArgs, and then hides itself. The OK
 * button (through the older AWT handleEvent) and the Enter key (through KeyEventHandler) both lead
 * to handleInput. Cancel and window close only hide the dialog. A wrong password shows a message
 * and leaves the dialog open.
 */
package sun.javaos.PPP;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import sun.javaos.Main;

/**
 * A password dialog that restores the factory defaults.
 */
class FactoryDialog extends DialerDialog
{
    private Button buttonOK;
    private Button buttonCancel;
    private TextField password;
    private Label l2;
    private DialerFrame frame;
    private static final String PASSWORD = "load";
    /**
     * Pipe-separated profile records, handed unchanged to setFactoryDefaults. The ISDN record
     * leaves several positions empty that the modem record fills.
     */
    private static final String modemProfile = "Default|100|3|38400|192.168.150.1||java.test|||Hayes|ATZ|ATDT|+++|ATH|No Login Script|||||||||||test|test|||";
    private static final String ISDNProfile = "Profile_0|100|3||192.168.150.1||java.test||||||||No Login Script|||||||||||test|test|||";
    private static final String defaultoptions = "-Dadmin.properties=http://configserver.example/setup/admin.props";

    static class KeyEventHandler extends KeyAdapter {
	private FactoryDialog dialog;

	/**
	 * Only Enter is acted on; other keys go to the text field as usual.
	 */
	public void keyPressed(KeyEvent evt) {
            int keycode = evt.getKeyCode();
            if ( keycode == evt.VK_ENTER) {
                dialog.handleInput();
            }
	}

	KeyEventHandler(FactoryDialog dialog)
	{
	    this.dialog = dialog;
	}
    }

    FactoryDialog(DialerFrame frame)
    {
	super(frame, frame.getMsg("ppp.factory.title"), true);

	this.frame = frame;

	setResizable(false);
	
	setLayout(new BorderLayout());
	// Creates the native peer before the components are added and the dialog is sized.
	addNotify();

	Panel panel1 = new Panel();
	Panel panel2 = new Panel();
	Panel panel3 = new Panel();
	Panel panel4 = new Panel();


	panel1.setLayout(new BorderLayout());
	panel2.setLayout(new FlowLayout(FlowLayout.CENTER));
	panel3.setLayout(new FlowLayout(FlowLayout.CENTER));
	panel4.setLayout(new FlowLayout());

		// password
	panel2.add(new Label(frame.getMsg("ppp.password")));
	password = new TextField(15);
	password.setEchoChar('*');
        password.addKeyListener(new KeyEventHandler(this));
	panel2.add(password);
	
	
	l2 = new Label("");
	panel3.add(l2);
	
	panel1.add("Center", panel2);
	panel1.add("South",panel3);
	
	
	add("Center", panel1);

	// OK/Cancel
	buttonOK = new Button(frame.getMsg("ppp.button.ok"));
	buttonCancel = new Button(frame.getMsg("ppp.button.cancel"));
	panel4.add(buttonOK);
	panel4.add(buttonCancel);
	add("South", panel4);

	setSize(300, 150);
    }

    public boolean handleEvent(Event e)
    {
	if (e.id == e.ACTION_EVENT) {
	    
	    if (e.target == buttonOK) {
                handleInput();
                return true;
	    }

	    if (e.target == buttonCancel) {
		setVisible(false);
		return true;
	    }
	}

	if (e.id == Event.WINDOW_DESTROY) {
	    setVisible(false);
	    return true;
	}

	// Events not handled here, such as key events, fall through to the superclass.
	return super.handleEvent(e);
    }

    private void handleInput()
    {

	// Matching is exact and case-sensitive, so added spaces fail.
	if (password.getText().equals(PASSWORD)) {
	   frame.login.theDialer.setFactoryDefaults(modemProfile, ISDNProfile);
	   Main.parseArgs(Main.tokenizeOptions(defaultoptions));

	   // Closes by sending itself a WINDOW_DESTROY event, which reuses the hide path in
	   // handleEvent. The dialog is hidden, not disposed.
	   handleEvent(new Event(buttonCancel, Event.WINDOW_DESTROY, null));	
	} else {   
	   l2.setText(frame.getMsg("ppp.password.invalid"));
	   l2.invalidate();
	   // The label starts empty, so it is invalidated and its panel revalidated to let it grow to
	   // fit the message.
	   l2.getParent().validate();
	}
    }

}
