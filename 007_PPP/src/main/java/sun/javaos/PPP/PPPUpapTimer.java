/*
 * Timer subclass whose callback passes each expiry time to the attached PPPUpap's timeout while
 * holding ProtocolStack.lock.
 */
package sun.javaos.PPP;

import sun.javaos.Timer;
import sun.javaos.net.ProtocolStack;

class PPPUpapTimer extends Timer {

    private PPPUpap upap;

    PPPUpapTimer(PPPUpap upap){
	super();
	this.upap = upap;
    }

    public void callback(long time) {
	ProtocolStack.lock.lock();
	upap.timeout(time);
	ProtocolStack.lock.unlock();
    }

}
