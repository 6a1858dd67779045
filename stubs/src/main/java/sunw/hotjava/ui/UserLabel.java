/* Stand-in for the browser program's label whose text is the hjbrowser property of its key (host). */
package sunw.hotjava.ui;

import java.awt.Label;

import sunw.hotjava.misc.HJBProperties;

public class UserLabel extends Label {
	public UserLabel(String key) {
		super(HJBProperties.getHJBProperties("hjbrowser").getProperty(key));
	}
}
