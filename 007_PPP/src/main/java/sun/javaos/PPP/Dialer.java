package sun.javaos.PPP;

import ibm.javaos.logonfw.ui.JavaosLogoPanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Vector;

import javaos.javax.system.services.ServiceAdvertisement;
import javaos.javax.system.services.ServiceLoader;

import sun.javaos.CondDebug;
import sun.javaos.Env;
import sun.javaos.I18NMessages;
import sun.javaos.SystemThread;

/**
 * This is a ppp Dialer class that manages two Dialer
 * frames: Serial dialer and ISDN dialer.
 *
 */
public class Dialer extends SystemThread {

  /**
   * true if port is initialized
   */
  private volatile boolean isPortInitialized =  false;

  /**
   * true if connect button enabled
   */
  private boolean isConnectEnabled = true;

  /**
   * true if disconnect button enabled
   */
  private boolean isDisconnectEnabled = false;

  /**
   * Signal to notify the statemachine thread
   */
  private DialerSignal signal;

  /**
   * The current dialer (for ISDN dialing and serial port dialing).
   */
  private PPPDialer theDialer;

  /**
   * ISDN dialer instance
   */
  private PPPDialer isdndialer;

  /**
   * Common serial dialer instance.
   */
  private PPPDialer comInternalDialer;

  /**
   * Two dialer types
   */
  private static final int CONN_TYPES = 2;

  /**
   * Modem connection -- identifiers for dialer frames[]
   */
  private static final int MODEM_CONN = 0;

  /**
   * ISDN connection -- identifiers for dialer frames[]
   */
  private static final int ISDN_CONN  = 1;

  /**
   * Used as an index into dialer frames[]
   */
  private static int current_conn_type;

  /**
   * Logical name of the modem device driver.
   */
  private static String MODEM_NAME = "Modem3Com5687"; // do not translate

  /**
   * Logical name of the device driver for the ISDN port.
   */
  private static String ISDN_NAME = "ISDNDivaTA"; // do not translate

  private DialerLogin dialerLogin;
  private DialerIcon dialerIcon;
  private DialerHI dialerHI;

  /**
   * Indexed by MODEM_CONN and ISDN_CONN.
   */
  private DialerFrame frames[] = new DialerFrame[CONN_TYPES];
  /**
   * Slots 0-3 hold COM1-COM4 and slot 4 holds the modem. Each dialer is created on first use in
   * startDialer and then reused.
   */
  private PPPDialer   comDialer[] = new PPPDialer[5]; // can be Modem, COM1, COM2 COM3 COM4


  /**
   * Construct a dialer class and it's state
   */
  public Dialer() {
      super("",9); // do not translate

      // This name shows up in the debugger
      setName(getMsg("ppp.dialer.title"));

      signal = new DialerSignal();


    // isSerialKernel always returns 1, so case 0 is not reached. If it were, the constructor would
    // return before the frames, login and icon exist.
    int serialKern = isSerialKernel();
     switch (serialKern) {
        case 0:
            CondDebug.println(2039,1,"PPP: not built for PPP."); //do not translate
            return;
        case 1:
        default:
          displaySplashScreen();

          frames[MODEM_CONN] = new ModemDialerFrame(this);
          frames[ISDN_CONN] = new ISDNDialerFrame(this);

          // Connection services are enabled when we have at least
          // one entry in the connection services vector.
          Vector connection_services = getConnectionServices();
          // The type comes from the logical name of the first advertised serial port. Only
          // ISDN_NAME selects ISDN; an empty list or any other name selects the modem.
          // current_conn_type is static, so it is shared by all Dialer instances.
          if (connection_services.isEmpty()) { // Defaults to the modem
            current_conn_type = MODEM_CONN;
          }
          else if (connection_services.elementAt(0).equals(ISDN_NAME)) {
            current_conn_type = ISDN_CONN;
          }
          else {
            current_conn_type = MODEM_CONN;
          }

          // This must follow the choice of current_conn_type, because the login window and icon
          // are bound to that frame.
          createDialerLogin();
          // Saved profiles are restored only when at least one port is advertised. A failure is
          // logged and startup continues.
          if (!connection_services.isEmpty()) { // has connection services
            try {
              // Restore the saved profiles.
              frames[ISDN_CONN].getSavedProfile();
              frames[MODEM_CONN].getSavedProfile();
            } catch (Exception e) {
               CondDebug.println(2039,2,"Dialer: Error getting saved profile (recoverable)");
            }
          }
     }

  }


