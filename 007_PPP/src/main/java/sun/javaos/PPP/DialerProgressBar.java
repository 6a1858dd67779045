package sun.javaos.PPP;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The login window's progress bar: a box filled to the given fraction, with a text centred
 * in it, drawn in one colour over the bar and in another over the empty part. It keeps the
 * size it was given.
 */
class DialerProgressBar extends Canvas {
    private Color outline = Color.black, empty = Color.white, bar = Color.blue;
    private Color textOnBar = Color.white, textOnEmpty = Color.black;
    private String text = "";
    private double percent;

    void setBoxColors(Color outline, Color empty) {
	this.outline = outline;
	this.empty = empty;
	repaint();
    }

    void setBarColor(Color bar) {
	this.bar = bar;
	repaint();
    }

    void setTextColors(Color onBar, Color onEmpty) {
	textOnBar = onBar;
	textOnEmpty = onEmpty;
	repaint();
    }

    void setText(String text) {
	this.text = text;
	repaint();
    }

    /** fraction done, 0 to 1 */
    void setPercent(double percent) {
	this.percent = Math.max(0, Math.min(1, percent));
	repaint();
    }

    public Dimension getPreferredSize() {
	return getSize();
    }

    public Dimension getMinimumSize() {
	return getSize();
    }

    public void paint(Graphics g) {
	int w = getWidth() - 1, h = getHeight() - 1;
	int filled = (int) (w * percent);
	g.setColor(empty);
	g.fillRect(0, 0, w, h);
	g.setColor(bar);
	g.fillRect(0, 0, filled, h);
	g.setColor(outline);
	g.drawRect(0, 0, w, h);

	FontMetrics fm = g.getFontMetrics();
	int x = (w - fm.stringWidth(text)) / 2, y = (h + fm.getAscent() - fm.getDescent()) / 2;
	Graphics over = g.create(0, 0, filled, h + 1);
	over.setColor(textOnBar);
	over.drawString(text, x, y);
	over.dispose();
	Graphics rest = g.create(filled, 0, w - filled + 1, h + 1);
	rest.setColor(textOnEmpty);
	rest.drawString(text, x - filled, y);
	rest.dispose();
    }
}
