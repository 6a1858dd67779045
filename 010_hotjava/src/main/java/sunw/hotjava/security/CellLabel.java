/*
 * A left-aligned label whose foreground and background come from the "hjbrowser" properties,
 * defaulting to black on light grey. Colors are reapplied at each paint.
 */
package sunw.hotjava.security;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Label;

import sunw.hotjava.misc.HJBProperties;

class CellLabel extends Label {
    private final HJBProperties properties =
	HJBProperties.getHJBProperties("hjbrowser");
    private Color background =
	new Color(properties.getInteger("hotjava.background", 0xd4d4d4));
    private Color foreground =
	new Color(properties.getInteger("hotjava.foreground", 0x000000));

    public CellLabel(String label) {
	super(label, Label.LEFT);
    }

    public void paint(Graphics g) {
        getSize();
	setForeground(foreground);
	setBackground(background);
	super.paint(g);
    }
    
    /**
     * Swaps the two colors and repaints, so each call inverts the label and a second call restores
     * it.
     */
    public void toggle() {
	Color tmp = foreground;
	foreground = background;
	background = tmp;
	repaint();
    }
};
