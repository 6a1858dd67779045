/* Stand-in for the logon screens' divider (host platform): an etched horizontal rule of the size given. */
package sun.javaos;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class LoginDivider extends Canvas {
	private final Dimension size;

	public LoginDivider(int width, int height) {
		size = new Dimension(width, height);
	}

	public Dimension getPreferredSize() {
		return size;
	}

	public void paint(Graphics g) {
		int y = getHeight() / 2;
		g.setColor(Color.gray);
		g.drawLine(0, y - 1, getWidth(), y - 1);
		g.setColor(Color.white);
		g.drawLine(0, y, getWidth(), y);
	}
}
