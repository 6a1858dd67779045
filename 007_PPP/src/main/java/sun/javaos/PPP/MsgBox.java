/*
 * Shows a single message in an error dialog with one OK button, which hides the dialog.
 */
package sun.javaos.PPP;

import java.awt.Button;
import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;

class MsgBox extends DialerDialog {
    Button OKButton;
    DialerFrame frame;

    MsgBox(DialerFrame dlgFrame, boolean isModal, String msgToList)
    {
	super(dlgFrame, dlgFrame.getMsg("ppp.error.message.label"), isModal);

	frame = dlgFrame;

	addNotify();

	Panel field = new Panel();
	field.add( new Label( msgToList ));

	add( "Center", field );

	Panel buttons = new Panel();
	OKButton = new Button( frame.getMsg("ppp.button.ok") );
	buttons.add( OKButton );

	add( "South", buttons );

	// The width grows with the message length; for example, a 40-character message gives a 400 by
	// 120 pixel dialog.
	resize(msgToList.length()*10, 120);
	show();
    }

   public boolean action( Event evt, Object arg )
      {
       // The button's label is matched against the same localized OK text, and any other action
       // returns false so it passes on.
       if( frame.getMsg("ppp.button.ok").equals(arg) )
	   {
           hide();
	   return true; 
	   };
	return false;
       };
}
