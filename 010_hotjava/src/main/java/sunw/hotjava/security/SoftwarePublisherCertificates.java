/*
 * Preference pane that lists the software publisher certificates held by the shared SSLTrustMgr
 * and lets the user view or delete the selected one. The constructor lays out a heading, column
 * captions, a seven-row list and a View/Remove button row in one GridBagLayout. It then registers
 * the pane as a property-change listener on the trust manager and fills the list. A button click
 * finds the selected name's certificate through the trust manager and either opens a
 * ViewCertificateDialog or deletes it. The list is rebuilt only when the manager fires a "Reset"
 * property. apply and reset are passed on to the manager, and the listener stays registered until
 * stop is called.
 */
package sunw.hotjava.security;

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

import javax.security.cert.X509Certificate;

import sunw.hotjava.applet.PrefsPanel;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UIHJButtonGroup;

/**
 * Pane for editing software publisher certificates. All the real work
 * is done in SSLTrustMgr.
 *
 * @see SSLTrustMgr
 */

public class SoftwarePublisherCertificates extends Panel
    implements PrefsPanel, ActionListener, PropertyChangeListener {
  /**
   * Shared property source for every caption, font name and button label key used by this pane.
   */
  private final HJBProperties properties = HJBProperties.getHJBProperties("hjbrowser");
  
  /**
   * Property base
   */
  private static final String propsname = "security.preference.softwarepublishercertificates.";
  /**
   * Returns the raw property text; font entries are turned into Font objects with Font.decode in
   * the constructor.
   */
  private String getProp(String key) { return properties.getProperty(key); }
  
  Label label;
  MultiLineLabel mlabel1, mlabel2, heading, body;
  /**
   * Seven visible rows; each row holds only a certificate's display name, which actionPerformed
   * maps back to a certificate.
   */
  List list = new List(7);
  UIHJButton view, remove;
  /**
   * apply and reset reach the trust manager only once the constructor has set this flag.
   */
  private boolean initialized = false;
  SSLTrustMgr trustMgr;
  
  public SoftwarePublisherCertificates(KeyListener ekl) {
    
    Font regFont = Font.decode(getProp("security.preference.font.regular"));
    Font headFont = Font.decode(getProp("security.preference.font.headings"));
    Font boldFont = Font.decode(getProp("security.preference.font.regularBold"));
    
    heading = new MultiLineLabel(getProp(propsname + "title"), headFont);
    body = new MultiLineLabel(getProp(propsname + "body"), regFont);
    body.setMarginWidth(20);
    
    initialized = true;
    
    trustMgr = (SSLTrustMgr) SSLTrustMgr.getTrustManager();
    // Registered so that "Reset" events rebuild the list; stop removes this registration.
    trustMgr.addPropertyChangeListener(this);
    
    GridBagLayout gb = new GridBagLayout();
    setLayout(gb);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = 10;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.ipady = 0;
    gbc.ipadx = 0;
    gbc.insets = new Insets(10,10,0,0);
    add(heading,gbc);
    gbc.gridy = 1;
    add(body,gbc);

    gbc.weightx = 0;
    mlabel1 = new MultiLineLabel(getProp("security.preference.tag1.certificatesOwner"), boldFont );
    mlabel2 = new MultiLineLabel(getProp("security.preference.tag2.certificatesIssuer"), boldFont );
    gbc.gridx  = 0;
    gbc.gridy  = 3;
    // The owner caption at column 0 gets weight 2 and the issuer caption at column 4 gets weight
    // 4, so the issuer column takes twice the share of extra width.
    gbc.weightx= 2;
    gbc.gridwidth = 1;
    add(mlabel1, gbc);
    gbc.weightx = 4;
    gbc.gridx   = 4;
    add(mlabel2,gbc);

    gbc.gridy = 4;
    // REMAINDER plus fill BOTH lets the list span the rest of row 4 and grow in both directions.
    gbc.gridwidth = gbc.REMAINDER;
    gbc.gridx = 0;
    gbc.insets = new Insets(10,10,10,10);
    gbc.fill = GridBagConstraints.BOTH;
    add(list, gbc);
  
    Panel  vrpanel = new Panel();      // View/Remove button panel
    UIHJButtonGroup vrbuttons = new UIHJButtonGroup(properties);

    view = new UIHJButton(
      "security.preference.certificatesView", properties );
    remove = new UIHJButton(
      "security.preference.certificatesDelete", properties );
    vrbuttons.addButtonToGroup(view);
    vrbuttons.addButtonToGroup(remove);

    vrpanel.add(view);
    view.setDefaultButton(false);
    view.setFont(regFont);
    remove.setFont(regFont);
    view.addActionListener(this);
    remove.addActionListener(this);
    
    vrpanel.add(remove);
    gbc.gridy  = 6;
    gbc.gridwidth = 10;
    gbc.gridx  = 0;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill   = GridBagConstraints.HORIZONTAL;
    gbc.weightx= 1;
    add( vrpanel, gbc);

    //
    // Make last line filler to absorb extra space.
    //
    Label fill = new Label();
    gbc.gridy = 7;
    gbc.weightx = 0;
    gbc.weighty = 1;
    gbc.fill = gbc.BOTH;
    // A gridheight of 0 equals REMAINDER, so this filler is the last row, and its weighty of 1
    // takes all spare height and keeps the content at the top.
    gbc.gridheight = 0;
    add(fill, gbc);

    //
    // Build initial list
    //
    refreshList();
  }
  
  /**
   * Clears the list and refills it from the manager's session certificates, keeping only entries
   * whose type field is 3, then selects the first row so View and Remove have a default target.
   */
  private void refreshList() {
    list.removeAll();
    CertificateTrust [] certs = trustMgr.getSessionCerts();
    for (int i = 0; i < certs.length; i++) {
      // only software publisher certificates are listed here
      if (certs[i].type != 3) {
        continue;
      }
      list.add(certs[i].getName());
    }
    list.select(0);
  }
    
  public void actionPerformed(ActionEvent e) {
    // The certificate is found again from the displayed name; when getCertificate returns null,
    // neither button does anything.
    X509Certificate cert = trustMgr.getCertificate(list.getSelectedItem());
    if (cert != null) {
     if (e.getSource() == view) {
       showDetails(cert);
       return;
     }
     
     if (e.getSource() == remove) {
       // The list is not edited here; it changes only when the trust manager later fires a "Reset"
       // event.
       trustMgr.deleteCertificate(cert);
     }
    }
  }

  private void showDetails(X509Certificate cert) {
    if (cert != null) {
      // A fresh Frame serves as the dialog's owner because this pane holds no frame reference.
      new ViewCertificateDialog(new Frame(), cert).show();
    }
  }
  
  public void propertyChange(PropertyChangeEvent event) {
    // The match ignores case, and every other property name is ignored.
    if (event.getPropertyName().equalsIgnoreCase("Reset")) {
      refreshList();
    }
  }

  public int apply(){
    if (initialized) {
      trustMgr.apply();
    }
    // Returns 1 whether or not the trust manager was reached.
    return 1;
  }

  public void stop(){
    trustMgr.removePropertyChangeListener(this);
  }

  public void reset() {
    if (initialized) {
      trustMgr.reset();
    }
  }
}
