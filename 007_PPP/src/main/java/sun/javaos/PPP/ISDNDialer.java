/*
 * Drives a serial-attached ISDN adapter for PPP. It dials with AT commands, optionally runs a
 * login script or an interactive terminal, then switches the line to PPP framing and feeds
 * received frames into PPP. Each statemachine() call performs one step for the current
 * state/substate pair and returns, so the caller must invoke it repeatedly. startConnection()
 * moves the idle machine into dialing. hangup() and linkTerminated() only set the shared abort
 * flag, which the state machine and the blocking read loops poll. One instance is cached in a
 * static field, and the receive buffer is shared by every serial read.
 */
package sun.javaos.PPP;

import java.net.URL;

import javaos.javax.system.jdi.NetworkDriver;

import sun.javaos.CondDebug;
import sun.javaos.Env;
import sun.javaos.I18NMessages;
import sun.javaos.SystemEvent;
import sun.javaos.Util;
import sun.javaos.net.ProtocolStack;

public class ISDNDialer implements PPPDialer {
    /**
     * Stays null when the kernel has no serial support or the port could not be opened; the
     * constructor stops early in either case.
     */
    ProtocolTTY ppptty;
    PPP ppp;
    PPPDebug pppdbg;

    /**
     * Set only by startConnection(); dialing, hangup, the login script and getCfgSvrUrl() all
     * dereference it, so they need a connection to have been started first.
     */
    ISDNConnectionParams connectionParams;
    /**
     * STATE_TTY while the line is driven by AT commands, script or terminal; STATE_PPP once PPP
     * framing has been started.
     */
    private int state;
    private final static int STATE_TTY = 0;
    private final static int STATE_PPP = 1;

    /**
     * Interpreted according to state: the TTY and PPP constants overlap (0 to 2), so substate is
     * meaningful only together with state. Its initial 0 is SUBSTATE_TTY_IDLE.
     */
    private int substate;
    private final static int SUBSTATE_TTY_IDLE = 0;
    private final static int SUBSTATE_TTY_INIT_DIAL = 1;
    private final static int SUBSTATE_TTY_CONNECTED = 2;
    private final static int SUBSTATE_TTY_TERMINAL = 3;
    private final static int SUBSTATE_TTY_START_PPP = 4;
    private final static int SUBSTATE_TTY_INIT_HANGUP = 5;
    private final static int SUBSTATE_TTY_DONE = 6;

    private final static int SUBSTATE_PPP_RUNNING = 0;
    private final static int SUBSTATE_PPP_CLOSING = 1;
    private final static int SUBSTATE_PPP_DEAD = 2;

// Static final variables to be used by ISDN Card 
// Initialization
    // default baudrate 57600
    private final static int DEFAULT_BAUDRATE = 57600;
    /**
     * Set by hangup() and linkTerminated() and polled by the state machine, getISDNResponse,
     * sendISDNCommand and runLoginScript; cleared before dialing and during hangupISDN.
     */
    private boolean abort;
    /**
     * True only if carrier detect was low before dialing, so that a later low carrier can be read
     * as a lost connection.
     */
    private boolean checkCD;
    /**
     * Set by pppStarted(); the next PPP step starts ProtocolStack.networkUp() once and clears it.
     */
    private boolean justStartedPPP;
    /**
     * 128 bytes, shared by terminal echo, idle draining and the one-byte reads of getISDNResponse,
     * whose line buffer is sized from it.
     */
    private byte[] ibuf;
    private DialerHI dialerHI;
    private Dialer dialer;
    
    /**
     * Assigned only at the end of a constructor that got through port setup, so a failed
     * construction is not cached.
     */
    private static ISDNDialer isdnDialer;

    // Does nothing on kernels built without serial support
    // (Dialer.isSerialKernel() == 0).
    private ISDNDialer(Dialer dialer, DialerHI dialerHI) {
        // Set before the kernel check so that even an instance that returns early reports the TTY
        // state.
        state = STATE_TTY;
	switch(Dialer.isSerialKernel()) {
	  case 0:			/* no such beast */
	    dprint("PPP: not built for PPP.");
	    return;
	  default: // instantiate
	    ibuf = new byte[128];
	
	    this.dialerHI = dialerHI;
	    this.dialer = dialer;
	    dialerHI.init(this);
	    setPPPtty();
	    if ( ppptty == null ) return;
	    ppptty.prologue();
	    // The constructor, and so the first getInstance() call, sleeps 5 seconds after the
	    // prologue.
	    block(5000);
	    isdnDialer = this;
	}
    }
    
