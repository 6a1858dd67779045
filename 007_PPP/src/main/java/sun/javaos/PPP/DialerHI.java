package sun.javaos.PPP;

/**
 * Hooks from a Dialer object back to the Dialer.
 */

interface DialerHI {

  /**
   * These have the same values as the PROGRESS constants in DialerFrame. Keep the two sets in
   * step.
   */
  public static final int PROGRESS_IDLE = 0;
  public static final int PROGRESS_INIT = 1;
  public static final int PROGRESS_DIALING = 2;
  public static final int PROGRESS_CONNECTED = 3;
  public static final int PROGRESS_PPP_STARTING = 4;
  public static final int PROGRESS_PPP_RUNNING = 5;



  /**
   * Initialize connection progress bar from a Dialer subclass.
   */
  public void init(PPPDialer d) ;


  /**
   * Report an event status.
   */
  public void report(String s);


  /**
   * Report Dialer progress.
   */
  public void updateProgress(int progress);

  public void errorDialog(String msg) ;


  public void startTerminalWindow();


  public void stopTerminalWindow();


  public void addTextTerminalWindow(String s);


  public boolean popupRetryBox(String msg);

  public String doDynamicPassword(String str) ;

}
