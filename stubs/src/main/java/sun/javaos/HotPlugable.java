/* Stand-in for the system's hot-plug notification type (host platform). */
package sun.javaos;

public interface HotPlugable {
	void deviceHasBeenPlugged();

	void deviceHasBeenUnplugged();
}