    public static ISDNDialer getInstance(Dialer dialer, DialerHI dialerHI) {
	// Until a construction succeeds, every call builds a fresh instance; nothing here is
	// synchronized.
	if ( isdnDialer == null) return new ISDNDialer(dialer, dialerHI);
	else return isdnDialer;
    }
    //Respurce Strings in the PPPResource Locaclization Bundle. 
    private I18NMessages i18N =
	new I18NMessages("sun.javaos.PPP.PPPResource");
    /**
     * Looks up localized text in the PPPResource bundle.
     */
    String getMsg(String key) {
	return i18N.getLocalMessage(key);
    }

    /**
     * Any Throwable is logged and swallowed, so a failing step leaves state and substate as far as
     * they had got, and the same step can run again on the next call.
     */
    public void statemachine() {
try{
        switch (state) {
        case STATE_TTY:
            switch (substate) {
            case SUBSTATE_TTY_INIT_DIAL:
		dialer.enableDisconnect(true);
                dialerHI.updateProgress(1);
                // Opens the line at 57600 baud with 8 data bits and 1 stop bit before raising DTR
                // and RTS.
                ppptty.setCommDeviceParams(DEFAULT_BAUDRATE, 0, 8, 1);
                ppptty.assertDTR(true);
                ppptty.assertRTS(true);
                abort = false;
                checkCD = !ppptty.testCarrierDetect();
		
                // Blocks for up to 60 seconds per dial attempt. Success leads to CONNECTED; any
                // failure goes straight to hangup.
                if (dialCurrentConnection()) {
                    substate = SUBSTATE_TTY_CONNECTED;
                } else {
                    substate = SUBSTATE_TTY_INIT_HANGUP;
                }
                return;

            case SUBSTATE_TTY_CONNECTED:
                dialerHI.updateProgress(3);

                // If carrier is still low after CONNECT, the adapter is not driving CD, so
                // monitoring is turned off; otherwise the later checks would treat the line as
                // lost at once.
                if (checkCD && !ppptty.testCarrierDetect()) {
                    checkCD = false;
                }

                // 0 starts PPP directly, 1 runs the expect/send script, 2 opens the terminal
                // window. Any other value leaves the substate unchanged, so this step repeats on
                // every call.
                if (connectionParams.script == 0) {
                    substate = SUBSTATE_TTY_START_PPP;
                } else if (connectionParams.script == 1) {
                    if (runLoginScript() == true) {
                        substate = SUBSTATE_TTY_START_PPP;
                    } else {
                        substate = SUBSTATE_TTY_INIT_HANGUP;
                    }
                } else if (connectionParams.script == 2) {
                    substate = SUBSTATE_TTY_TERMINAL;
                    dialerHI.startTerminalWindow();
                }
                return;

            case SUBSTATE_TTY_TERMINAL:
                // The terminal ends on abort or carrier loss here, or through terminalWindowDone()
                // when the user finishes.
                if (abort || (checkCD && !ppptty.testCarrierDetect())) {
                    dialerHI.stopTerminalWindow();
                    substate = SUBSTATE_TTY_INIT_HANGUP;
                    return;
                }

                {
                    // Polls for up to 100 ms. A frame that is a single LF is dropped and a single
                    // CR becomes a newline, so a CR and LF read as two frames show as one line
                    // break.
                    int n = ppptty.getNextFrame(ibuf, 0, ibuf.length, 100);
                    if (n > 0) {
                        if ( (n == 1) && (ibuf[0] == '\n'))
                            return;
                        if ( (n == 1) && (ibuf[0] == '\r')) {
                            dialerHI.addTextTerminalWindow("\n");
                        } else {
                            // The deprecated hibyte constructor with hibyte 0 maps each byte to
                            // the char with the same low 8 bits.
                            String s = new String(ibuf, 0, 0, n);
                            dprint(s);
                            dialerHI.addTextTerminalWindow(s);
                        }
                    }
                }
                return;            

            case SUBSTATE_TTY_START_PPP:
                dialerHI.updateProgress(4);
                // Framing is switched on before PPP starts, and the state moves to PPP so the next
                // call reads frames into PPP.
                ppptty.startPPPFraming();
                ppp.startPPP(connectionParams);
                state = STATE_PPP;
                substate = SUBSTATE_PPP_RUNNING;
                return;

            case SUBSTATE_TTY_INIT_HANGUP:
		dialerHI.report(getMsg("ppp.hangup"));
                hangupISDN();
                substate = SUBSTATE_TTY_DONE;
                return;

            // Drops DTR and RTS one call after hangupISDN, then returns to IDLE. IDLE is the only
            // substate from which startConnection() and noConnect() are accepted.
            case SUBSTATE_TTY_DONE:
                ppptty.assertDTR(false);
                ppptty.assertRTS(false);
                substate = SUBSTATE_TTY_IDLE;

                dialerHI.updateProgress(0);
		
		dialer.enableConnect(true);
                return;

            default:
                {
                    // Reached in IDLE: drains the line for up to 3 seconds and logs anything other
                    // than a lone CR or LF.
                    int n = ppptty.getNextFrame(ibuf, 0, ibuf.length, 3000);
                    if (n > 0) {
                        if ( (n == 1) && (ibuf[0] == '\n'))
                            return;
                        if ( (n == 1) && (ibuf[0] == '\r'))
                            return;
                        dprint(new String(ibuf, 0, 0, n));
                    }
                }
                return;
            }

        // Every branch of the TTY switch returns, so control never falls through into this case.
        case STATE_PPP:
            // A user abort while RUNNING asks PPP to stop and keeps reading frames.
            // linkTerminated() then sets DEAD and abort again, and that second pass stops framing
            // and hands over to the TTY hangup path.
            if (abort == true) {
                abort = false;

                if (substate == SUBSTATE_PPP_RUNNING) {
                    dialerHI.report(getMsg("ppp.stopping"));
                    ppp.stopPPP(false);
                } else if (substate == SUBSTATE_PPP_DEAD) {
                    ppptty.stopPPPFraming();
                    state = STATE_TTY;
                    substate = SUBSTATE_TTY_INIT_HANGUP;
                    return;
                }
            } else if (checkCD && !ppptty.testCarrierDetect()) {
                checkCD = false;
                dialerHI.report(getMsg("ppp.lost"));
                ppp.stopPPP(true);
            }

            {
                int n;
                // Takes a 1536-byte packet from the pool. If none is available, the frame is still
                // read into ibuf and discarded so the line keeps draining.
                PPPpacket buf = PPPpacket.get(0, 1536);
                if (buf == null) {
                    dprint("dropped PPP packet");
                    ppptty.getNextFrame(ibuf, 0, ibuf.length, 1000);
                    return;
                }

                n = ppptty.getNextFrame(buf.buf, 0, 1536, 1000);
                if (n > 0) {
                    buf.setDataLength(n);
                    if ( ppp != null) ppp.pppinput(buf);
                    else CondDebug.println(2039, 1,
			"ISDNDialer: ppp not registered!");
                }
                // The packet goes back to the pool after every read, including reads that returned
                // nothing.
                buf.recycle();

                if (justStartedPPP == true) {
                    justStartedPPP = false;
                    // networkUp() runs on its own thread, so this step returns without waiting for
                    // it.
                    new Thread( new Runnable() {
                        public void run() {
                            try {
                                ProtocolStack.networkUp();
                            } catch(Exception e) {
                                dprint(e+" while bringing network up");
                            }
                       }

                    }).start();
                }
            }
            return;

        default:
            CondDebug.println(2039, 1,
			    "ISDNDialer: in unknown state - "+state);
        }
     } catch (Throwable t) {
	try {
	CondDebug.println(2039, 1,
			"Caught "+t+" but I wont die.");
	t.printStackTrace();
	} catch (Throwable tt) {
	}
     }	
    }

