/*
 * Builds and runs the window for making a dial-up connection: it lists the dialer's connection
 * services, shows the phone number and progress, and turns button presses into calls on the Dialer
 * and the DialerFrame. The constructor links this window and the frame in both directions, lays
 * out every widget in one GridBagLayout, fills the chooser and then centres the window. After that
 * the old AWT handleEvent receives button, chooser and window-close events. A toolkit-wide key
 * listener sends key presses inside this window to keyPressed. An observer drives the progress bar
 * through updateProgress.
 */
package sun.javaos.PPP;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import sun.javaos.CondDebug;
import sun.javaos.LoginDivider;

class DialerLogin extends Frame implements KeyListener
{
  /**
   * Host frame that supplies localized strings, the phone number and connection parameters;
   * setFrame can replace it.
   */
  DialerFrame frame;
  /**
   * Dialer that starts, switches and reports connection services; it is set once in the
   * constructor.
   */
  Dialer theDialer;

  Label phoneNumberLbl;
  Label msg;
  Label connTypeLbl;
  Choice choiceConnType;
  Button buttonConnect;
  Button buttonDisconnect;
  Button buttonOptions;
  Button buttonNoconnect;

  LoginDivider divider;
  DialerProgressBar progress;
  GridBagLayout grid;

  /**
   * Progress texts in stage order; updateProgress uses an index from 0 to 5 to pick one.
   */
  private final String[] MESSAGES;

