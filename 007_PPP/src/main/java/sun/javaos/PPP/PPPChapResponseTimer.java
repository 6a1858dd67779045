/*
 * Timer whose callback runs PPPChap.chapResponseTimer under ProtocolStack.lock, so the response
 * resend is serialized with packet input.
 */
package sun.javaos.PPP;

import sun.javaos.Timer;
import sun.javaos.net.ProtocolStack;

class PPPChapResponseTimer extends Timer {
    private PPPChap chap;

    PPPChapResponseTimer(PPPChap chap) {
	this.chap = chap;
    }

    public void callback(long l) {
	ProtocolStack.lock.lock();
	chap.chapResponseTimer(l);
	ProtocolStack.lock.unlock();
    }
}
