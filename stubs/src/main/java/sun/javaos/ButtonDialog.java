/*
 * Stand-in for the system's question box (host platform): a modal dialog with a message
 * (lines split at \n) and a row of buttons; show() blocks until one is pressed, and
 * getButtonPressed() tells which, counting from 1 (0 when the box was closed otherwise).
 * The window is made in show(); with no display the question is asked on the console. The
 * icon art is not in this project: its place stays blank.
 */
package sun.javaos;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ButtonDialog {
	private String title = "", message = "", icon;
	private String[] labels = { "OK" };
	private int pressed;

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLabels(String label) {
		labels = new String[] { label };
	}

	public void setLabels(String[] labels) {
		this.labels = labels.clone();
	}

	public int getButtonPressed() {
		return pressed;
	}

	public void show() {
		pressed = 0;
		if (GraphicsEnvironment.isHeadless()) {
			ask();
			return;
		}
		final Dialog d = new Dialog(new Frame(), title, true);
		Panel text = new Panel(new GridLayout(0, 1));
		for (String line : message.split("\n"))
			text.add(new Label(line));
		Canvas art = new Canvas();
		art.setSize(32, 32); // the place of the icon
		d.add("West", art);
		d.add("Center", text);
		Panel buttons = new Panel(new FlowLayout());
		for (int i = 0; i < labels.length; i++) {
			final int n = i + 1;
			Button b = new Button(labels[i]);
			b.addActionListener(e -> {
				pressed = n;
				d.dispose();
			});
			buttons.add(b);
		}
		d.add("South", buttons);
		d.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				d.dispose();
			}
		});
		d.pack();
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}

	private void ask() {
		System.out.println(title + (icon != null ? " (" + icon + ")" : "") + "\n" + message);
		for (int i = 0; i < labels.length; i++)
			System.out.println("  " + (i + 1) + ": " + labels[i]);
		try {
			String answer = new BufferedReader(new InputStreamReader(System.in)).readLine();
			pressed = Integer.parseInt(answer.trim());
		} catch (IOException | RuntimeException e) {
			pressed = 0;
		}
	}
}