   /**
    * Blocks the calling thread (here the constructor) for 4 seconds. If the sleep is interrupted,
    * the screen is still disposed.
    */
   public void displaySplashScreen()
   {
      Frame parent = new Frame();
    Window splashScreen = new Window(parent);
    splashScreen.add(new JavaosLogoPanel());
    splashScreen.pack();
    Toolkit toolkit = splashScreen.getToolkit();
    Dimension size = toolkit.getScreenSize();
    Dimension preferredSize = splashScreen.getPreferredSize();
    // Centred horizontally and placed a third of the way down. For example, a 400x300 panel on an
    // 800x600 screen goes to (200, 100). An axis where the panel does not fit is pinned to 0.
    splashScreen.setLocation(size.width > preferredSize.width
    ? ((size.width - preferredSize.width)/2) : 0,
    size.height > preferredSize.height
    ? ((size.height - preferredSize.height)/3) : 0);
    splashScreen.setVisible(true);
      try {
      Thread.sleep(4000);
    }
      catch (InterruptedException ex) {
      }
      splashScreen.dispose();
      parent.dispose();
   }

  /**
   * Connection Services enabled if has an entry in the returned
   * vector.
   */
  public Vector getConnectionServices() {
       // Returns the logical names of all advertised SerialPort services, in enumeration order.
       // The result is never null. After an exception it holds the names collected so far.
       Vector athName = new Vector();
        try {
            for (Enumeration e = ServiceLoader.findAdvertisements("javaos.javax.system.jdi.SerialPort");
                e.hasMoreElements();)
            {
                ServiceAdvertisement sa = (ServiceAdvertisement)e.nextElement();

                athName.addElement(sa.getLogicalName());

            }
            return athName;

        }catch (Exception npe) {
            CondDebug.println(2039, 1,"Dialer:Exception: "+npe);
            return athName;
        }
  }


  private I18NMessages i18N = new I18NMessages("sun.javaos.PPP.PPPResource");

    // Convenience function
    String getMsg(String key) {
        return i18N.getLocalMessage(key);
    }


  /**
   * Create the login window and the dialer icon for the current frame.
   */
  private void createDialerLogin () {

    // The current frame must implement DialerHI, or this cast throws ClassCastException.
    dialerHI = (DialerHI)(frames[current_conn_type]);
    dialerLogin = new DialerLogin(frames[current_conn_type],this);
    dialerLogin.show();

    // create Dialer Icon
    dialerIcon = new DialerIcon(frames[current_conn_type]);
  }

  /**
   * enable connection button
   * @param b Connection is Enabled if b is true.
   */
  public void enableConnect(boolean b) {
    isConnectEnabled = b;

    // dialerLogin must already exist, which means createDialerLogin has run.
    dialerLogin.buttonConnect.setEnabled(isConnectEnabled);
    setLoginCursor();
  }

  /**
   * enable disconnection button
   * @param b Disconnection is enabled if b is true
   */
  public void enableDisconnect(boolean b) {
    isDisconnectEnabled = b;

    dialerLogin.buttonDisconnect.setEnabled(isDisconnectEnabled);
    setLoginCursor();
  }

  /**
   * enable no connect button
   * @param b Enabled if b is true
   */
  public void enableNoconnect(boolean b) {
    dialerLogin.buttonNoconnect.setEnabled(b);

  }


  /**
   * Reset the ppp  (serial and isdn) profile to the factory defaults.
   */
  public void setFactoryDefaults(String factModem, String factIsdn) {
    // Save, delete and reset are disabled before loading. The factory strings replace the
    // profiles of the same names, in memory and in the saved files, and then each frame reloads
    // its saved profile. The
    // casts rely on the frame types created in the constructor.
    dprint("Setting Factory Defaults");
    ((ModemDialerFrame)frames[MODEM_CONN]).buttonSave.setEnabled(false);
    ((ModemDialerFrame)frames[MODEM_CONN]).buttonDelete.setEnabled(false);
    ((ISDNDialerFrame)frames[ISDN_CONN]).buttonSave.setEnabled(false);
    ((ISDNDialerFrame)frames[ISDN_CONN]).buttonReset.setEnabled(false);

    ((ModemDialerFrame)frames[MODEM_CONN]).profileDB.save(factModem);
    ((ModemDialerFrame)frames[MODEM_CONN]).getSavedProfile();
    ((ISDNDialerFrame)frames[ISDN_CONN]).profileDB.save(factIsdn);
    ((ISDNDialerFrame)frames[ISDN_CONN]).getSavedProfile();

  }

