/*
 * Asks the user whether to trust the signers of code, given a two-dimensional array of certificate
 * chains. Each certificate gets a display name: its organization plus its common name, or its
 * organizational unit when the common name is "Unknown Name". In basic mode, "yes" grants session
 * trust to every named certificate. In any other mode, "continue" rebuilds the dialog as a
 * scrollable list with a checkbox and a view button for each certificate. OK then records session
 * or permanent trust for the checked ones through the trust manager and sets a result code.
 */
package sunw.hotjava.security;

import java.awt.Checkbox;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.security.cert.X509Certificate;

import sun.security.x509.X500Name;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.UIHJButton;

class CodeSignerTrustAuthorizerDialog
    extends TrustAuthorizerDialog {

    /**
     * Prefix for every property key this dialog reads, such as the descriptions and the view
     * button label.
     */
    private static String propname = "security.code.trust.authorizer";

    //the chain of certificates.
    private X509Certificate certs[][];

    //checkboxes are indexed by the commonname.
    private Hashtable checkboxes = new Hashtable();

    //search the certificate by the commonname.
    private Hashtable nametocert = new Hashtable();

    //the inset between the certificate components
    final static int  CERTINSET = 24;
    final static int LINEBREAK = 10;

    CodeSignerTrustAuthorizerDialog(X509Certificate certs[][]) {
	super(HJBProperties.getHJBProperties("hjbrowser"));
	
	this.certs = certs;

	// The mode string is inherited and compared without case, so any value other than "basic"
	// builds the admin dialog.
	if (securityMode.equalsIgnoreCase("basic")){
	    constructBasic((GridBagLayout)this.getLayout());
	}else{
	    constructAdmin((GridBagLayout)this.getLayout());
	} //if
    } //CodeSignerTrustAuthorizerDialog


    private void constructBasic(GridBagLayout gb){
	String desp = props.getProperty(propname+".basic.desp", "Empty");

	//generate the content.
	for (int i = 0; i < certs.length; i ++){
	    for (int j = 0; j < certs[i].length; j++){
		// The cast needs getSubjectDN to return an X500Name; any other implementation throws
		// ClassCastException here.
		X500Name subject = (X500Name)certs[i][j].getSubjectDN();
		String commonname = SSLUtils.getCommonName(subject);
		if (commonname.equals("Unknown Name")){
		    commonname = SSLUtils.getOrgUnit(subject);
		} //if
		// For organization O and common name C, the key is "O C". A later certificate with the
		// same key replaces the earlier one in the map.
		String name = SSLUtils.getOrg(subject)+" "+commonname;
		nametocert.put(name, certs[i][j]);
	    }//for
	}//for

	// Hands the description and property prefix to the superclass overload, which lays out the
	// basic page.
	constructBasic(gb, desp, propname);
    } //constructBasic


    //construct the dialog for admin user.
    private void constructAdmin(GridBagLayout gb){
	String desp = props.getProperty(propname+".admin.desp", "Empty");
	constructAdmin(gb, desp);
    } //constructAdmin


    /**
     * Builds the admin second page, shown after "continue", where certificates are picked one by
     * one.
     */
    private void continuePage(GridBagLayout gb){
	String desp = props.getProperty(propname+".admin.continue.desp",
					"Empty");

	ScrollPane scr = new ScrollPane();
	Panel thepanel = new Panel();
	
	thepanel.setLayout(new GridBagLayout());
	
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	c.insets = new Insets(0, 0, 0, 0);

	//one row per certificate.
	int row = 0;

	//generate the content.
	for (int i = 0; i < certs.length; i ++){
	    for (int j = 0; j < certs[i].length; j++){
		X500Name subject = (X500Name)certs[i][j].getSubjectDN();
		String commonname = SSLUtils.getCommonName(subject);
		if (commonname.equals("Unknown Name")){
		    commonname = SSLUtils.getOrgUnit(subject);
		} //if
		String name = SSLUtils.getOrg(subject)+" "+commonname;

		// Checkboxes start unchecked, so pressing OK without ticking any of them gives result 0
		// and grants nothing.
		Checkbox cb = new Checkbox(name, false);

		c.gridx = 0;
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		thepanel.add(cb, c);

		c.gridx = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE; 
		c.weightx = 1.;
		UIHJButton bt = new UIHJButton(propname+".view", props);
		// The command carries the display name so that actionPerformed can find the certificate in
		// nametocert.
		bt.setActionCommand("view:"+name);
		bt.addActionListener(this);
		thepanel.add(bt, c);
		row++;

		// Both maps share the display name as key, so duplicate names leave only the last checkbox
		// to be read at OK.
		checkboxes.put(name, cb);
		nametocert.put(name, certs[i][j]);
	    }//for

	    scr.add(thepanel);
	}//for

	String title = props.getProperty(propname+".admin.continue.label");
	continuePage(gb, desp, scr, title);
    } //continuePage


    //handle all actions, instead of declaring listeners.
    public void actionPerformed(ActionEvent e){
	Object source = e.getSource();
	// Clears the current components and rebuilds the dialog in place, resizing it to fit the
	// longer page.
	if (source == continues){
	    invalidate();
	    removeAll();
	    continuePage((GridBagLayout)this.getLayout());
	    resize(getPreferredSize());	    
	    validate();
	}else if (source == ok){
	    //session and permanent terms are handled differently.
	    CertificateTrust trust;
	    boolean checked = false;
	    // Session grants give result 1 and permanent grants give result 2; with nothing checked,
	    // either branch gives 0.
	    if (certTerm.getSelectedCheckbox() == session){
		String commonname;
		X509Certificate x;
		for(Enumeration names = checkboxes.keys(); 
		    names.hasMoreElements();
		    ){
		    commonname = (String)(names.nextElement());
		    x = (X509Certificate)nametocert.get(commonname);
		    if (((Checkbox)checkboxes.get(commonname)).getState()){
			if (checked != true){checked = true;}
			trust = new CertificateTrust(5,
						     13,
						     false);
			trust.setKey(x);
			trustMgr.setTrustForCert(trust);
		    }//if
		}//for

		//return proper value.
		result = checked ? 1 : 0;
	    }else{
		String commonname;
		X509Certificate x;
		for(Enumeration names = checkboxes.keys(); 
		    names.hasMoreElements();
		    ){
		    commonname = (String)(names.nextElement());
		    x = (X509Certificate)nametocert.get(commonname);
		    if (((Checkbox)checkboxes.get(commonname)).getState()){
			if (checked != true){checked = true;}

			trust = new CertificateTrust(3,
						     13,
						     false);
			trust.setKey(x);
			trustMgr.setTrustForCert(trust);
		    }//if
		}//for
		// Only the permanent branch calls apply after recording the trust entries.
		trustMgr.apply();

		//return proper value.
		result = checked ? 2 : 0;
	    }//if

	    // Returning here skips the superclass handler for OK.
	    closeDialog();
	    return;
	}else if (source == yes){
	    // In basic mode there are no checkboxes, so every certificate in nametocert gets session
	    // trust and the result is 1. In admin mode, "yes" falls through to the superclass.
	    if (securityMode.equalsIgnoreCase("Basic")){
		String commonname;
		X509Certificate x;
		CertificateTrust trust;
		for(Enumeration names = nametocert.keys(); 
		    names.hasMoreElements();
		    ){
		    commonname = (String)(names.nextElement());
		    x = (X509Certificate)nametocert.get(commonname);
		    trust = new CertificateTrust(5,
						 13,
						 false);
		    trust.setKey(x);
		    trustMgr.setTrustForCert(trust);
		}//for
		closeDialog();
		result = 1;
		return;
	    }//if
	}else if (source instanceof UIHJButton){
	    String cmd = ((UIHJButton)source).getActionCommand();
	    if (cmd.startsWith("view:")){
		// Takes the text after the first colon, so display names that contain colons stay whole.
		String item = cmd.substring(cmd.indexOf(":")+1);
		showDetails((X509Certificate)nametocert.get(item));
	    } //if
	} //if
	// Reached for "continue", for view buttons, for admin-mode "yes" and for all other sources.
	super.actionPerformed(e);
    } //actionPerformed


    public void processEnterEvent(java.awt.event.KeyEvent event) {
	// Pressing Enter behaves exactly like clicking OK.
	actionPerformed(new ActionEvent(ok, 0, ""));
    }

    // Bring up a dialog to view the details of the certificate.
    private void showDetails(X509Certificate x){
	// The lookup yields null when no certificate is stored under the button's name; no dialog is
	// shown then.
	if (x == null) return;
	
	ViewCertificateDialog vcd = new ViewCertificateDialog(HJBProperties.getLastFocusHolder(),
						     x, true);
	vcd.show();
    } //showDetails

} //CodeSignerTrustAuthorizerDialog