    /**
     * Kernel kinds 1 and 2 open the port named by the javaos.ppp property. Another non-zero kind
     * skips the port but still builds PPP with a null tty. An open failure returns before PPP is
     * created, leaving ppp null.
     */
    private void setPPPtty() {
	switch(Dialer.isSerialKernel()) {
	  case 1:		/* fall through */
	  case 2:
	    String ppt_name = Env.getProperty("javaos.ppp");
	    dprint("Initializing with port name "+ppt_name);
	    try {
		ppptty = new PPPtty(ppt_name);
	    } catch (Exception e) {
		dialer.enableConnect(true);
		CondDebug.println(2039, 2,
				    e+" while creating ppptty");
		e.printStackTrace();
		return;
	    }

	    /* deassert DTR and RTS */
	    ppptty.assertDTR(false);
	    ppptty.assertRTS(false);

	    break;
	  default:
	}
        
        // Publishes the PPP instance under /dev/net; startConnection() binds it again.
        ppp = new PPP(ppptty, this);
        
        Env.bind("/dev/net", ppp);  
    }

    /**
     * Logs n bytes in hex, 16 per line. With n of 0 the loop never runs and only the header line
     * and the null line text are printed.
     */
    private void dumpBytes(String msg, byte[] bb, int n) {
        dprint("ISDNDialer: "+msg+" len "+n);

        String s = null;
        for (int i = 0; i < n; i++) { 
	    if (i % 16 == 0) {
		if (s != null) dprint(s);
		s = "        : ";
	    }
	    s = s + Util.hex(bb[i] & 0xff);
	    s = s + " ";
        }

        dprint(s);
    }