  public DialerLogin(DialerFrame frm, Dialer dlr)
    {
      super(frm.getMsg("ppp.login.title"));
      frame = frm;
      // Registers this window with the frame so the frame can reach it; setFrame repeats this step
      // for a new frame.
      frame.setLogin(this);
      theDialer = dlr;
      // Keys pressed anywhere in this window reach keyPressed. A key listener on the frame itself
      // would cut the frame off from its close box, and keys go to the focused child anyway.
      getToolkit().addAWTEventListener(e -> { if (e.getID() == KeyEvent.KEY_PRESSED && javax.swing.SwingUtilities.isDescendingFrom((java.awt.Component) e.getSource(), this)) keyPressed((KeyEvent) e); }, java.awt.AWTEvent.KEY_EVENT_MASK);

      // Strings for Progress Bar
      MESSAGES = new String[]{
        frame.getMsg("ppp.progress.bar.disconnect"),
        frame.getMsg("ppp.progress.bar.initialize"),
        frame.getMsg("ppp.progress.bar.dial"),
        frame.getMsg("ppp.progress.bar.connect"),
        frame.getMsg("ppp.progress.bar.start"),
        frame.getMsg("ppp.progress.bar.run")};

      // The Insets below are shared across several widgets, so changing one changes the spacing of
      // every widget that uses it.
      Insets panelInsets = new Insets(0, 20, 0, 0);
      Insets spInsets = new Insets(10, 20, 0, 0);   // Space above label
      Insets idInsets = new Insets(10, 0, 0, 20);   // Space above descript
      Insets divdInsets = new Insets(10, 20, 0, 20);// Space above divider
      Insets buttonInsets = new Insets(10, 20, 10, 20);   // Space above button
      Insets compInsets = new Insets(0, 0, 0, 0);   // No comp insets
      Insets lblInsets = new Insets(25, 5, 0, 0);   // Inset label/field by 5
      Dimension d = getToolkit().getScreenSize();
      Font font = new Font("Dialog", Font.PLAIN, 13);


      // Inhibit resizing by the user
      setResizable(false);

      // Create a gridbag, and the contraints for laying out widgets
      GridBagConstraints gbc = new GridBagConstraints();

      setFont(font);
      setLayout(grid = new GridBagLayout());

      // Create the image panel spanning three rows
      JavaCup picture = new JavaCup();
      // The picture spans two columns and three rows, which leaves the heading and divider to its
      // right.
      gbc.gridwidth = 2;
      gbc.gridheight = 3;
      gbc.ipadx = 20;
      gbc.insets = spInsets;
      gbc.weightx = 1.0;
      gbc.anchor = gbc.EAST;
      grid.setConstraints(picture, gbc);
      add(picture);

      gbc.ipadx = 0;

      // Create a Label contraint at the next position in the row
      Label lbl = new Label(frm.getMsg("ppp.login.label"));
      lbl.setFont(new Font("Helvetica", Font.PLAIN, 22));
      lbl.setForeground(new Color(0x67, 0x57, 0xa7));
      // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the heading ends the first row; the
      // other rows use the same rule.
      gbc.gridwidth = 0;
      gbc.insets = idInsets;
      gbc.weightx = 1.0;
      gbc.anchor = gbc.WEST;
      grid.setConstraints(lbl, gbc);
      add(lbl);


      // Create divider and style contraints
      gbc.gridheight = 1;
      // Resetting gridheight to 1 before this point stops the divider and the later rows from
      // inheriting the picture's three-row span.
      divider = new LoginDivider(360, 3);
      gbc.anchor = gbc.CENTER;
      gbc.fill = gbc.HORIZONTAL;
      gbc.gridwidth = 0;
      gbc.insets = divdInsets;
      grid.setConstraints(divider, gbc);
      add(divider);

      gbc.fill = gbc.NONE;

      gbc.fill = gbc.HORIZONTAL;
      // Empty labels like this one fill the first column as spacers, so the real widgets line up
      // to the right of the picture.
      lbl = new Label("");
      gbc.gridwidth = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.ipadx = 20;
      gbc.insets = lblInsets;
      grid.setConstraints(lbl, gbc);
      add(lbl);

      // The label text is the localized prefix followed by the frame's current number; handleEvent
      // rebuilds it the same way when the connection type changes.
      phoneNumberLbl = new Label(frame.getMsg("ppp.phone.number.label") + frame.getPhoneNumber());
      gbc.fill = gbc.HORIZONTAL;
      gbc.gridwidth = 0;
      gbc.gridheight = 1;
      gbc.insets = panelInsets;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.anchor = gbc.WEST;
      grid.setConstraints(this.phoneNumberLbl, gbc);
      add(this.phoneNumberLbl);

      gbc.fill = gbc.HORIZONTAL;
      lbl = new Label("");
      gbc.gridwidth = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.ipadx = 0;
      gbc.insets = new Insets(0, 5, 0, 0);
      grid.setConstraints(lbl, gbc);
      add(lbl);


      this.connTypeLbl = new Label(frm.getMsg("ppp.connection.type.label"));
      gbc.fill = gbc.HORIZONTAL;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.insets = new Insets(0, 20, 0, 0);
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      grid.setConstraints(connTypeLbl, gbc);
      add(connTypeLbl);

      this.choiceConnType = new Choice();
      gbc.fill = gbc.NONE;
      gbc.gridwidth = 0;
      gbc.gridheight = 1;
      gbc.insets = new Insets(0, 5, 0, 0);
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      grid.setConstraints(choiceConnType, gbc);
      add(choiceConnType);

      gbc.fill = gbc.HORIZONTAL;
      lbl = new Label("");
      gbc.gridwidth = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.ipadx = 20;
      gbc.insets = lblInsets;
      grid.setConstraints(lbl, gbc);
      add(lbl);

      // Create buttons for connect, disconnect, noconnect, options
      gbc.gridwidth = 1;
      this.buttonConnect = new Button(frm.getMsg("ppp.button.connect"));
      gbc.insets = lblInsets;
      grid.setConstraints(this.buttonConnect, gbc);
      add(this.buttonConnect);

      gbc.ipadx = 0;
      this.buttonDisconnect = new Button(frm.getMsg("ppp.button.disconnect"));
      // Disconnect starts disabled because no connection exists yet.
      this.buttonDisconnect.setEnabled(false);
      gbc.fill = gbc.HORIZONTAL;
      gbc.gridwidth = 1;
      gbc.insets = lblInsets;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      grid.setConstraints(this.buttonDisconnect, gbc);
      add(this.buttonDisconnect);

      this.buttonNoconnect = new Button(frm.getMsg("ppp.button.noconnect"));
      gbc.fill = gbc.HORIZONTAL;
      gbc.gridwidth = 1;
      gbc.insets = lblInsets;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      grid.setConstraints(this.buttonNoconnect, gbc);
      add(this.buttonNoconnect);

      this.buttonOptions = new Button(frm.getMsg("ppp.button.options"));
      gbc.fill = gbc.HORIZONTAL;
      gbc.gridwidth = 1;
      gbc.insets = lblInsets;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      grid.setConstraints(this.buttonOptions, gbc);
      add(this.buttonOptions);

      lbl = new Label("");
      gbc.gridwidth = 0;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.insets = lblInsets;
      grid.setConstraints(lbl, gbc);
      add(lbl);

      // Empty label for spacing before the message label
      gbc.fill = gbc.HORIZONTAL;
      lbl = new Label("");
      gbc.gridwidth = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.ipadx = 20;
      gbc.insets = lblInsets;
      grid.setConstraints(lbl, gbc);
      add(lbl);

      // Create message label
      this.msg = new Label("");
      gbc.insets = panelInsets;
      gbc.fill = gbc.HORIZONTAL;
      // The message spans three columns, and its zero weights keep it from taking spare space from
      // the spacer cells.
      gbc.gridwidth = 3;
      gbc.weighty = 0.0;
      gbc.weightx = 0.0;
      grid.setConstraints(this.msg, gbc);
      add(this.msg);

      lbl = new Label("");
      gbc.gridwidth = 0;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.insets = lblInsets;
      grid.setConstraints(lbl, gbc);
      add(lbl);

      // Create progress bar
      this.progress = new DialerProgressBar();
      // The bar gets fixed bounds before layout; fill NONE keeps the grid from stretching it
      // sideways.
      this.progress.reshape(10, 30, 250, 21);
      this.progress.setBoxColors(new Color(0x0b1fdf), new Color(0x7daffb));
      this.progress.setBarColor(new Color(0xcb8ffb));
      this.progress.setTextColors(Color.white, Color.black);
      this.progress.setText(frm.getMsg("ppp.progress.bar.default"));
      gbc.insets = new Insets(0, 60, 0, 0);
      gbc.fill = gbc.NONE;
      gbc.weighty = 0.0;
      gbc.weightx = 0.0;
      grid.setConstraints(this.progress, gbc);
      this.add(this.progress);

      // Empty label for Spacing
      gbc.fill = gbc.HORIZONTAL;
      lbl = new Label("");
      gbc.gridwidth = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.ipadx = 20;
      gbc.insets = lblInsets;
      grid.setConstraints(lbl, gbc);
      add(lbl);

      //Populate Connection Types for chooser
      Vector services = theDialer.getConnectionServices();
      if (!services.isEmpty())
        {
          for (int i = 0; i < services.size(); i++)
            {
              // Two service names are shown under localized names and any other name is shown as
              // is. getSelectedItem later returns the displayed text, so the dialer receives that
              // text.
              if (services .elementAt(i).equals("Modem3Com5687"))
                this.choiceConnType.addItem(frame.getMsg("ppp.connection.type.modem"));
              else if (services .elementAt(i).equals("ISDNDivaTA"))
                this.choiceConnType.addItem(frame.getMsg("ppp.connection.type.isdn"));
              else
                this.choiceConnType.addItem((String)services.elementAt(i));
            }
        }
      else
        {
          ((DialerHI)frame).errorDialog(frame.getMsg("ppp.connection.noservices"));
          // With no services there is nothing to dial, so all four buttons are disabled after the
          // error dialog.
          buttonConnect.setEnabled(false);
          buttonDisconnect.setEnabled(false);
          buttonNoconnect.setEnabled(false);
          buttonOptions.setEnabled(false);
        }

      // Complete Initialization
      setTitle(frame.getMsg("ppp.login.title.bar"));
      // The window is packed to its preferred size and then placed centred horizontally and one
      // third of the way down. For a 400x300 window on a 1024x768 screen, x = (1024-400)/2 = 312
      // and y = (768-300)/3 = 156; a dimension larger than the screen uses 0.
      pack();
      Dimension lSize = preferredSize();
      int xPlacement = lSize.width < d.width ? ( d.width - lSize.width ) / 2 : 0;
      int yPlacement = lSize.height < d.height ? ( d.height - lSize.height ) / 3 : 0;
      move( xPlacement, yPlacement );
    }

