/*
 * Stand-in for the browser program's label of several lines (host): the text is split at \n and
 * drawn inside the margins, left aligned, centred or right aligned (alignment 0, 1, 2).
 */
package sunw.hotjava.ui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class MultiLineLabel extends Canvas {
	private String[] lines = new String[0];
	private int marginWidth, marginHeight, alignment;

	public MultiLineLabel() {
		this(null);
	}

	public MultiLineLabel(String label) {
		this(label, 10, 0, 0);
	}

	public MultiLineLabel(String label, Font font) {
		this(label, 10, 0, 0, font);
	}

	public MultiLineLabel(String label, int marginWidth, int marginHeight, int alignment) {
		this(label, marginWidth, marginHeight, alignment, null);
	}

	public MultiLineLabel(String label, int marginWidth, int marginHeight, int alignment, Font font) {
		setLabel(label);
		this.marginWidth = marginWidth;
		this.marginHeight = marginHeight;
		this.alignment = alignment;
		if (font != null) setFont(font);
	}

	public void setLabel(String label) {
		lines = label == null ? new String[0] : label.split("\n", -1);
		invalidate();
		repaint();
	}

	public void setMarginWidth(int marginWidth) {
		this.marginWidth = marginWidth;
		invalidate();
	}

	private FontMetrics metrics() {
		Font f = getFont();
		return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = metrics();
		int width = 0;
		for (String line : lines)
			width = Math.max(width, fm.stringWidth(line));
		return new Dimension(width + 2 * marginWidth, lines.length * fm.getHeight() + 2 * marginHeight);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		FontMetrics fm = metrics();
		int y = marginHeight + fm.getAscent(), w = getSize().width;
		for (String line : lines) {
			int x = alignment == 1 ? (w - fm.stringWidth(line)) / 2
				: alignment == 2 ? w - marginWidth - fm.stringWidth(line) : marginWidth;
			g.drawString(line, x, y);
			y += fm.getHeight();
		}
	}
}
