/*
 * A preferences panel listing the certificates of certifying authorities held by the shared
 * SSLTrustMgr. It lets the user view, remove and import certificates. The constructor registers
 * the panel as a listener on the trust manager, and stop() removes it. A "Reset" property change
 * rebuilds the list. apply() and reset() forward to the trust manager. Under the "Basic" security
 * mode, only the view button is shown, and a prompt label appears in place of the remove and
 * import buttons.
 */
package sunw.hotjava.security;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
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
import java.io.FileInputStream;

import javax.security.cert.X509Certificate;

import sunw.hotjava.applet.PrefsPanel;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UIHJButtonGroup;

public class CertifyingAuthorityCertificates extends Panel implements PrefsPanel,
									ActionListener, PropertyChangeListener {
    private final static HJBProperties props =
	HJBProperties.getHJBProperties("hjbrowser");

    private final static String propsname = "security.preference.cac.";

    /**
     * Every key is prefixed with propsname, and a missing property yields "" rather than null.
     */
    private String getProp(String name){
	return props.getProperty(propsname + name, "");
    }

    MultiLineLabel title;
    MultiLineLabel body;

    List list;
    
    UIHJButton view;
    UIHJButton remove;
    UIHJButton imports;
    /**
     * Set true by the constructor; apply() and reset() act only once it is true.
     */
    private boolean initialized = false;

    SSLTrustMgr trustMgr;

    /**
     * Static, so the mode read by the most recent construction is shared by every instance.
     */
    static String securityMode;

    public CertifyingAuthorityCertificates(KeyListener dev_null) {
	initialized = true;
	trustMgr = (SSLTrustMgr)SSLTrustMgr.getTrustManager();
	trustMgr.addPropertyChangeListener(this);

	setLayout(new GridBagLayout());
	GridBagConstraints constraints = new GridBagConstraints();


	constraints.gridwidth = 5;
	constraints.gridheight = 1;
	constraints.weightx = 0;
	constraints.weighty = 0;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.fill = GridBagConstraints.NONE;
	constraints.insets = new Insets(10, 10, 0, 5);
	constraints.ipadx = 0;
	constraints.ipady = 0;

	String fontName="security.preference.font.";
	Font regularFont = props.getFont(fontName + "regular");
	Font headingsFont = props.getFont(fontName + "headings");

	title = new MultiLineLabel(getProp("title"), headingsFont);
	body = new MultiLineLabel(getProp("body"), regularFont);

	constraints.gridx = 0;
	constraints.gridy = 0;
	add(title, constraints);
	constraints.gridy = 1;
	add(body, constraints);

	// Seven rows are visible; more entries scroll.
	list = new List(7);

	constraints.gridy = 3;
	constraints.gridheight = 3;
	constraints.insets = new Insets(10, 10, 0, 20);
	constraints.fill = GridBagConstraints.HORIZONTAL;
	add(list, constraints);

	Container panel = new Panel();
	UIHJButtonGroup bgroup = new UIHJButtonGroup(props);

	view = new UIHJButton(propsname+"view", props);
	view.addActionListener(this);
	bgroup.addButtonToGroup(view);
    view.setDefaultButton(false);
	// These constraints are used when the button panel is added below, not for the view button,
	// which goes into the inner panel.
	constraints.gridy = 8;
	constraints.gridwidth = 5;
	panel.add(view);

    securityMode=props.getProperty("hotjava.securitymode");
    // In "Basic" mode (compared case-insensitively), remove and imports stay null, so no event
    // source can ever match them in actionPerformed.
    if (!securityMode.equalsIgnoreCase("Basic")){
        remove = new UIHJButton(propsname+"remove", props);
        bgroup.addButtonToGroup(remove);
        imports = new UIHJButton(propsname+"import", props);
        bgroup.addButtonToGroup(imports);
        remove.addActionListener(this);
        imports.addActionListener(this);
        
        panel.add(imports);
        panel.add(remove);
    }

	add(panel, constraints);

	constraints.gridx = 0;
	constraints.gridy = 9;
	constraints.gridheight = 1;
	constraints.insets = new Insets(0, 0, 0, 0);
	constraints.fill = GridBagConstraints.NONE;

    // The prompt row appears only in "Basic" mode, where it takes the place of the hidden buttons.
    if (securityMode.equalsIgnoreCase("Basic")){
	    MultiLineLabel prompt = new MultiLineLabel(getProp("prompt"), regularFont) ;
	    constraints.gridx = 0;
        constraints.gridy = 10;
        constraints.gridwidth = 1;
        constraints.gridheight = 2;
        constraints.insets = new Insets(0, 5, 0, 5);
        constraints.fill = GridBagConstraints.BOTH;
        add(prompt, constraints);
    }

	// The filler has a weighty of 1 and a gridheight of 0 (REMAINDER), so it takes the leftover
	// height and pushes everything above it to the top.
	Label filler = new Label();
	constraints.gridy = 11;
	constraints.weighty = 1.0;
	constraints.fill = GridBagConstraints.BOTH;
	constraints.gridheight = 0;
	add(filler, constraints);

	refreshList();
    }

    /**
     * Rebuilds the list from the trust manager's session certificates. Only entries whose type is
     * 1 are shown, listed by name, and the first row is selected.
     */
    private void refreshList() {
	list.removeAll();
	CertificateTrust[] certs = trustMgr.getSessionCerts();
	for(int i=0; i < certs.length; i++) {
	    if(certs[i].type==1) {
		list.add(certs[i].getName());
	    }
	}
	list.select(0);
    }

    public void actionPerformed(ActionEvent e) {
	// The certificate is found by the selected display name. View and remove act only when that
	// lookup returns a certificate.
	X509Certificate cert = trustMgr.getCertificate(list.getSelectedItem());
	if(cert!=null) {
	    if(e.getSource()==view) {
		showDetails(cert);
	    }
	    else if(e.getSource()==remove) {
		trustMgr.deleteCertificate(cert);
	    }
	}

	// Import does not depend on any selection. The chosen path is the directory joined to the file
	// name.
	if(e.getSource()==imports) {
	    String caname = props.getProperty("security.preference.authoritycertificate.filedlg.title");
	    FileDialog fd = new FileDialog(new Frame(), caname, FileDialog.LOAD);
	    fd.show();
	    String fullname = fd.getDirectory()+fd.getFile();
	    try {
		// The stream is closed once loading ends. The list is refreshed only if loading succeeded;
		// any failure to open or load the file is caught and leaves the list as it was.
		try (FileInputStream rootcertstrm = new FileInputStream(fullname)) {
		    trustMgr.loadCertificate(rootcertstrm);
		}
		refreshList();
	    }
	    catch(Exception ex) {
	    }
	}
    }

    private void showDetails(X509Certificate cert) {
	if(cert!=null) {
	    new ViewCertificateDialog(new Frame(), cert).show();
	}
    }

    /**
     * Only a property named "Reset" (any case) triggers a rebuild; other changes are ignored.
     */
    public void propertyChange(PropertyChangeEvent pe) {
	if(pe.getPropertyName().equalsIgnoreCase("Reset")) {
	    refreshList();
	}
    }

    /**
     * Unregisters the listener added by the constructor, so later trust manager events no longer
     * reach this panel.
     */
    public void stop(){
	trustMgr.removePropertyChangeListener(this);
    }
    /**
     * Commits the trust manager's pending changes and always returns 1.
     */
    public int  apply() {
	if(initialized)
	    trustMgr.apply();
        return 1;
    }
    /**
     * Discards pending changes through the trust manager.
     */
    public void reset() {
	if(initialized){
	    trustMgr.reset();
	}
    }
}
