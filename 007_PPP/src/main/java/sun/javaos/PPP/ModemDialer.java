package sun.javaos.PPP;

import java.net.URL;

import javaos.javax.system.jdi.NetworkDriver;
import javaos.javax.system.jdi.Packet;

import sun.javaos.CondDebug;
import sun.javaos.Env;
import sun.javaos.I18NMessages;
import sun.javaos.SystemEvent;
import sun.javaos.Util;
import sun.javaos.net.ProtocolStack;

/**
 * Drives a serial modem through init, dial, optional login script or terminal, and then hands the
 * line to PPP. Each statemachine() call does one step, and a new state takes effect on the next
 * call. hangup(), linkTerminated(), startConnection() and terminalWindowDone() also write these
 * fields between passes.
 */
public class ModemDialer implements PPPDialer {

    // ModemDialer state machine.
    //
    // State is either TTY, or running PPP.
    //
    // In TTY state, substate can be:
    //
    //  Idle            -- waiting for a Connect command at login time
    //  InitDial        -- send init + dial strings
    //  Connected       -- line is up, run the login script or terminal as configured
    //  Terminal        -- user logs in through the terminal window
    //  StartingPPP     -- start PPP framing and the PPP protocol
    //  Hangup          -- entered on abort or failure, hangs up the modem
    //  Done            -- drops DTR/RTS and returns to Idle
    //
    // In PPP state, substate can be:
    //
    //  Running
    //  Closing
    //  Dead            -- link terminated, the next pass goes to Hangup
    //
    // Loss of CD while running calls ppp.stopPPP().

    ProtocolTTY ppptty;		// PPP TTY interface to port/modem
    PPP ppp;			// PPP protocol instance
    PPPDebug pppdbg;		// Modem debug interface
    PPPConnectionParams connectionParams;
    private int state;
    private final static int STATE_TTY = 0;
    private final static int STATE_PPP = 1;
    /**
     * Substate values overlap between the two states (0 is Idle under TTY and Running under PPP),
     * so substate means nothing without state.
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
    /**
     * Set by hangup() and linkTerminated(), and polled by the dial, script and response loops.
     * Cleared when a dial starts and throughout hangupModem().
     */
    private boolean abort;
    /**
     * Carrier is watched only if CD was low before dialing and high once connected, so a line
     * whose CD never changes is never dropped for it.
     */
    private boolean checkCD;
    /**
     * Set by pppStarted(). The next PPP pass clears it and runs networkUp() once.
     */
    private boolean justStartedPPP;
    /**
     * 128 bytes. This also caps the length of one modem response line.
     */
    private byte[] ibuf;		// buffer for all input except PPP frames.

    private DialerHI dialerHI;
    private Dialer dialer;
    private String connectmsg;

    public ModemDialer(Dialer dialer, DialerHI dialerHI )
    {
        state = STATE_TTY;

        // With a result of 0 every field but state stays unset and no port is opened.
        switch( Dialer.isSerialKernel() ) {
            case 0:			// if ppp not built, just return.
                sun.javaos.CondDebug.println(2039, 2, "PPP: not built for PPP." );
                return;

            default:
                break;
        };

        ibuf = new byte[128];
        this.dialerHI = dialerHI;
        // dialer must be set before setPPPtty(), whose failure path calls dialer.enableConnect().
        this.dialer  = dialer;
        dialerHI.init( this );
        setPPPtty();
    }

    private I18NMessages i18N = new I18NMessages("sun.javaos.PPP.PPPResource");
    String getMsg( String key ) {
        return i18N.getLocalMessage(key);
    }

