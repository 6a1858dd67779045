/*
 * Shows a modal warning asking the user to confirm choosing no network connection. Yes starts the
 * dialer for the selected connection type, then asks the dialer to go without a connection. If it
 * accepts, the form is locked so that choice stays fixed. No, or closing the window, only hides
 * the dialog.
 */
package sun.javaos.PPP;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;

class NoConnectDialog extends DialerDialog{

   DialerFrame frame;

   Button buttonYes, buttonNo; 
   NoConnectDialog(DialerFrame dlgFrame, String str)
	{
	super(dlgFrame, dlgFrame.getMsg("ppp.warning"), true );
	frame = dlgFrame;
	setResizable(false);
        setLayout(new BorderLayout());
	addNotify();

        Panel gralpanel = new Panel();
        Panel panel1 = new Panel();
        Panel panel2 = new Panel();
        Panel panel3 = new Panel();
        panel1.setLayout(new FlowLayout( FlowLayout.CENTER ));
        panel2.setLayout(new FlowLayout( FlowLayout.CENTER ));
        panel3.setLayout(new FlowLayout( ));

        // The passed string is appended to the first warning line.
        panel1.add(new Label(frame.getMsg("ppp.noconnect.warning1") + str));
        panel2.add(new Label(frame.getMsg("ppp.noconnect.warning2")));
	
        gralpanel.add(panel1);
        gralpanel.add(panel2);
	add("Center", gralpanel);

 	//Add the buttons
        buttonYes = new Button(frame.getMsg("ppp.button.yes"));
        buttonNo = new Button(frame.getMsg("ppp.button.no"));
        panel3.add(buttonYes);
        panel3.add(buttonNo);

        add("South", panel3);
	
        setSize( 300, 150 );
	}

    public boolean handleEvent( Event event )
      {
      if( event.id == Event.ACTION_EVENT )
	 {
	 if( event.target == buttonYes)
	    {	
            hide();
	    // The dialer must be started before noConnect() is asked whether it can go on without a
	    // connection.
	    frame.login.theDialer.startDialer(frame.login.choiceConnType.getSelectedItem());
	    // Only when noConnect() returns true are the no-connect option and the connection type
	    // choice disabled and the stack woken; otherwise the form stays usable.
	    if(frame.dialer.noConnect()) {
		frame.login.theDialer.enableNoconnect(false);
		frame.login.theDialer.wakeUpStack();
		frame.login.choiceConnType.setEnabled(false);
	    }
	    return true; 
	    }
	else if( event.target == buttonNo)
	   {
           hide();
	   return true; 
	   }
	};
      if( event.id == Event.WINDOW_DESTROY )
	 {
         hide();
         return true;
	};
      // Events other than button actions and window close go to the superclass.
      return super.handleEvent( event );
      }
}