    /**
     * An interrupted sleep is logged and otherwise ignored.
     */
    private void block(long ms) {
        try {
            Thread.sleep(ms);
        } catch(Exception e) {
            dprint("block, "+e);
        }
    }

    /**
     * Returns null for every key.
     */
    public String getPassword(String key) {
        return null;
    }

    /**
     * Only flags the request; the actual hangup happens in later state machine steps. In the PPP
     * state it counts only while RUNNING.
     */
    public void hangup() {
        dprint("hangup");
        switch (state) {
        case STATE_TTY:
            abort = true;
            break;

        case STATE_PPP:
            if (substate == SUBSTATE_PPP_RUNNING) {
		abort = true;
            }
            break;

        default:
            CondDebug.println(2039, 1,
			    "Unknown State. Cannot hangup...");
	}
    }
    
    /**
     * Ignored outside the PPP state. It posts system event 11 for the driver bound at /dev/net on
     * a separate thread, then arms the one-time networkUp() call.
     */
    public void pppStarted()
    {
	if (state == STATE_PPP) {
	    dialerHI.updateProgress(5);
	
	    justStartedPPP = true;
	
	    CondDebug.println(2039, 1,
		    "ISDNDialer: sending TCP UP event!");
	    new Thread( new Runnable() {
		public void run() {
		    try {
			SystemEvent.sendEvent(
				11, 
				(NetworkDriver)
				Env.resolve("/dev/net"));
		    } catch(Exception e) {
			CondDebug.println(2039, 2,
			    "ISDNDialer: "+e+" while bringing network up");
		    }
		}
	    }).start();
	    dprint("ISDNDialer: DONE sending TCP UP!");
	}
    }
    
    /**
     * Does not check the current state: it marks PPP dead and sets abort, so the next PPP step
     * stops framing and hangs up.
     */
    public void linkTerminated() {
	dprint("linkTerminated()");
	substate = SUBSTATE_PPP_DEAD;
	abort = true;
    }
    
    /**
     * Dereferences connectionParams, so it needs a connection to have been started.
     */
    public URL getCfgSvrUrl() {
	if (connectionParams.CfgSvrUrl != null)
	    dprint("Configuration Service: " + connectionParams.CfgSvrUrl);
	else
	    dprint("No configuration service was specified.");
	return connectionParams.CfgSvrUrl;
    }
    
// Writing specific ISDN APIs for ISDN 

