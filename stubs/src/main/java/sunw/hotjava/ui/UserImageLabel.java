/*
 * Stand-in for the browser program's picture label (host): shows the image file named by the
 * property of its key; the icon art is not in this project, so a missing image is a blank
 * 32x32 place.
 */
package sunw.hotjava.ui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

import sunw.hotjava.misc.HJBProperties;

public class UserImageLabel extends Canvas {
	private Image image;

	public UserImageLabel(String key, HJBProperties props) {
		String file = props.getProperty(key);
		if (file != null && new File(file).isFile()) image = Toolkit.getDefaultToolkit().getImage(file);
	}

	public Dimension getPreferredSize() {
		return new Dimension(32, 32);
	}

	public void paint(Graphics g) {
		if (image != null) g.drawImage(image, 0, 0, this);
	}
}
