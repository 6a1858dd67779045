/* Stand-in for the system's IGMP (host network stack); the stand-in stack joins no multicast group. */
package sun.javaos.net;

public class Igmp {
	public static boolean activeGroup(int group) {
		return false;
	}
}
