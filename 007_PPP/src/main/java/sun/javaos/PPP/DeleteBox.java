/*
 * Asks the user to confirm deleting one named connection profile, using a modal dialog that shows
 * itself as soon as it is built. OK tells the owning DialerFrame to delete the profile and then
 * closes the box. Cancel and the close box only close it. Closing disposes the dialog, so each
 * DeleteBox serves a single request.
 */
package sun.javaos.PPP;

import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;

class DeleteBox extends DialerDialog {

  DialerFrame frame;
  String profile;
  Button OKButton;
  Button CancelButton;


  DeleteBox(DialerFrame f, String s) {
    super(f, f.getMsg("ppp.connection.profile.todelete"), true);
    addNotify();
    this.frame = f;
    this.profile = s;

    Panel label_cont = new Panel();
    label_cont.setLayout(new FlowLayout());
    label_cont.add(new Label (frame.getMsg("ppp.connection.profile.todelete")));
    add("North",label_cont);

    Panel button_cont = new Panel();
    OKButton = new Button(frame.getMsg("ppp.button.ok"));
    button_cont.add(OKButton);
    CancelButton  = new Button(f.getMsg("ppp.button.cancel"));
    button_cont.add(CancelButton);
    add("South", button_cont);
    resize(400,100);
    // Because the dialog is modal, AWT's show() does not return until the box is closed.
    show();
  }

  public boolean handleEvent (Event evt)	{
    if (evt.id == Event.ACTION_EVENT && evt.target == OKButton) {
      clickedOKButton();
      return true;
    }
    else if ((evt.id == Event.ACTION_EVENT && evt.target == CancelButton))  {
      // Cancel goes through the same WINDOW_DESTROY branch as the close box.
      handleEvent(new Event(this,Event.WINDOW_DESTROY,null));
      return true;
    } else if ( evt.id == Event.WINDOW_DESTROY) {
         dispose();
         return true;
    }
    return super.handleEvent(evt);
  }

  public void clickedOKButton() {
     // The profile is deleted before the box closes. Cancel and window close only close it and
     // delete nothing.
     frame.deleteConnectionProfile(profile);
     handleEvent(new Event(this,Event.WINDOW_DESTROY,null));
  }

}