    /**
     * Runs one step. Any Throwable is logged and swallowed so the caller can keep calling.
     */
    public void statemachine()
    {
        try {
            getstate:
            switch( state ) {

                default:
                    sun.javaos.CondDebug.println(2039, 1, "Dialer: in unknown state - " + state );
                    break;

                case STATE_TTY:
                    getsubstate:
                    switch( substate ) {
                        // Idle and any unlisted substate. The 3 s read timeout paces this loop.
                        default:
                            // When idle, keep draining ppptty, so don't get input overrun
                            {
                                int len;
                                if( (len = ppptty.getNextFrame(ibuf, 0, ibuf.length, 3000)) > 0 ) {
                                    // Skip lone 0x0d's and 0x0a's to reduce trace
                                    if( (len == 1) && ((ibuf[0] == 0x0d) || (ibuf[0] == 0x0a)) ) {
                                        break;
                                    }
                                    // The hibyte-0 String constructor maps each byte to the char
                                    // of the same value with no charset decoding.
                                    dprint( new String( ibuf, 0, 0, len ));
                                }
                                break getsubstate;
                            }

                        case SUBSTATE_TTY_INIT_DIAL:
                            dialer.enableDisconnect(true);
                            dialerHI.updateProgress( 1 );
                            ppptty.setCommDeviceParams( connectionParams.baudRate, 0, 8, 1 );
                            ppptty.assertDTR( true );
                            ppptty.assertRTS( true );	// enable flow control

                            // Kick off dialing
                            abort = false;
                            checkCD = !ppptty.testCarrierDetect();

                            // A direct connection has no modem to dial, and Hangup skips
                            // hangupModem() for it too.
                            if( connectionParams.directConnect ) {
                                substate = SUBSTATE_TTY_CONNECTED;
                            } else {
                                if( dialCurrentConnection() ) {
                                    substate = SUBSTATE_TTY_CONNECTED;
                                } else {
                                    substate = SUBSTATE_TTY_INIT_HANGUP;
                                }
                            }
                            break;

                        case SUBSTATE_TTY_CONNECTED:
                            dialerHI.updateProgress(3);

                            // Disable drops due to bad CD if no carrier is present.
                            if( checkCD )
                                if( !ppptty.testCarrierDetect() ) {
                                    checkCD = false;
                                }

                            // Based on the type of connection, start PPP, run the
                            // login script or open the terminal window
                            if( connectionParams.script == 0 ) {
                                substate = SUBSTATE_TTY_START_PPP;
                            } else {
                                if( connectionParams.script == 1 ) {
                                    if( runLoginScript() ) {
                                        substate = SUBSTATE_TTY_START_PPP;
                                    } else {
                                        substate = SUBSTATE_TTY_INIT_HANGUP;
                                    }
                                } else if( connectionParams.script == 2 ) {
                                    // Substate changes before the window opens because
                                    // terminalWindowDone() acts only in Terminal.
                                    substate = SUBSTATE_TTY_TERMINAL;
                                    dialerHI.startTerminalWindow();
                                }
                            }
                            break;

                        case SUBSTATE_TTY_TERMINAL:
                            if( abort || (checkCD && !ppptty.testCarrierDetect()) ) {
                                // Terminal was cancelled or link failed, bring link down
                                dialerHI.stopTerminalWindow();
                                substate = SUBSTATE_TTY_INIT_HANGUP;
                                break getsubstate;
                            } else {
                                // The short 100 ms read keeps abort and carrier loss noticed
                                // quickly.
                                int len = ppptty.getNextFrame( ibuf, 0, ibuf.length, 100 );
                                if( len > 0 ) {
                                    // Do some cooking of the input to minimize size in
                                    //	terminal window.  There are a lot of line feed characters
                                    //	in a script.
                                    if( (len == 1) && (ibuf[0] == 0x0a) ) {
                                        break;
                                    }
                                    if(( len == 1) && (ibuf[0] == 0x0d) ) {
                                        dialerHI.addTextTerminalWindow( "\n" );
                                    } else {
                                        String newInput = new String( ibuf, 0, 0, len );
                                        dprint( newInput );
                                        dialerHI.addTextTerminalWindow( newInput );
                                    }
                                }
                                break getsubstate;
                            }

                        case SUBSTATE_TTY_START_PPP:
                            // Log in completed (or script succeeded), fire up PPP
                            dialerHI.updateProgress( 4 );
                            // connectmsg is the CONNECT line from the most recent successful dial.
                            // A direct connection never sets it.
                            dialerHI.report( connectmsg );
                            ppptty.startPPPFraming();
                            ppp.startPPP( connectionParams );

                            // The next pass reads PPP frames.
                            state = STATE_PPP;
                            substate = SUBSTATE_PPP_RUNNING;
                            break getsubstate;

                        case SUBSTATE_TTY_INIT_HANGUP:
                            // User cancelled, lost CD, or problem dialing/logging in
                            dialerHI.report( getMsg("ppp.hangup") );
                            if( !connectionParams.directConnect ) {
                                hangupModem();
                            }
                            // close down the port on the next pass
                            substate = SUBSTATE_TTY_DONE;
                            break getsubstate;

                        // Connect is re-enabled only after DTR/RTS drop and substate returns to
                        // Idle, so startConnection() accepts the next request.
                        case SUBSTATE_TTY_DONE:
                            dialerHI.updateProgress(0);
                            ppptty.assertDTR( false );	// brings the modem down
                            ppptty.assertRTS( false );
                            substate = SUBSTATE_TTY_IDLE;
                            dialer.enableConnect(true);
                            break getstate;
                    }
                    break getstate;

                case STATE_PPP:
                    // First check if we are aborting or if CD was lost.
                    if( abort ) {
                        abort = false;
                        if( substate == SUBSTATE_PPP_RUNNING ) {
                            dialerHI.report( getMsg("ppp.stopping") );
                            ppp.stopPPP(false);
                        } else if( substate == SUBSTATE_PPP_DEAD ) {
                            ppptty.stopPPPFraming();
                            state = STATE_TTY;
                            substate = SUBSTATE_TTY_INIT_HANGUP;
                            // Skips the frame read on this pass.
                            break getstate;
                        }
                    } else if( checkCD && !ppptty.testCarrierDetect() ) {
                        checkCD = false;
                        dialerHI.report( getMsg("ppp.lost") );
                        ppp.stopPPP(true);
                    }

                    // Now get a PPPpacket with the buffer in it

                    PPPpacket p = PPPpacket.get( 0, 1536 );
                    // The frame drained into ibuf here is discarded.
                    if( p == null ) {
                        dprint( "Dialer: dropped PPP packet" );
                        // Drain input anyway so the port does not overrun
                        ppptty.getNextFrame( ibuf, 0, ibuf.length, 1000 );
                        break getstate;
                    } else {
                        // The 1 s timeout also paces the PPP loop. p is recycled whether or not
                        // data arrived.
                        int len = ppptty.getNextFrame( p.buf, 0, 1536, 1000 );
                        if( len > 0 ) {
                            ((Packet) p).setDataLength( len );
                            if( ppp != null )
                                ppp.pppinput(p);
                            else
                                sun.javaos.CondDebug.println(2039, 1, "Dialer: ppp not registered!" );
                        }
                        p.recycle();
                    }
                    // networkUp() runs on its own thread so this loop keeps reading frames
                    // meanwhile. The flag is cleared first, so it runs once per start.
                    if( justStartedPPP ) {
                        justStartedPPP = false;
                        (new Thread(new Runnable() {
                            public void run() {
                                try {
                                    ProtocolStack.networkUp();
                                } catch( Exception e ) {
                                    dprint( e + " while bringing network up" );
                                }
                            }
                        })).start();
                    }
                    break getstate;
            }
        } catch( Throwable armageddon ) {
            // Even a failure while logging is kept from escaping.
            try {
                sun.javaos.CondDebug.println(2039, 1, "Caught " + armageddon + " but I wont die." );
                armageddon.printStackTrace();
            } catch( Throwable thisIsReallyBad ) {
            }
        }
    }

