/* Stand-in for the system's platform manager (host platform): it hands out the boot PROM interface. */
package sun.javaos.managers;

public class PlatformManager {
	private static final Jbi prom = new Jbi();

	public static Jbi getProm() {
		return prom;
	}
}
