/*
 * Lists special-case trusts taken from the SSLTrustMgr singleton and changes them through it.
 * After each change, refreshList rebuilds the cases array and the AWT list in the same order, so a
 * list index picks the matching trust. The panel listens to the manager for Reset and must be
 * stopped to unregister. apply and reset pass straight to the manager.
 */
package sunw.hotjava.security;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import sunw.hotjava.HJWindowManager;
import sunw.hotjava.applet.PrefsPanel;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UIHJButtonGroup;

/**
 * The Special Cases prefs panel: the sites and the software publishers given a
 * trust level of their own (modes 9 to 12). New opens NewSpecialCase with a
 * fresh site trust, Edit opens EditSpecialCase with the selected one, Remove
 * drops a site's and gives a publisher back its plain trust as a code signer
 * (mode 13). The dialogs hand their trust back through addTrust.
 *
 * @see NewSpecialCase
 * @see EditSpecialCase
 */
public class SpecialCases extends Panel
    implements PrefsPanel, ActionListener, PropertyChangeListener {

    private final HJBProperties properties = HJBProperties.getHJBProperties("hjbrowser");
    private static final String propsname = "security.preference.specialcases.";

    List list = new List(7);
    UIHJButton add, edit, remove;
    CertificateTrust[] cases = new CertificateTrust[0];
    SSLTrustMgr trustMgr;

    public SpecialCases(KeyListener kl) {
	Font regFont = Font.decode(properties.getProperty("security.preference.font.regular"));
	Font headFont = Font.decode(properties.getProperty("security.preference.font.headings"));

	trustMgr = (SSLTrustMgr) SSLTrustMgr.getTrustManager();
	trustMgr.addPropertyChangeListener(this);

	setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = GridBagConstraints.RELATIVE;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.insets = new Insets(10, 10, 0, 10);
	add(new MultiLineLabel(properties.getProperty(propsname + "title"), headFont), c);
	add(new MultiLineLabel(properties.getProperty(propsname + "body"), regFont), c);

	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1.0;
	add(list, c);

	Panel buttons = new Panel();
	UIHJButtonGroup bg = new UIHJButtonGroup(properties);
	add = new UIHJButton(propsname + "new", properties);
	edit = new UIHJButton(propsname + "edit", properties);
	remove = new UIHJButton(propsname + "remove", properties);
	UIHJButton[] all = { add, edit, remove };
	for (int i = 0; i < all.length; i++) {
	    bg.addButtonToGroup(all[i]);
	    all[i].addActionListener(this);
	    buttons.add(all[i]);
	}
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.EAST;
	add(buttons, c);

	// The filler takes the remaining height.
	c.weighty = 1.0;
	add(new Label(), c);

	refreshList();
    }

    /**
     * Session sites first, then software-publisher certificates (type 3) whose mode is a special
     * level from 9 to 12, so a publisher set back to 13 drops out.
     */
    private void refreshList() {
	list.removeAll();
	Vector found = new Vector(Arrays.asList(trustMgr.getSessionSites()));
	CertificateTrust[] certs = trustMgr.getSessionCerts();
	for (int i = 0; i < certs.length; i++) {
	    if (certs[i].getType() == 3 && certs[i].getMode() >= 9 && certs[i].getMode() <= 12) {
		found.addElement(certs[i]);
	    }
	}
	// cases is replaced as a whole, keeping list indexes aligned with it.
	cases = (CertificateTrust[]) found.toArray(new CertificateTrust[found.size()]);
	for (int i = 0; i < cases.length; i++) {
	    list.add(cases[i].getName());
	}
	list.select(0);
    }

    /**
     * Keeps a trust from the dialogs: a site's under its name, a certificate's
     * with the certificates.
     */
    public void addTrust(CertificateTrust trust) {
	// A String key marks a site's trust; any other key is taken as a certificate's.
	if (trust.getKey() instanceof String) {
	    trustMgr.setTrustForSite(trust);
	} else {
	    trustMgr.setTrustForCert(trust);
	}
	refreshList();
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == add) {
	    // A new case starts as a web-site trust (type 2) with mode 0, unset.
	    new NewSpecialCase(new CertificateTrust(2, 0, false),
	        HJWindowManager.getHJWindowManager().getLastFocusHolder(), this).show();
	    return;
	}
	int i = list.getSelectedIndex();
	// Edit and Remove need a selection; with none they do nothing.
	if (i < 0) {
	    return;
	}
	if (e.getSource() == edit) {
	    new EditSpecialCase(cases[i],
	        HJWindowManager.getHJWindowManager().getLastFocusHolder(), this).show();
	} else if (e.getSource() == remove) {
	    if (cases[i].getKey() instanceof String) {
		trustMgr.removeSite(cases[i]);
	    } else {
		// A publisher stays stored: its mode becomes 13, plain code-signer trust, which takes it
		// off the list on refresh.
		cases[i].setMode(13);
	    }
	    refreshList();
	}
    }

    public void propertyChange(PropertyChangeEvent e) {
	// Only the manager's Reset property, matched ignoring case, rebuilds the list.
	if (e.getPropertyName().equalsIgnoreCase("Reset")) {
	    refreshList();
	}
    }

    public int apply() {
	trustMgr.apply();
	return 1;
    }

    public void reset() {
	trustMgr.reset();
    }

    /**
     * Unregisters from the manager; without it the manager would keep calling this panel.
     */
    public void stop() {
	trustMgr.removePropertyChangeListener(this);
    }
}
