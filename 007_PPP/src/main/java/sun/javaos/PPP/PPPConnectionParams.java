/*
 * Adds modem and dial-up settings, a script mode, and expect and send string arrays to the PPP
 * options.
 */
package sun.javaos.PPP;

public class PPPConnectionParams extends PPPOptions {
    public int baudRate;
    public boolean directConnect;
    public String initStr;
    public String dialupStr;
    public String phoneNumber;
    public String interruptStr;    
    public String hangupStr; 
    public int numOfRetry;

    /**
     * Holds one of NOSCRIPT, RUNSCRIPT or TERMINALWINDOW.
     */
    public int script;
    public static final int NOSCRIPT      = 0;
    public static final int RUNSCRIPT     = 1;
    public static final int TERMINALWINDOW = 2;

    public String[] expect;
    public String[] send;
}
