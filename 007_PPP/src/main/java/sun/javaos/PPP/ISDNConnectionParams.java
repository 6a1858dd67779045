package sun.javaos.PPP;

public class ISDNConnectionParams extends PPPOptions { 

/**
* Direct connect select
*/
public final boolean directConnect = false;
/**
 * directConnect and dialupStr are final, so every instance has the same values.
 */
public final String dialupStr = "ATD";
/**
 * Interrupt string
 */
public String interruptStr = "+++";
  
public String phoneNumber;
public int numOfRetry;    // number of retries to reach connection
public String switchType;
/**
 * Each of these arrays has two slots, indexes 0 and 1, and every entry starts as null.
 */
public String[] nimode = new String[2];            // Network Interface mode - user or network
public String[] spid_number = new String[2];    // Service Profile ID number
public String[] isdn_number = new String[2];    // ISDN phone numbers, if different from phoneNumber
public String[] subaddress = new String[2];     // ISDN subaddress

/** 
 * Logon key fields
 */
public String encoding;                      // authentication encoding
public String defaultCallType;               // default call type
public String protControl;                   // protocol control
public String escape;                        // escape character
public String carriage;                      // enter/return character
public String linefeed;                      // linefeed character/none
public String backspace;                     // backspace character
public String debugEnable;

/**
 * Type of script to perform upon connection
 */
public int script;               
/**
 * These are the allowed values for script.
 */
public final static int NOSCRIPT = 0;
public final static int RUNSCRIPT = 1;
public final static int TERMINALWINDOW = 2;

/**
 * ISDN login chat script
 */
public String expect[];
public String send[];

}
