/*
 * A preferences panel that only shows text about certificates. A heading and three body labels,
 * all read from the "hjbrowser" properties, are stacked in one GridBagLayout column. It holds no
 * settings, so stopping and applying it change nothing.
 */
package sunw.hotjava.security;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.KeyListener;

import sunw.hotjava.applet.PrefsPanel;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.MultiLineLabel;

/**
 * Preferences panel describing certificates.
 */
public class Certificates extends Panel implements PrefsPanel {
  private static String propname = "security.preference.certificates.";

  private HJBProperties props;

  private String getProp(String name) {
      return props.getProperty(name);
  }

    public Certificates(KeyListener keyListUnused) {
	int i;
	GridBagConstraints constraints = new GridBagConstraints();
	setLayout(new GridBagLayout());
	props = HJBProperties.getHJBProperties("hjbrowser");
	Font regFont =  Font.decode(getProp("security.preference.font.regular"));
	Font headFont =	Font.decode(getProp("security.preference.font.headings"));
	Font.decode(getProp("security.preference.font.regularBold"));

	constraints.gridy=0;
	constraints.gridx=0;
	constraints.insets = new Insets(10, 0, 5, 10);
	constraints.gridheight = 1;
	constraints.gridwidth = 1;
	constraints.weightx = 0.0;
	constraints.weighty = 0.0;
	constraints.fill=GridBagConstraints.HORIZONTAL;
	constraints.anchor=GridBagConstraints.NORTHWEST;

	// The heading takes the first row; the following constraints are shared and reused by all
	// three body labels.
	add(new MultiLineLabel(getProp(propname+"title"), headFont), 
	    constraints);

	constraints.gridheight = 4;
	// A gridy of -1 is GridBagConstraints.RELATIVE, so each label is placed just below the
	// component added before it.
	constraints.gridy=-1;
	constraints.insets = new Insets(10, 10, 5, 10);
	for(i = 0; i < 3; i++) {
	    MultiLineLabel label 
		= new MultiLineLabel(getProp(propname+"label"+i), regFont);
	    label.setMarginWidth(20);
	    // Only the last label gets vertical weight, so it absorbs any extra height and keeps the
	    // text packed at the top.
	    if (i==2) constraints.weighty=1;
	    add(label, constraints);
	}
    }

    public void stop() {
    }

    /*
     * Apply any changes to options that are temporarily stored.
     */

    public int apply() {
	// Returns 0 without changing anything.
	return 0;
    }
}
