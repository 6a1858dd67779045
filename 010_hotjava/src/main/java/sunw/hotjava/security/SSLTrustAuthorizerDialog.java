/*
 * Dialog used by SSLTrustAuthorizer to ask whether one X.509 certificate should be trusted. The
 * constructor picks the basic or the admin page from the inherited securityMode. A continue button
 * swaps in a second page that has a View button for the certificate's details. OK sets result to 1
 * for the session choice or to 2 otherwise, then closes the dialog.
 */
package sunw.hotjava.security;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.security.cert.X509Certificate;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.UIHJButton;

class SSLTrustAuthorizerDialog extends TrustAuthorizerDialog {
    private static String propname = "security.ssl.trust.authorizer";
    private X509Certificate entity;
    static final int CERTINSET = 24;
    static final int LINEBREAK = 10;

    SSLTrustAuthorizerDialog(X509Certificate entity) {
	super(HJBProperties.getHJBProperties("hjbrowser"));
	this.entity = entity;

	// Any mode other than "Basic", compared without regard to case, gets the admin page.
	if (securityMode.equalsIgnoreCase("Basic"))
	    constructBasic((GridBagLayout)this.getLayout());
	else
	    constructAdmin((GridBagLayout)this.getLayout());
    }

    private void constructBasic(GridBagLayout gridbag) {
	String desp = props.getProperty(propname+".basic.desp");
	constructBasic(gridbag, desp, propname);
    }

    private void constructAdmin(GridBagLayout gridbag) {
	String desp = props.getProperty(propname+".admin.desp");
	constructAdmin(gridbag, desp);
    }

    private void continuePage(GridBagLayout gridbag) {
	String desp = props.getProperty(propname+".admin.continue.desp");
	view = new UIHJButton(propname+".view", props);
	view.addActionListener(this);

	String  label = props.getProperty(propname+".admin.continue.label");
	continuePage(gridbag, desp, view, label);
    }

    /**
     * Enter acts as the OK button.
     */
    public void processEnterEvent(KeyEvent e) {
	actionPerformed(new ActionEvent(ok, 0, ""));
    }

    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();

	// The continue page replaces every component, and the dialog is resized to the new page's
	// preferred size.
	if (source == continues) {
	    invalidate();
	    removeAll();
	    continuePage((GridBagLayout)this.getLayout());
	    resize(getPreferredSize());
	    validate();
	} else if (source == view) {
	    showDetails(entity);
	} else if (source == ok) {
	    // Result 2 covers any selection other than session, including no selection.
	    if (certTerm.getSelectedCheckbox() == session) 
		result = 1;
	    else
		result = 2;
	    closeDialog();
	}
	
	// Every event, whether handled above or not, is also passed to the superclass.
	super.actionPerformed(e);
    }
    /*
     * Show the details of this certificate in a new dialog window
     */
    private void showDetails(X509Certificate key) {
	if (key == null)
	    return;

	// The details dialog is owned by the last focus holder and shown apart from this one.
	ViewCertificateDialog p = new ViewCertificateDialog
	    (HJBProperties.getLastFocusHolder(), key, true);
	p.show();
    }
}