  // This method clients set and display the number to call
  public synchronized void setPhoneNumberText(String number)
    {
      // Replaces the whole label text, so the caller must include any prefix the constructor adds.
      phoneNumberLbl.setText(number);
    }

  // Set the frame that is the synonymos Host Interface
  public void setFrame(DialerFrame frm)
    {
      // Relinks both directions so the new frame also knows this login window.
      frame = frm;
      frame.setLogin(this);
    }

  // This method is called by the observer to update the progress bar
  public void updateProgress(int index)
    {
      // The stage index selects both the message and the fill fraction: index*20/100 gives 0.0 at
      // index 0 and 1.0 at index 5, so index 3 fills 0.6 of the bar.
      msg.setText(MESSAGES[index]);
      this.progress.setPercent((double) index * 20.0 / 100.0);
      this.progress.setText(MESSAGES[index]);
    }

  public synchronized void show()
    {
      super.show();
    }

  public boolean handleEvent(Event ev)
    {
      if (ev.id == Event.ACTION_EVENT)
        {
          if (ev.target == this.choiceConnType)
            {
              // The phone label is rebuilt only after the dialer has switched, so it shows the
              // number the frame holds for the new type.
              theDialer.changeDialerFrame(this.choiceConnType.getSelectedItem());
              this.phoneNumberLbl.setText(frame.getMsg("ppp.phone.number.label") + frame.getPhoneNumber());
              return true;
            }
          else if (ev.target == this.buttonConnect)
            {
              // Connect is disabled so that a second press cannot start a second dial. The dialer
              // is started for the chosen type before the network connection is started with the
              // frame's parameters.
              buttonConnect.setEnabled(false);
              this.setCursor(Frame.WAIT_CURSOR);
              theDialer.startDialer(this.choiceConnType.getSelectedItem());
              // startNetConnection here
              theDialer.startNetConnection(frame.getConnectionParams());
              return true;
            }
          else if (ev.target == this.buttonDisconnect)
            {
              setCursor(Frame.WAIT_CURSOR);
              // Only the hang-up request is made here, and the wait cursor stays on.
              frame.dialer.hangup();
              return true;
            }
          else if (ev.target == this.buttonOptions)
            {
              frame.show();
              return true;
            }
	  else if (ev.target == this.buttonNoconnect)
	    {
		new NoConnectDialog(frame, this.choiceConnType.getSelectedItem()).show();
		return true;
	    }
        }
      else if (ev.id == Event.WINDOW_DESTROY)
        {
          // Closing the window shows the frame's icon and hides both this window and the frame, so
          // the dialer can be reopened from the icon.
          frame.icon.show();
          hide();
          frame.hide();
          return true;
        }
      // Events not handled above go to the default Frame handling.
      return super.handleEvent(ev);
    }

  public void keyPressed(KeyEvent event)
    {
      int param = 0;
      int keyCode = event.getKeyCode();

      // Page Up shows the window and Page Down hides it; each returns early, so no other key
      // branch runs.
      if (keyCode == event.VK_PAGE_UP)
      {
	  setVisible(true);
	  return;
      }
      if (keyCode == event.VK_PAGE_DOWN)
      {
	  setVisible(false);
	  return;
      }
      if (keyCode == event.VK_F5)
      {
     	  // F5 opens the factory dialog. Any exception from creating or showing it is only logged
     	  // through CondDebug, and the window keeps running.
     	  try
	  {
	      new FactoryDialog(frame).show();	     
	  }
	  catch (Exception e)
	  {
 	    CondDebug.println(2039, 3, "DialerLogin: Factory Dialog not present");   
	  }
      }
    }

  public void keyReleased(KeyEvent event)
    {
    }

  public void keyTyped(KeyEvent event)
    {
    }

}