    public boolean startConnection(PPPOptions options)
        {
	// Connect is disabled at once and re-enabled if the request is refused (not idle). The options
	// object must be an ISDNConnectionParams, or the cast throws after the port has been marked
	// initialized.
	dialer.enableConnect(false);
        if ((state == STATE_TTY) && (substate == SUBSTATE_TTY_IDLE)) {
            dialer.setPortInitialized(true, null);

            connectionParams = (ISDNConnectionParams) options;
            Env.bind("/dev/net", ppp);	// the link being started is the network now

            substate = SUBSTATE_TTY_INIT_DIAL;
	    dialer.enableNoconnect(false);
            dialer.wakeUpStateMachine();
	    dialer.wakeUpStack();
            return true;
        } else {
	    dialer.enableConnect(true);
	    return false;
        }
    }
    
    /**
     * The flag only chooses which reset command string is sent; the reply is ignored.
     */
    public void resetISDNProfile(boolean factory) {
        if (factory) {
            sendISDNCommand("AT>F");
        } else {
            sendISDNCommand("AT&F");
        }        
    }

    /**
     * Every reply is ignored, so a command that fails or times out (up to 4 s each) does not stop
     * the rest. The card queries run only when debug is set, and a default profile gets one extra
     * command with the same id.
     */
    public void saveISDNProfile(ISDNConnectionParams params, int profile_id,boolean is_default) {
        // check for basic connectivity with ISDN card
	ppptty.assertDTR(true);
	ppptty.assertRTS(true);
	if (debug){
		dprint("ISDN Dialer : Testing Card Communication");
		sendISDNCommand("ATI4");
		sendISDNCommand("ATI8");
		sendISDNCommand("ATI9");
	}
	// Configure the ISDN card bases on the parameters 
	sendISDNCommand("AT!C1="+params.switchType);
	sendISDNCommand("AT!L"+params.encoding);
	sendISDNCommand("AT!N1="+params.isdn_number[0]);
	sendISDNCommand("AT!N2="+params.isdn_number[1]);
	sendISDNCommand("AT!N3="+params.subaddress[0]);
	sendISDNCommand("AT!N4="+params.subaddress[1]);
	sendISDNCommand("AT!N4="+params.subaddress[1]);
	sendISDNCommand("AT!O"+params.defaultCallType);
	sendISDNCommand("AT!C6="+params.spid_number[0]);
	sendISDNCommand("AT!C7="+params.spid_number[1]);
	sendISDNCommand("AT!C4="+params.nimode[0]);
	sendISDNCommand("AT!C5="+params.nimode[1]);
	// A null field would otherwise be concatenated as the text "null"; instead an empty value is
	// sent.
	if (params.protControl == null) sendISDNCommand("AT%A2=");
	else sendISDNCommand("AT%A2="+params.protControl);
	
	// Now configure some more settings
	sendISDNCommand("ATS2="+params.escape);
	sendISDNCommand("ATS3="+params.carriage);
	sendISDNCommand("ATS4="+params.linefeed);
	sendISDNCommand("ATS5="+params.backspace);
	sendISDNCommand("AT&W"+profile_id);
	sendISDNCommand("AT!X22=0");
	sendISDNCommand("AT$CP=0");
	sendISDNCommand("AT!C6="+params.spid_number[0]);
	sendISDNCommand("AT!C7="+params.spid_number[1]);
	sendISDNCommand("AT&W"+profile_id);
	if (is_default) sendISDNCommand("AT&Y"+profile_id);
	sendISDNCommand("ATZ"+profile_id);
    }
    
    /**
     * Requires dialerHI to be a DialerFrame. The message box shows itself from its own
     * constructor.
     */
    private void statusDialog(String dialog_text){
	ISDNMsgBox isp = new ISDNMsgBox((DialerFrame)dialerHI, 
						true, dialog_text);
    }

