/*
 * Drives a PPP link through its authentication phase and decides when network setup may begin. On
 * link establishment it reads the LCP-negotiated options and starts PAP or CHAP in each direction.
 * Each exchange still running is recorded as a bit in authPending. Success callbacks clear their
 * bit, and IPCP opens once none remain; any failure closes LCP and enters the terminate phase.
 */
package sun.javaos.PPP;

import sun.javaos.CondDebug;

class PPPAuth {
    PPP ppp;

    int phase;

    private static final int PHASE_DEAD = 0;
    private static final int PHASE_ESTABLISH = 1;
    private static final int PHASE_AUTHENTICATE = 2;
    private static final int PHASE_NETWORK = 3;
    private static final int PHASE_TERMINATE = 4;

    /**
     * Bitmask of the UPAP_ and CHAP_ flags below for exchanges that have not yet finished.
     */
    int authPending;

    private static final int UPAP_WITHPEER = 0x01;
    private static final int UPAP_PEER = 0x02;
    private static final int CHAP_WITHPEER = 0x04;
    private static final int CHAP_PEER = 0x08;

    boolean loggedIn;


    PPPAuth(PPP ppp) {
	this.ppp = ppp;
    }

    void linkEstablished() {
	dprint("linkEstablished");
	dprint("PPPAuth(linkEstab) go.neg_chap - " + ppp.lcp.gotOptions.neg_chap +
		", go.neg_upap - " + ppp.lcp.gotOptions.neg_upap +
		", wo.neg_upap - " + ppp.lcp.wantOptions.neg_upap);
	loggedIn = true;
	// Required authentication that the peer agreed to in neither form is waived only if we wanted
	// PAP and nullLogin holds; otherwise LCP closes.
	if (ppp.options.authRequired && !ppp.lcp.gotOptions.neg_chap &&
				 !ppp.lcp.gotOptions.neg_upap) {
	    if (!ppp.lcp.wantOptions.neg_upap || !nullLogin()) {
		dprint("peer refused to auth");
		ppp.lcp.close();
		phase = PHASE_TERMINATE;
		return;
	    }
	}
	phase = PHASE_AUTHENTICATE;

	authPending = 0;
	// CHAP is preferred in each direction, so at most one bit per direction is set; for CHAP_PEER
	// nothing is started here.
	if (ppp.lcp.gotOptions.neg_chap) {
	    authPending |= CHAP_PEER;
	} else if (ppp.lcp.gotOptions.neg_upap) {
	    ppp.upap.authPeer();
	    authPending |= UPAP_PEER;
	}

	if (ppp.lcp.hisOptions.neg_chap) {
	    ppp.chap.authWithPeer(ppp.options.chapOurName, ppp.options.chapServerName,
				  ppp.options.chapOurSecret, ppp.lcp.hisOptions.chap_mdtype);
	    authPending |= CHAP_WITHPEER;
	} else if (ppp.lcp.hisOptions.neg_upap) {
	    ppp.upap.authWithPeer(ppp.options.papID, ppp.options.papPassword);
	    authPending |= UPAP_WITHPEER;
	}
	
	if (authPending == 0) {
	    networkPhase();
	}
    }

    void linkRequired() {
	dprint("linkRequired");
    }

    void linkTerminated() {
	dprint("linkTerminated");
	phase = PHASE_DEAD;
	ppp.linkTerminated();
	dprint("Connection terminated");
    }

    /**
     * Closing IPCP leaves the phase at TERMINATE until linkTerminated resets it to DEAD.
     */
    void linkDown() {
	dprint("linkDown");
	ppp.ipcp.close();
	phase = PHASE_TERMINATE;
    }

    private void networkPhase() {
	dprint("networkPhase");
	phase = PHASE_NETWORK;
	ppp.ipcp.open();
    }

    // A peer that skips authentication is let in only when the name and password required of it
    // are both empty.
    private boolean nullLogin() {
	dprint("nullLogin");
	return ppp.options.remotePapID.length() == 0 && ppp.options.remotePapPassword.length() == 0;
    }

    void authWithpeerFail(int protocol) {
	dprint("authWithpeerFail");
	ppp.lcp.close();
	phase = PHASE_TERMINATE;
    }

    void authWithpeerSuccess(int protocol) {
	int	bit;
	dprint("authWithpeerSuccess");
	bit = 0;
	switch (protocol) {
	    case PPP.PPP_PAP:
		bit = UPAP_WITHPEER;
		break;
	    case PPP.PPP_CHAP:
		bit = CHAP_WITHPEER;
		break;
	    default:
		dprint("authWithpeerSuccess - unknown prot " + protocol);
		break;
	}
	// An unknown protocol leaves bit at 0, so authPending is unchanged. E.g. 0x09 (CHAP_PEER and
	// UPAP_WITHPEER) becomes 0x08 after PAP success, and IPCP still waits for CHAP.
	authPending &= ~bit;

	if (authPending == 0) {
	    networkPhase();
	}
    }

    void authPeerFail(int protocol) {
	dprint("authPeerFail");
	ppp.lcp.close();
	phase = PHASE_TERMINATE;
    }

    void authPeerSuccess(int protocol) {
	int	bit;
	dprint("authPeerSuccess");
	bit = 0;
	switch (protocol) {
	    case PPP.PPP_PAP:
		bit = UPAP_PEER;
		break;
	    case PPP.PPP_CHAP:
		bit = CHAP_PEER;
		break;
	    default:
		dprint("authPeerSuccess - unknown prot " + protocol);
		break;
	}
	authPending &= ~bit;

	if (authPending == 0) {
	    networkPhase();
	}
    }

    static void dprint(String s) {
	CondDebug.println(2039, 3, "PPPAuth: " + s);
    }
}
