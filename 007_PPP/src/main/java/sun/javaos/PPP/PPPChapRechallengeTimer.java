/*
 * Timer whose callback runs PPPChap.chapRechallengeTimer while holding ProtocolStack.lock, so it
 * is serialized with other stack work.
 */
package sun.javaos.PPP;

import sun.javaos.Timer;
import sun.javaos.net.ProtocolStack;

class PPPChapRechallengeTimer extends Timer {
    private PPPChap chap;

    PPPChapRechallengeTimer(PPPChap chap) {
	this.chap = chap;
    }

    public void callback(long l) {
	ProtocolStack.lock.lock();
	chap.chapRechallengeTimer(l);
	ProtocolStack.lock.unlock();
    }
}
