/*
 * Gives a window for sending typed commands to the ISDN dialer and reading the replies. Pressing
 * Enter in the command field runs actionPerformed, which passes the text to the frame's dialer and
 * appends the reply, or a localized error line, to the read-only area. Close and the close box
 * only hide the window, so its text is kept for the next show. Clear empties both the area and the
 * field.
 */
package sun.javaos.PPP;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

class DebugWindow extends Frame implements ActionListener {
  ISDNDialerFrame frame;
  TextField textFieldCommand;
  TextArea debugArea;
  Button OKButton;
  Button clearButton;

  DebugWindow ( ISDNDialerFrame frame) {
    super();
    addNotify();
    this.frame = frame;
    // The close box comes as an old-style event only this way once the text field is shown.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    Panel cont = new Panel();
    Panel outPanel = new Panel();
    Panel textPanel = new Panel();

    cont.setLayout(new BorderLayout());
    outPanel.setLayout(new FlowLayout());
    textPanel.setLayout(new FlowLayout());

    textFieldCommand = new TextField(20);
    textFieldCommand.addActionListener(this);
    textPanel.add(new Label(frame.getMsg("ppp.isdn.debug.command")));
    textPanel.add(textFieldCommand);

    debugArea = new TextArea();
    cont.add("North",textPanel);
    cont.add("Center",debugArea);
    debugArea.setEditable(false);

    OKButton = new Button(frame.getMsg("ppp.button.close"));
    clearButton  = new Button(frame.getMsg("ppp.button.clear"));
    outPanel.add(OKButton);
    outPanel.add(clearButton);
    cont.add("South",outPanel);

    add(cont);
    setSize(350,250);
    setResizable(false);

    // Centres the window on the screen; for example, a 1024x768 screen puts the 350x250 window at
    // (337, 259).
    setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - getSize().width)/2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - getSize().height)/2);
  }

  /**
   * Turns WINDOW_CLOSING into an old-style WINDOW_DESTROY so that handleEvent hides the window;
   * the event is still passed on to super.
   */
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
      postEvent(new Event(this, Event.WINDOW_DESTROY, null));
    super.processWindowEvent(e);
  }

  public void actionPerformed(ActionEvent e) {
    String s1;

    // Shows the wait cursor for the whole command call; it is set back to the default cursor after
    // the reply is appended.
    setCursor(new Cursor(Frame.WAIT_CURSOR));
    s1 = frame.theDialer.sendISDNCommand(textFieldCommand.getText());
    // A null reply counts as a failed command. A reply is appended as it is, and only the error
    // text gets a newline added.
    if (s1 == null)
      debugArea.append(frame.getMsg("ppp.isdn.debug.error") + "\n");
    else
      debugArea.append(s1);

    setCursor(new Cursor(Frame.DEFAULT_CURSOR));
  }


  public boolean handleEvent (Event evt)	{
    if (evt.id==Event.ACTION_EVENT) {
      if (evt.target == OKButton) {
        this.hide();
        return true;
      }
      else if (evt.target == this.clearButton) {
        // Clear empties both the output area and the command field.
        debugArea.setText("");
        textFieldCommand.setText("");
        return true;
      }
    } else if (evt.id==Event.WINDOW_DESTROY) {
      this.hide();
      return true;
    }
    return super.handleEvent(evt);
  }


}