  /**
   * Adjust the main cursor based on enabled buttons
   */
  private void setLoginCursor () {
    // The wait cursor is shown only when neither connect nor disconnect is enabled. Any enabled
    // button restores the default cursor.
    if (! isConnectEnabled) {
      if (! isDisconnectEnabled) {
        dialerLogin.setCursor(Frame.WAIT_CURSOR);
        return;
      }
    }
    dialerLogin.setCursor(Frame.DEFAULT_CURSOR);
    return ;
  }


  /**
   * Switch the login window and icon to the frame of the
   * given connection type
   */
  public void changeDialerFrame(String n) {
    // Services are queried again on each call. With no advertised port, the type never changes.
    if (getConnectionServices().isEmpty()) {// does not have connection services
      return;
    }

    // n must be the localised label, compared against the current frame's message. Any other value
    // selects the modem.
    if (n.equals(frames[current_conn_type].getMsg("ppp.connection.type.isdn"))) {
      current_conn_type = ISDN_CONN;
    }
    else {
      current_conn_type = MODEM_CONN;
    }
    dialerHI = (DialerHI)(frames[current_conn_type]);

    dialerLogin.setFrame(frames[current_conn_type]);
    dialerIcon.setFrame(frames[current_conn_type]);
    // The card's profile is read once the ISDN frame has the login window it reports through.
    if (current_conn_type == ISDN_CONN && ((ISDNDialerFrame) frames[ISDN_CONN]).currentParams == null)
      frames[ISDN_CONN].getSavedProfile();
  }



  /**
   * Reset the isdn profile
   */
  public void resetISDNProfile(boolean createProfile) {
    // Every ISDN operation first sets javaos.ppp to ISDN_NAME and makes the ISDN dialer current.
    // After any of these calls, theDialer is the ISDN dialer.
    Env.setProperty("javaos.ppp", ISDN_NAME);
    theDialer = ISDNDialer.getInstance(this,(DialerHI)frames[ISDN_CONN]);
    ((ISDNDialer)theDialer).resetISDNProfile(createProfile);
  }

  /**
   * Get current ISDN profile
   */
  public String getCurrentISDNProfile() {
    // Returns null when no ISDN port is advertised. An exception during lookup counts as not
    // available.
    boolean isISDNAvailable = false;

    try {
        for (Enumeration e = ServiceLoader.findAdvertisements("javaos.javax.system.jdi.SerialPort");
             e.hasMoreElements();) {
            ServiceAdvertisement sa = (ServiceAdvertisement)e.nextElement();
            if (sa.getLogicalName().equals(ISDN_NAME)) {
                isISDNAvailable = true;
                break;
            }
        }
     }catch (Exception npe) {
         CondDebug.println(2039, 2, "Dialer:Exception: "+npe);
     }

     if (isISDNAvailable) {
        Env.setProperty("javaos.ppp", ISDN_NAME);
       theDialer = ISDNDialer.getInstance(this,(DialerHI)frames[ISDN_CONN]);
       return ((ISDNDialer)theDialer).getCurrentISDNProfile();
     }
     else {
       return null;
     }
  }

  /**
   * get one ISDN profile
   */
    public String getISDNProfile(int index) {
      Env.setProperty("javaos.ppp", ISDN_NAME);
     theDialer = ISDNDialer.getInstance(this,(DialerHI)frames[ISDN_CONN]);

     return ((ISDNDialer)theDialer).getISDNProfile(index);
    }

    /**
     * send ISDN command
     */
    public String sendISDNCommand(String s) {
      Env.setProperty("javaos.ppp", ISDN_NAME);
     theDialer = ISDNDialer.getInstance(this,(DialerHI)frames[ISDN_CONN]);

      return ((ISDNDialer)theDialer).sendISDNCommand(s);
    }

