/* Stand-in for the browser program's window manager (host): the browser window that last held the focus. */
package sunw.hotjava;

import java.awt.Frame;

import sunw.hotjava.misc.HJBProperties;

public class HJWindowManager {
	private static final HJWindowManager manager = new HJWindowManager();

	public static HJWindowManager getHJWindowManager() {
		return manager;
	}

	public Frame getLastFocusHolder() {
		return HJBProperties.getLastFocusHolder();
	}
}
