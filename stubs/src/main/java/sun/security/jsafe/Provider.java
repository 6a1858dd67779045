/*
 * Stand-in for the old RSA crypto library's provider: JDK 17's own providers (SUN, SunRsaSign,
 * SunJSSE) are built in, so installing has nothing left to do; the class must only be there.
 */
package sun.security.jsafe;

public class Provider {
	public static void install() {
	}
}
