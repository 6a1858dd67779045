/*
 * Shows the user details of an encrypted connection: the host from the URL, the cipher suite
 * broken into one part per line, and explanatory text from the hjbrowser properties. A View button
 * appears only when a certificate was given, and it opens a ViewCertificateDialog built in the
 * constructor. Close or the window's close box disposes the dialog. The constructor shows the
 * dialog itself, so callers only create it.
 */
package sunw.hotjava.security;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.security.cert.X509Certificate;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UserDialog;

class EncriptedDialog extends UserDialog implements ActionListener {
    
    UIHJButton view; //View Certificate...
    UIHJButton close; //Close
    ViewCertificateDialog viewCert;

    /**
     * Disposes the dialog when the window is closed from its frame, matching what the Close button
     * does.
     */
    static class WindowEventHandler extends WindowAdapter {
	private EncriptedDialog dialog;

	public void windowClosing(WindowEvent event) {
	   dialog.dispose();
	}

	WindowEventHandler(EncriptedDialog dialog) {
	    this.dialog = dialog;
	}
    }




    private final static
	    HJBProperties props = HJBProperties.getHJBProperties("hjbrowser");

    private final static
	    String propsname = "security.preference.encripteddialog";


    public EncriptedDialog(Frame theFrame, URL url, String cipher, X509Certificate cert) {
	super(propsname, theFrame, true, HJBProperties.getHJBProperties("hjbrowser"));
	// Built up front whatever the certificate is, and only shown when the View button is pressed.
	viewCert = new ViewCertificateDialog(theFrame, cert);

        GridBagLayout layout = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();


	setLayout(layout);

	constraints.gridx = 0;
	constraints.gridy = GridBagConstraints.RELATIVE;
	constraints.fill = GridBagConstraints.NONE;
	constraints.insets = new Insets(10, 40, 10, 40);

	// Missing property keys fall back to the text UNKNOWN rather than null.
	MultiLineLabel prompt1 = new MultiLineLabel(props.getProperty(propsname + ".prompt1", "UNKNOWN"), 40, 0, 0 );
	constraints.anchor = GridBagConstraints.NORTHWEST;
	add(prompt1, constraints);

	String hostname = url.getHost();
	Label host = new Label(hostname, Label.CENTER);
	constraints.anchor = GridBagConstraints.CENTER;
	add(host, constraints);

	MultiLineLabel prompt2 = new MultiLineLabel(props.getProperty(propsname + ".prompt2", "UNKNOWN"), 40, 0, 0);
	constraints.anchor = GridBagConstraints.NORTHWEST;
	add(prompt2, constraints);

	// With no cipher the suite text stays empty; otherwise SSLCipher.convert turns the cipher name
	// into display text.
	String suite = "";
	if(cipher != null) {
	    suite = SSLCipher.convert(cipher);
	}

	// Each comma becomes a line break, so a text such as a,b,c shows on three lines.
	MultiLineLabel suiteMsg = new MultiLineLabel(suite.replace(',','\n'), 80, 0, 1);
	constraints.anchor = GridBagConstraints.CENTER;
	add(suiteMsg, constraints);

	MultiLineLabel desp = new MultiLineLabel(props.getProperty(propsname + ".desp", "UNKNOWN"), 40, 0, 1);
	constraints.anchor = GridBagConstraints.NORTHWEST;
	add(desp, constraints);

	if(cert != null) {
	    view = new UIHJButton(propsname+".viewbutton", props);
	    view.addActionListener(this);
	    constraints.anchor = GridBagConstraints.NORTHEAST;
	    add(view, constraints);
	}

	close = new UIHJButton(propsname+".closebutton", true, props);
	constraints.anchor = GridBagConstraints.EAST;
	add(close, constraints);
	close.addActionListener(this);

	// An empty label spanning the remaining rows takes all the spare vertical weight, pushing the
	// content above it to the top.
	Label lab = new Label();
	constraints.gridheight = GridBagConstraints.REMAINDER;
	constraints.weighty = 1;
	constraints.fill = GridBagConstraints.VERTICAL;
	add(lab, constraints);

	this.addWindowListener(new WindowEventHandler(this));
	setSize(450,400);
	centerOnScreen();
	show();
	
    }

    /**
     * Every listener registered here is a UIHJButton, so the cast holds; view stays null without a
     * certificate and then never matches the source.
     */
    public void actionPerformed(ActionEvent event) {
	UIHJButton button = (UIHJButton) event.getSource();
	if (button == view) {
	    viewCert.show();
	}
	else if (button == close) {
	    dispose();
	}
    }
    
}