    /**
     * Kinds 1 and 2 open the port named by the javaos.ppp property. If opening fails, ppptty stays
     * null and startConnection()/noConnect() report the port error.
     */
    private void setPPPtty()
    {

        switch( Dialer.isSerialKernel() ) {
            case 1:			// OK, this one's built right.
            case 2:			// Built right, but if starts not "connected" o well.
                String cfgPort = Env.getProperty( "javaos.ppp");
                dprint( "Initializing with port name " + cfgPort );
                try {
                    ppptty = new PPPtty(cfgPort);
                } catch( Exception e ) {
                    dialer.enableConnect(true);
                    sun.javaos.CondDebug.println(2039, 2, e + " while creating ppptty" );
                    return;
                }
                ppptty.assertDTR( false );		// init to closed and quiesced.
                ppptty.assertRTS( false );
        };
        ppp = new PPP( ppptty, this );
        // pppStarted() resolves this name to send the network-up event.
        Env.bind( "/dev/net", ppp );
        ppptty.prologue();
        // The constructor does not return until 5 s after prologue().
        block( 5000 );
    }

    // dump out some bytes as hex, 16 per line

    private void dumpBytes( String msg, byte [] bytes, int count )
    {
        dprint( "Dialer: " + msg + " len " + count );
        String hexbytes = null;
        for( int i=0; i<count; ++i ) {
            if( (i % 16) == 0 ) {
                if( hexbytes != null ) {
                    dprint( hexbytes );
                }
                hexbytes = "        : ";
            }
            hexbytes += Util.hex( bytes[i] & 0xff );
            hexbytes += " ";
        }
        dprint( hexbytes );
    }