    public boolean noConnect() {
	
	/* Port may not have been initialized on construct if another
	 * dialer A was active. Must initialize it here in case
	 * dialer A is stopped and B starts through the CONNECT button
	 */
	 
	if (ppptty != null) dialer.setPortInitialized(true, null);

	// Only an idle TTY machine hands over to ProtocolStack.noConnect().
	if ((state == STATE_TTY) && (substate == SUBSTATE_TTY_IDLE)) {
	    ProtocolStack.noConnect();
	    return true;
	} else { 
	    return false;
	}
    }
    
    public void terminalWindowSend(String input_line) {
        dprint("terminalWindowSend: "+input_line);
        // Each line typed in the terminal is sent followed by CR.
        ppptty.output(input_line + "\r");
    }

    /**
     * Ignored unless the terminal is active: 1 continues to PPP, and any other value hangs up.
     */
    public void terminalWindowDone(int isOK) {
        if ((state == STATE_TTY) && (substate == SUBSTATE_TTY_TERMINAL)) {
            if (isOK == 1) {
                substate = SUBSTATE_TTY_START_PPP;
            } else {
                substate = SUBSTATE_TTY_INIT_HANGUP;
            }

            dialerHI.stopTerminalWindow();
        }
    }
    /**
     * Collects one response line, reading byte by byte until LF, a full buffer, the deadline or
     * abort. Returns it with its line ending, or null if nothing arrived or abort was set.
     */
    private String getISDNResponse(int maxwait) {
        int i = 0;
        byte rbuf[] = new byte[ibuf.length];
        long t = System.currentTimeMillis() + maxwait;
        long remaining;

        while ((remaining = t - System.currentTimeMillis()) > 0 && !abort) {
	    // read one byte, waiting at most 200 ms at a time
            int got = ppptty.getNextFrame(ibuf, 0, 1,
			(int) (remaining > 200 ? 200 : remaining));
            // The wait is sliced to at most 200 ms, so abort is noticed within about that time.
            if (got == 1) {
                byte b = ibuf[0];
                if (i < rbuf.length) {
                    // A Java byte never exceeds 127, so every byte passes the test; the mask
                    // clears the top bit, e.g. 0xC1 is stored as 0x41.
                    if (b < 0x80) rbuf[i++] = (byte) (b & 0x7f);
                }
                if (b == '\n') {
                    break;
                }
            }

            if (i >= rbuf.length) {
                break;
            }
        }

        // An abort discards any partial line and yields null.
        if ((i > 0) && (abort == false)) {
            String s = new String(rbuf, 0, 0, i);
	    if (debug) {
		int len = s.length();
		for( i = 0; i < len; i++) {
		    char c = s.charAt(i);
		    if ((c >= 32) && (c < 127)) dprint(
			new Character(c).toString());
		    else dprint("<0x"+Integer.toHexString(c)+">");
		}
		dprint("|");
	    }
            return s;
        }
        
        return null;
    }
    /**
     * Sends the command with CR and gathers response lines for up to 4 s until one contains OK or
     * ERROR. It returns all gathered lines, e.g. "X\r\n" then "OK\r\n" gives "X\r\nOK\r\n", or
     * null on timeout or abort.
     */
    protected String sendISDNCommand(String isdnCommand) {
	// Just do the right a quick check just confirm connectivity to ISDN Card is Up 
        ppptty.assertDTR(true);
	ppptty.assertRTS(true);
	if ( debug)
	    CondDebug.println(2039, 2,"ISDN Dialer : sending command :"+isdnCommand+":");
        StringBuffer error = new StringBuffer();
        
	ppptty.output(isdnCommand + "\r");
	
        
	long endTime = System.currentTimeMillis() + 4000;
        long maxwait;

        while ((maxwait = endTime - System.currentTimeMillis()) > 0) {

            String resp = getISDNResponse((int)maxwait);

            // Abort wins even over a line that already held OK.
            if (abort) return null;

            if (resp !=null) {
                if (resp.indexOf("OK") >= 0) {
                    error.append(resp);
                    return error.toString();
                } else if (resp.indexOf("ERROR") >= 0) {
                    CondDebug.println(2039, 2,"ISDN Command "+isdnCommand+" failed");
                    error.append(resp);
                    return error.toString();
                }
		error.append(resp);
            }
        }

        return null;
    }
    
