package sun.javaos.PPP;

import java.awt.AWTEvent;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import sun.javaos.I18NMessages;

/**
 * Base for the modem and ISDN frames. DialerIcon stores itself here through setIcon, and
 * handleEvent there uses login.
 */
abstract class DialerFrame extends Frame {
  // login dialer.
  DialerLogin   login;

  // Dialer Icon
  DialerIcon icon;

  // The main dialer
  PPPDialer dialer;

  /**
   * These have the same values as the constants in DialerHI. Keep the two sets in step.
   */
  public static final int PROGRESS_IDLE = 0;
  public static final int PROGRESS_INIT = 1;
  public static final int PROGRESS_DIALING = 2;
  public static final int PROGRESS_CONNECTED = 3;
  public static final int PROGRESS_PPP_STARTING = 4;
  public static final int PROGRESS_PPP_RUNNING = 5;


  public DialerFrame() {
    // A window with text fields no longer gets its close box as an old-style event once it is
    // shown, so it is taken here and handed on as one.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }

  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
      postEvent(new Event(this, Event.WINDOW_DESTROY, null));
    super.processWindowEvent(e);
  }


  /**
   * Convenience function
   */
  private I18NMessages i18N = new I18NMessages("sun.javaos.PPP.PPPResource");
  String getMsg(String key) {
    return i18N.getLocalMessage(key);
  }


    /**
     * All frames must implement this method to save
     * the connection profile.
     */
    public abstract void saveConnectionProfile(String pName);


    public abstract void deleteConnectionProfile(String pName);

    public abstract PPPOptions getConnectionParams();

    public abstract String getPhoneNumber();

    /**
     * Dialer calls this at startup and again after setFactoryDefaults.
     */
    public abstract void getSavedProfile();


    public void setLogin(DialerLogin l) {
      login = l;
    }

    public void setIcon(DialerIcon i) {
      icon = i;
    }

}
