/*
 * Shows a modal, non-resizable about dialog with the localized about text above an OK button,
 * taking its messages from the owning DialerFrame. Both the OK button and the window close box end
 * in hide() rather than dispose(), so the same box can be shown again.
 */
package sun.javaos.PPP;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;

class AboutBox extends DialerDialog {
  Label label1;
  Button OKButton;


  public AboutBox(DialerFrame f) {
    super(f, f.getMsg("ppp.about.label"), true);
    setResizable(false);

    String active_text = new String(f.getMsg("ppp.about.text"));
    setLayout(new BorderLayout());
    addNotify();

    Panel label_cont = new Panel();
    label_cont.add(new Label(active_text));
    add("Center", label_cont);

    Panel button_cont = new Panel();
    OKButton = new Button(f.getMsg("ppp.button.ok"));
    button_cont.add(OKButton);
    add("South", button_cont);

    // Width follows the length of the text.
    resize(active_text.length()*10,120);
  }

  public boolean handleEvent (Event evt)	{
    if (evt.id == Event.ACTION_EVENT && evt.target == OKButton) {
      clickedOKButton();
      return true;
    } else if ( evt.id == Event.WINDOW_DESTROY) {
         hide();
         return true;
     }
    return super.handleEvent(evt);
  }


  /**
   * When this button is clicked, the box is closed.
   */
  public void clickedOKButton() {
      // Calls handleEvent directly with a made-up WINDOW_DESTROY event, so OK and the close box
      // share one hide path.
      handleEvent(new Event(this,Event.WINDOW_DESTROY,null));
  }

}
