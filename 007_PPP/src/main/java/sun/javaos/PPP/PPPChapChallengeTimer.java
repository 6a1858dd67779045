/*
 * Timer whose callback runs PPPChap.chapChallengeTimer while holding ProtocolStack.lock, so it is
 * serialized with other stack work.
 */
package sun.javaos.PPP;

import sun.javaos.Timer;
import sun.javaos.net.ProtocolStack;

class PPPChapChallengeTimer extends Timer {
    private PPPChap chap;

    PPPChapChallengeTimer(PPPChap chap) {
	this.chap = chap;
    }

    public void callback(long l) {
	ProtocolStack.lock.lock();
	chap.chapChallengeTimer(l);
	ProtocolStack.lock.unlock();
    }
}