    /**
     * Save the specified ISDN profile
     */
    public void saveISDNProfile(ISDNConnectionParams isdnParams, int pos, boolean sPriv) {
      Env.setProperty("javaos.ppp", ISDN_NAME);
      theDialer = ISDNDialer.getInstance(this,(DialerHI)frames[ISDN_CONN]);
      ((ISDNDialer)theDialer).saveISDNProfile(isdnParams, pos, sPriv);
    }


  /**
   *
   * @param s Name of connection type to be dialed.
   */
  public void startDialer(String s) {
      // according to the type set the name of the ppp interface.
      Env.setProperty("javaos.ppp", s);

      // check if choose isdn
      if (s.equals(frames[current_conn_type].getMsg("ppp.connection.type.isdn"))) {
          Env.setProperty("javaos.ppp", ISDN_NAME);
          theDialer = ISDNDialer.getInstance(this,(DialerHI)frames[ISDN_CONN]);
      }
      // check if choose com1
      if (s.equals(frames[current_conn_type].getMsg("ppp.connection.type.com1"))) {
          if (comDialer[0] == null) {
              comDialer[0] = new ModemDialer(this,(DialerHI)frames[MODEM_CONN]);
          }
          theDialer = comDialer[0];
       }
       // check if choose com2
      if (s.equals(frames[current_conn_type].getMsg("ppp.connection.type.com2"))) {
          if (comDialer[1] == null) {
              comDialer[1] = new ModemDialer(this,(DialerHI)frames[MODEM_CONN]);
          }
          theDialer = comDialer[1];
       }

      if (s.equals(frames[current_conn_type].getMsg("ppp.connection.type.com3"))) {
          if (comDialer[2] == null) {
              comDialer[2] = new ModemDialer(this,(DialerHI)frames[MODEM_CONN]);
          }
          theDialer = comDialer[2];
       }
      if (s.equals(frames[current_conn_type].getMsg("ppp.connection.type.com4"))) {
          if (comDialer[3] == null) {
              comDialer[3] = new ModemDialer(this,(DialerHI)frames[MODEM_CONN]);
          }
          theDialer = comDialer[3];
       }

       if (s.equals(frames[current_conn_type].getMsg("ppp.connection.type.modem"))) {
          Env.setProperty("javaos.ppp", MODEM_NAME);
          if (comDialer[4] == null) {
              comDialer[4] = new ModemDialer(this,(DialerHI)frames[MODEM_CONN]);
          }
          theDialer = comDialer[4];
       }
       // The frame's dialer is the one just chosen, for Disconnect, NoConnect and the terminal.
       if (theDialer != null) dialerHI.init(theDialer);

  }

  /**
   * notify the main thread
   */
  public void wakeUpStack() {
    // Wakes one thread waiting on this Dialer's monitor.
    dprint("notifying protocol stack");
    synchronized(this) {
      notify();
    }
  }

  /**
   * notify the state machine thread
   */
  public void wakeUpStateMachine() {
    dprint("notifying state machine");
    // Wakes run() when it is waiting for the port to be initialised.
    synchronized(signal) {
      signal.notify();
    }
  }


  /**
   * Start a connection
   */
  public void startNetConnection(PPPOptions params) {
    // theDialer must have been set by startDialer or an ISDN call first.
    theDialer.startConnection(params);
  }

  public void startNoconnect() {
    theDialer.noConnect();
  }

  /**
   * isPortInitialized controls whether run() drives the state machine or waits. A non-null message
   * is shown over the modem frame.
   */
  public void setPortInitialized(boolean b, String s) {
    if (! b) {
      isPortInitialized = false;
      if (s != null) {
        new MsgBox(frames[MODEM_CONN], true, s);
      }
    }
    else {
      isPortInitialized = true;
    }
  }

  public void run() {
    // This loop never exits. While the port is initialised, statemachine() is called back to back
    // with no pause between calls. Otherwise the thread waits on signal until wakeUpStateMachine.
    // An interrupt is only logged.
    while (true) {
      if (isPortInitialized)  {

        theDialer.statemachine();
      }
      else {
        try {
          synchronized (signal) {
            if (!isPortInitialized)
              signal.wait();
          }
        } catch  (InterruptedException e) {
          CondDebug.println(2039, 2, "Dialer: state machine loop exception: " + e);
        }
      }
    }

  }
    public static  int isSerialKernel() {
        return 1;
    }

   static void dprint(String s) {
       CondDebug.println(2039, 3,"Dialer: "+s);
   }
}