    /**
     * An interrupt ends the sleep early and is only logged.
     */
    private void block( long ms )
    {
        try {
            Thread.sleep( ms );
        } catch( Exception e ) {
            dprint("block, " + e );
        }
    }

    public String getPassword( String secret )
    {
        // Not used by the modem dialer.
        return null;
    }

    /**
     * In PPP state only Running is aborted. Closing and Dead are left alone because
     * linkTerminated() supplies the abort that finishes teardown.
     */
    public void hangup()
    {
        dprint( "hangup" );
        switch( state ) {
            case STATE_TTY :
                abort = true;
                break;

            case STATE_PPP :	// Handle following PPP protocol failure.
                if( substate == SUBSTATE_PPP_RUNNING ) {
                    abort = true;
                    break;
                }
                break;

            default:
                sun.javaos.CondDebug.println(2039, 1, "Unknown State. Cannot hangup..." );
                break;
        }
    }

    /**
     * Ignored unless in PPP state. The event goes out on its own thread, and the flag is picked up
     * by the next state machine pass.
     */
    public void pppStarted()
    {
        if( state == STATE_PPP ) {
            dialerHI.updateProgress(5);
            justStartedPPP = true;
            sun.javaos.CondDebug.println(2039, 1, "Dialer: sending TCP UP event!" );
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        SystemEvent.sendEvent( 11,
                                (NetworkDriver) Env.resolve( "/dev/net" ));
                    } catch( Exception e ) {
                        sun.javaos.CondDebug.println(2039, 2, "Dialer: " + e + " while bringing network up" );
                    }
                }
            })).start();
            dprint( "Dialer: DONE sending TCP UP!" );
        }
    }

    public void linkTerminated()
    {
        // The modem lines have fallen.  Mark the PPP link dead and
        // abort, so the state machine hangs up the connection.

        dprint( "linkTerminated()" );
        // This does not check state. The next PPP pass sees abort with Dead and moves to Hangup.
        substate = SUBSTATE_PPP_DEAD;
        abort = true;
    }

    public URL getCfgSvrUrl()
    {
        // connectionParams stays null until startConnection() has succeeded once.
        if( connectionParams.CfgSvrUrl != null ) {
            dprint( "Configuration Service: " + connectionParams.CfgSvrUrl );
        } else {
            dprint( "No configuration service was specified." );
        }
        return( connectionParams.CfgSvrUrl );
    }

    public boolean startConnection( PPPOptions connectionParams )
    {
        // Both buttons are disabled first. Every false return re-enables Connect only.
        dialer.enableConnect(false);
        dialer.enableNoconnect(false);
        if( ppptty == null ) {		// port may not have been opened
            dialer.setPortInitialized(false, getMsg("ppp.ppptty.errorMsg" ));
            // Enable connect which is turned off above
            dialer.enableConnect(true);
            return false;
        }

        // Accepted only from Idle. connectionParams is set before the substate change so Init-dial
        // reads the new values. The cast throws ClassCastException for other PPPOptions types.
        if( (state == STATE_TTY) && (substate == SUBSTATE_TTY_IDLE) ) {
            // Signal state machine to kick off dialing.
            this.connectionParams = (PPPConnectionParams) connectionParams;
            Env.bind( "/dev/net", ppp );	// the link being started is the network now
            substate = SUBSTATE_TTY_INIT_DIAL;
            dialer.setPortInitialized(true, null);
            dialer.wakeUpStateMachine();
            dialer.wakeUpStack();
            return true;
        } else {
            dialer.enableConnect(true);
            return false;
        }
    }

    // Dialer.noConnect
    // If they selected to use no connection, check if the serial
    // line is initialized properly. If it's not then return false
    // and put up the appropriate error message.(called from Dialer)
    public boolean noConnect()
    {
        if( ppptty == null )
        {
            dialer.setPortInitialized(false, getMsg("ppp.ppptty.errorMsg" ));
            return false;
        } else {
            // The port is reported initialized even when a busy state machine makes this return
            // false.
            dialer.setPortInitialized(true, null);
            if( (state == STATE_TTY) && (substate == SUBSTATE_TTY_IDLE) ) {
                sun.javaos.net.ProtocolStack.noConnect();
                return true;
            } else
                return false;
        }
    }

    public void terminalWindowSend( String sendString )
    {
        dprint( "terminalWindowSend: " + sendString );
        // "\r" stands for the Enter key.
        ppptty.output( sendString + "\r" );
    }

    public void terminalWindowDone( int how )
    {
        // how == 1 starts PPP and any other value hangs up. Calls outside Terminal are ignored.
        if( (state == STATE_TTY) && (substate == SUBSTATE_TTY_TERMINAL) ) {
            if( how == 1 ) {
                substate = SUBSTATE_TTY_START_PPP;
            } else {
                substate = SUBSTATE_TTY_INIT_HANGUP;
            }
            dialerHI.stopTerminalWindow();
        }
    }

    /**
     * Returns one line, ending at LF (kept) or at buf.length bytes. A partial line is returned if
     * time runs out. Null means no bytes arrived or abort was set, even with bytes in hand.
     */
    private String getModemResponse( int timeoutMs )
    {
        String modemLine;
        int i = 0;
        byte[] buf = new byte[ibuf.length];
        long endTime = System.currentTimeMillis() + timeoutMs;
        long deadline;
        byte b;
        char c;

        // Reads one byte at a time for at most 200 ms each, so an abort is seen within about 200
        // ms. A 1000 ms timeout means about five reads.
        while( ((deadline = endTime - System.currentTimeMillis()) > (long) 0) && !abort ) {
            // Use smallest of deadline and 200 ms for timeout
            if( ppptty.getNextFrame( ibuf, 0, 1,
                                     (int) (deadline > 200L ? 200L : deadline) ) == 1 ) {
                b = ibuf[0];
                // Only the low 7 bits are stored. Bytes past buf.length are dropped.
                if( (i < buf.length) && (b < 0x80) )
                    buf[i++] = (byte) (b & 0x7f);
                if( b == 0x0a ) break;
            }
            if( i >= buf.length ) break;
        }

        if( (i > 0) && !abort ) {
            modemLine = new String( buf, 0, 0, i );

            if( debug ) {
                dprint( "Dialer: getModemResponse Received |" );
                int l = modemLine.length();
                for( int j=0; j<l; ++j ) {
                    c = modemLine.charAt( j );
                    if( (c >= 32) && (c < 127) ) {
                        dprint( new Character(c).toString() );
                    } else {
                        dprint( "<0x" + Integer.toHexString( (int) c ) + ">" );
                    }
                }
                dprint( "|" );
            }
            return modemLine;
        }
        dprint( "getModemResponse: timed out or aborted" );
        return null;
    }

    // The following sends a modem command and waits for a response.
    // It returns:
    //
    //  -1   no response, or aborted
    //	 0   an "ERROR" response was received
    //	 1   an "OK" response was received

    private int sendModemCommand( String cmd )
    {
        String modemLine;
        long endTime;
        long deadline;

        dprint( "sendModemCommand: |" + cmd + "|" );

        ppptty.output( cmd );

        // 4 s covers all lines read, and echoes or blank lines are skipped. OK is tested before
        // ERROR.
        endTime = System.currentTimeMillis() + 4000;
        while( ((deadline = endTime - System.currentTimeMillis()) > (long)0) ) {
            modemLine = getModemResponse( (int) deadline );
            if( abort ) return -1;
            if( modemLine != null ) {
                if( modemLine.indexOf( "OK" ) >= 0 ) {
                    return 1;
                } else if( modemLine.indexOf( "ERROR" ) >= 0 ) {
                    return 0;
                }
            }
        }
        return -1;
    }

    // The following routine attempts to dial the number as per the current
    // connection params.  It redials after a busy signal, and will return:
    //
    // true if connection completed
    // false if canceled, or any of the following occur:
    // 		1. no modem response after number of retries given by connectionParams
    //	    	2. problem dialing

    private boolean dialCurrentConnection()
    {
        int retries;
        String modemLine;
        long endTime;
        long deadline;

        dprint("dialCurrentConnection");

        // numOfRetry counts dial attempts. A value of 0 or less dials nothing and reports too many
        // retries.
        for( retries = 0; retries < connectionParams.numOfRetry; ++retries ) {
            int tries;

            // Up to 3 init attempts. A bare AT goes first and its result is ignored. A good reply
            // leaves tries at 2, 1 or 0, while three silent replies leave it at -1.
            initLoop:
            for( tries = 3; tries-- > 0; ) {
                if( abort ) return false;
                block( 500 );
                sendModemCommand( "AT\r\n" );
                dialerHI.report( getMsg("ppp.modem.init") );
                switch( sendModemCommand( connectionParams.initStr + "\r\n" ) ) {
                    case 0:		// Problem with modem init string
                        dialerHI.errorDialog( getMsg("ppp.invalid.string") );
                        return false;

                    case 1:		// Good response received, got expected response
                        break initLoop;

                    default:	// No response (-1), reset the modem and try again
                        toggleDTR();
                }
            };

            if( tries < 0 ) {	// got no response to the init string
                dialerHI.errorDialog( getMsg("ppp.modem.norespond") );
                return false;
            }
            dialerHI.updateProgress(2);
            dialerHI.report( getMsg("ppp.modem.dial") + ": " + connectionParams.phoneNumber );

            ppptty.output( connectionParams.dialupStr + connectionParams.phoneNumber + "\r" );
            // Waits up to 60 s for a dial result. BUSY leaves the loop early, so the check below
            // is skipped and the outer loop redials.
            endTime = System.currentTimeMillis() + 60000;
            while( ((deadline = endTime - System.currentTimeMillis()) > (long)0) ) {
                modemLine = getModemResponse( (int) deadline );
                if( abort ) {
                    // A character sent during dialing makes the modem stop the call.
                    ppptty.output( "A" );	// interrupt the dial
                    return false;
                } else if( modemLine == null ) {
                    // keep waiting
                } else if( modemLine.indexOf( "ERROR" ) >= 0 ) {
                    dialerHI.errorDialog( getMsg("ppp.invalid.number") );
                    return false;
                } else if( modemLine.indexOf( "BUSY" ) >= 0 ) {
                    dialerHI.report( getMsg("ppp.busy") );
                    break; // go try a redial
                } else if( modemLine.indexOf( "NO DIAL" ) >= 0 ) {
                    dialerHI.errorDialog( getMsg("ppp.notone") );
                    return false;
                } else if( modemLine.indexOf( "NO ANSWER" ) >= 0 ) {
                    dialerHI.report( getMsg("ppp.noanswer") );
                    return false;
                } else if( modemLine.indexOf( "CONNECT" ) >= 0 ) {
                    //  We have connected.  Keep the CONNECT line to report
                    //  when PPP starts.

                    dialerHI.report( getMsg("ppp.modem.connected") );
                    connectmsg = modemLine;
                    dprint( connectmsg );
                    return true;
                }
            }
            if( deadline < 0 ) {
                dialerHI.errorDialog( getMsg("ppp.modem.afterdial") );
                return false;
            }
        }
        dialerHI.report( getMsg("ppp.many.retries") );
        return false;
    }

    // Routine to disconnect the connection.  This code tries to recover
    // from any state.  It blindly attempts to quiesce the modem, and does
    // not bring the port down.

    private void hangupModem()
    {
        long endTime;
        long deadline;

        dprint( "hangupModem" );
        dialerHI.report( getMsg("ppp.hangup") );
        dialer.enableDisconnect(false);

        // abort is cleared and ignored while hanging up, since an abort is usually what led here.
        abort = false;
        // 3 s of silence before interruptStr. After that, up to 5 s is spent waiting for OK, and
        // DTR is toggled if none comes.
        block( 3000 );
        ppptty.output( connectionParams.interruptStr );

        endTime = System.currentTimeMillis() + 5000;
        while( (deadline = (endTime - System.currentTimeMillis())) > (long)0 ) {
            if( abort ) abort = false;
            String modemLine;
            if( (modemLine = getModemResponse( (int) deadline ))!= null ) {
                if( modemLine.indexOf( "OK" ) >= 0 ) {
                    break;
                }
            }
        }
        if( deadline < 0 ) {
            toggleDTR();
        }

        // Any reply to hangupStr, OK or ERROR, ends the hangup. Each silent try toggles DTR. DTR
        // itself is dropped later, in Done.
        for( int retries = 3; retries > 0; --retries ) {
            if( abort ) abort = false;
            if( sendModemCommand( connectionParams.hangupStr + "\r\n" ) >= 0 ) {
                return;
            } else {
                toggleDTR();
            }
        }

        dialerHI.report( getMsg("ppp.to.hangup") );
    }

    public void toggleDTR()
    {
        // DTR is low for 500 ms, then high with 500 ms to settle, about 1 s in all.
        ppptty.assertDTR( false );
        block( 500 );
        ppptty.assertDTR( true );
        block( 500 );	// let modem catch up
        ppptty.assertDTR( true );
    }

    /**
     * expect[i] and send[i] form step i, and expect's length sets the step count. A step with both
     * empty ends the script with success, going to PPP.
     */
    private boolean runLoginScript()
    {
        String sendStr;
        String modemLine;
        long endTime;
        long deadline;

        dialerHI.report( getMsg("ppp.run.script" ));

        if( (connectionParams.expect == null) || (connectionParams.send == null) ) {
            dprint( "runLoginScript, HEY! Either the expect or send array was null!" );
            return false;	// hey, not supposed to happen, should always be two arrays
        }

        block( 1000 );

        ppptty.output( "\r" );

        for( int retries = 5, i=0; i < connectionParams.expect.length; ) {
            boolean allowEmptyExpect = false;

            if( (connectionParams.expect[i] == null) || connectionParams.expect[i].isEmpty() ) {
                // Nothing to expect at this step
                allowEmptyExpect = true;
            } else {
                dprint( "runLoginScript, expecting |" + connectionParams.expect[i] + "|" );
                endTime = System.currentTimeMillis() + 5000;
                while( (deadline = (endTime - System.currentTimeMillis())) > (long)0 ) {
                    if( abort ) return false;
                    if( (modemLine = getModemResponse( (int) deadline )) != null ) {
                        if( modemLine.indexOf( connectionParams.expect[i] ) >= 0 )
                            break;
                    }
                };

                if( deadline <= 0 ) {
                    dprint( "runLoginScript, timed out waiting for string" );
                    // Only the first prompt is retried: five more CRs, six 5 s waits, up to 30 s.
                    if( (i == 0) && (retries-- > 0) ) {
                        // try the first prompt again; later prompts are not retried
                        ppptty.output( "\r" );
                        continue;
                    }
                    return false;
                }
            }

            if( (connectionParams.send[i] == null) || connectionParams.send[i].isEmpty() ) {
                if( allowEmptyExpect ) return true;	// This means we should try to go into ppp

                // Nothing to send, just hit return
                ppptty.output( "\r" );
            } else {
                sendStr = connectionParams.send[i];
                int usrloc;
                // Only the first $USER and first $PASSWORD are replaced. The 5 and 9 are their
                // lengths, so "id $USER" with papID "abc" becomes "id abc".
                if( (usrloc = sendStr.indexOf("$USER")) >= 0 ) {
                    sendStr =
                        sendStr.substring(0, usrloc) + connectionParams.papID +
                        sendStr.substring(usrloc + 5);
                    dprint( "runLoginScript: substituting $USER, " + sendStr );
                }
                int pwloc;
                if( (pwloc = sendStr.indexOf("$PASSWORD")) >= 0 ) {
                    sendStr =
                        sendStr.substring(0, pwloc) + connectionParams.papPassword +
                        sendStr.substring(pwloc + 9);
                    dprint( "runLoginScript: substituting $PASSWORD" );
                }
                // The send string is not logged when a password was substituted.
                if( pwloc < 0 ) {
                    dprint( "runLoginScript, sending |" + sendStr + "|" );
                }

                ppptty.output( sendStr + "\r" );
            }
            ++i;
        }
        return true;
    }

    static void dprint( String str )
    {
        sun.javaos.CondDebug.println(2039, 3, "Dialer: " + str );
    }

    /**
     * Gates the per-character dump in getModemResponse().
     */
    static boolean debug = false;
}
