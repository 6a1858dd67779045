/* Stand-in for the browser program's preference page type (host): apply() on OK, stop() when the preferences close. */
package sunw.hotjava.applet;

public interface PrefsPanel {
	int apply();

	void stop();
}