    protected String getCurrentISDNProfile() {
        return sendISDNCommand("AT>VC");
    }
    
    protected String getISDNProfile(int profileID) {
        // Only profile ids 0 to 2 are queried; any other id returns null without touching the
        // line.
        if (profileID >= 0 && profileID <= 2) return sendISDNCommand("AT>VP"+profileID);
        else return null;
    }

    // Dials the current connection, retrying up to numOfRetry times.
    private boolean dialCurrentConnection() {
	dprint("dialCurrentConnection");
        int nretry = 0;

	// Only BUSY leads to another attempt; every other outcome returns. A numOfRetry of 0 or less
	// skips dialing and reports too many retries.
	for (nretry = 0; nretry < connectionParams.numOfRetry; nretry++) {     

	    dialerHI.updateProgress(2);
	    
	    dialerHI.report(getMsg("ppp.isdn.dial")+": "+connectionParams.phoneNumber);
	    String dc = "ATD"+connectionParams.phoneNumber;
		
	    dprint("ISDN Dialer with dialing command "+dc);
	    
	    ppptty.output("ATD" + connectionParams.phoneNumber + "\r");

	    long endTime = System.currentTimeMillis() + 60000;
	    long maxwait;
	
	    while ( (maxwait = endTime - System.currentTimeMillis()) > 0) {
		String resp = getISDNResponse((int)maxwait);

		if (resp != null) {
		    dprint("ISDN Dialer response: "+resp);
		    // ERROR is tested first and CONNECT last, so a line containing both counts as an
		    // error.
		    if (resp.indexOf("ERROR") >= 0) {
			dialerHI.errorDialog(getMsg("ppp.invalid.number"));
			return false;
		    } else if (resp.indexOf("BUSY") >= 0) {
			dialerHI.report(getMsg("ppp.busy"));
			// The deadline has not passed here, so the next attempt dials at once with no pause.
			break;
		    } else if (resp.indexOf("NO DIALTONE") >= 0) {
			dialerHI.errorDialog(getMsg("ppp.notone"));
			return false;
		    } else if (resp.indexOf("NO ANSWER") >= 0) {
			dialerHI.report(getMsg("ppp.noanswer"));
			return false;
		    } else if (resp.indexOf("CONNECT") >= 0) {
                        dialerHI.report(getMsg("ppp.isdn.connected"));
			return true;
		    }
		}
	    }
	
	    // Reached with time left only after BUSY; a full 60 s without a known reply ends dialing.
	    if (maxwait <= 0) {
		dialerHI.errorDialog(getMsg("ppp.isdn.afterdial"));
		return false;
	    }
	}

	dialerHI.report(getMsg("ppp.many.retries"));

	return false;
    }
    /**
     * Sleeps 1 s, spins 2 s clearing any abort, sleeps 1 s, sends the escape character three
     * times, sleeps 1 s, then waits up to 5 s for OK before falling back to toggling DTR.
     */
    private void hangupISDN() {
	dprint("hangupISDN");
	dialer.enableDisconnect(false);
	dialer.enableDisconnect(false);
        dialerHI.report(getMsg("ppp.hangup"));

        abort = false;

	block(1000);

	long endTime = System.currentTimeMillis() + 2000;
        long maxwait;

        while ((maxwait = endTime - System.currentTimeMillis()) > 0) {
            if (abort) {
                abort = false;
            }
        }

        block(1000);

        // The escape setting is the S-register's character code, e.g. 43 for '+', or the character.
        String escMsg = connectionParams.escape.matches("[0-9]+")
            ? String.valueOf((char) Integer.parseInt(connectionParams.escape)) : connectionParams.escape;

        // A non-numeric setting such as "+" is used as it is, giving "+++\r". A digit string too
        // large for an int makes parseInt throw.
        String s = escMsg + escMsg + escMsg+ "\r";
	
		
        ppptty.output(s);

        block(1000);

	endTime = System.currentTimeMillis() + 5000;
        while ((maxwait = endTime - System.currentTimeMillis()) > 0) {

            // Cleared so that getISDNResponse, which stops on abort, keeps reading.
            if (abort) {
                abort = false;
            }

            String resp = getISDNResponse((int)maxwait);

            if ((resp != null) && (resp.indexOf("OK") >= 0)) {
                break;
	    }
        }

        if (maxwait <= 0) {
            dprint("Hangup failed. Forcing DTR toggle...");
            toggleDTR();
            dialerHI.report(getMsg("ppp.to.hangup"));
        }
	
    }

