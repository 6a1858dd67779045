/* Stand-in for the logon framework's logo panel (host platform): the logo art is not in this project, so it is a blank placeholder of the logo's size. */
package ibm.javaos.logonfw.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;

public class JavaosLogoPanel extends Panel {
	public JavaosLogoPanel() {
		setBackground(Color.white);
	}

	public Dimension getPreferredSize() {
		return new Dimension(400, 300);
	}
}
