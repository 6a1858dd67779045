/*
 * Stand-in for the system's notice box (host platform): show() puts the message up and returns
 * at once, dispose() takes it down. With no display the notice goes to the console. The icon
 * art is not in this project: its place stays blank.
 */
package sun.javaos;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Window;

public class NoticeDialog {
	private String title = "", message = "", icon;
	private Window window;

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void show() {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(title + (icon != null ? " (" + icon + ")" : "") + "\n" + message);
			return;
		}
		Frame f = new Frame(title);
		Panel text = new Panel(new GridLayout(0, 1));
		for (String line : message.split("\n"))
			text.add(new Label(line));
		Canvas art = new Canvas();
		art.setSize(32, 32); // the place of the icon
		f.add("West", art);
		f.add("Center", text);
		f.pack();
		f.setLocationRelativeTo(null);
		f.setVisible(true);
		window = f;
	}

	public void dispose() {
		if (window != null) window.dispose();
		window = null;
	}
}