    /**
     * Drops DTR then RTS and raises them again, 500 ms apart, about 2 s in all.
     */
    public void toggleDTR() {
	  ppptty.assertDTR(false);
          block(500);
          ppptty.assertRTS(false);
          block(500);
          ppptty.assertDTR(true);
          block(500);
          ppptty.assertDTR(true);
          block(500);
          ppptty.assertRTS(true);
    }

    /**
     * Pairs expect[i] with send[i], so send must be at least as long as expect. $USER and
     * $PASSWORD are replaced once each. An empty expect followed by an empty send ends the script
     * successfully.
     */
    private boolean runLoginScript() {
        dialerHI.report(getMsg("ppp.run.script"));

	if ((connectionParams.expect == null) ||
            (connectionParams.send == null)) {
   	    dprint("runLoginScript, HEY! Either the expect or send array was null!");
	    return false;
	}

	block(1000);
        ppptty.output("\r"); // Get things moving (Send a no-string)
	// Only the first expect retries: each timeout sends a CR and waits again, 5 times, so up to 30
	// s before failing.
	int trysremaining = 5;

        int i = 0;
        while (i < connectionParams.expect.length) {
	    boolean expect_is_null = false;

	    // An empty expect sends its send string without waiting.
	    if (connectionParams.expect[i] != null &&
		connectionParams.expect[i].length() != 0){
		expect_is_null = false;
		dprint("runLoginScript, expecting |"+ connectionParams.expect[i] +"|");

		long endTime = System.currentTimeMillis() + 5000;
		long maxwait;
		while ((maxwait = endTime - System.currentTimeMillis()) > 0) {
		    if (abort) return false;
	
		    String resp = getISDNResponse((int)maxwait);

		    if (resp != null) {
			if (resp.indexOf(connectionParams.expect[i]) >= 0) break;
		    }
		}

		if ( maxwait <= 0) {
		    dprint("runLoginScript, timed out waiting for string");
		    if(i == 0){
			if( trysremaining-- > 0 ){
			    ppptty.output("\r"); // Send a CR
			    continue;
			}
		    }
		    return false;
		}
	    }
	    else{
		expect_is_null=true;
	    }
	    if (connectionParams.send[i] != null &&
		connectionParams.send[i].length() != 0){
		String send_string = connectionParams.send[i];
		BigStringCompareations:{
		// Replaces the first $USER (5 chars); e.g. "login $USER" with papID "u1" becomes "login
		// u1".
		int find_string = send_string.indexOf("$USER");
		    if(find_string >= 0){
			send_string=send_string.substring(0,find_string)+
                                connectionParams.papID +
			        send_string.substring(find_string+5);
		    }
		}

		{
		int find_string = send_string.indexOf("$PASSWORD");
		    if(find_string >= 0){
			send_string = send_string.substring(0,find_string) +
                                connectionParams.papPassword +
				send_string.substring(find_string+9);
		    }
		    // The send string is logged only when it held no $PASSWORD, so the substituted
		    // password stays out of the debug log.
		    if(find_string < 0){
			dprint("runLoginScript, sending |"+ send_string + "|");
		    }
		}

		ppptty.output(send_string + "\r");
	
	    }
	    else{
		// A send string is empty here: after an empty expect the script ends; after a matched
		// expect a bare CR is sent.
		if(expect_is_null == true) {
		// if this is the end of the send the last expect hast sez that we have it we are finished
		    return true;
		}
		ppptty.output("\r"); // Send a CR
	    }
	    ++i;
	}
        return true;
    }

    /**
     * Enables the card queries in saveISDNProfile, the command log and the per-character response
     * dump.
     */
    static boolean debug = false;

    static void dprint(String s) {
        CondDebug.println(2039, 3,"ISDNDialer: "+s);
    }
}
