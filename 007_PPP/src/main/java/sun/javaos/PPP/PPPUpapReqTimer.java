/*
 * Runs PPPUpap.reqTimeout while holding ProtocolStack.lock, so the timeout runs only when no other
 * code holds that lock.
 */
package sun.javaos.PPP;

import sun.javaos.Timer;
import sun.javaos.net.ProtocolStack;

class PPPUpapReqTimer extends Timer {

    private PPPUpap upap;

    PPPUpapReqTimer(PPPUpap upap) {
	this.upap = upap;
    }

    public void callback(long timeout) {
	ProtocolStack.lock.lock();
	upap.reqTimeout(timeout);
	ProtocolStack.lock.unlock();
    }
}
