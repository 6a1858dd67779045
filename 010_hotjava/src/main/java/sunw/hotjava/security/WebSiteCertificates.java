/*
 * Preferences panel that lists session certificates from the shared SSLTrustMgr and lets the user
 * view or remove the selected one. The constructor lays out the heading, column labels, list and
 * buttons, registers the panel as a property change listener on the trust manager, and then fills
 * the list. A "Reset" property event rebuilds the list, and stop must be called to unregister.
 * apply and reset pass straight through to the trust manager's own apply and reset.
 */
package sunw.hotjava.security;

import java.awt.Container;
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
 * The Web Site Certificates prefs panel.
 *
 */
public class WebSiteCertificates extends Panel implements PrefsPanel, ActionListener, PropertyChangeListener
{

    /**
     * Shared browser properties; every label text, font and button key on this panel is looked up
     * here.
     */
    private final HJBProperties properties = HJBProperties.getHJBProperties ( "hjbrowser" );
    private static final String propsname = "security.preference.websitecertificates.";

    /**
     *  my handle for props
     *
     */
    private String getProp ( String s )
    {
        return properties.getProperty ( s );
    }

    Label               label;
    MultiLineLabel      mlabel1;
    MultiLineLabel      mlabel2;
    MultiLineLabel      heading;
    MultiLineLabel      body;

    List                list        = new List(7);           
    UIHJButton          view;
    UIHJButton          remove;

    private boolean     initialized = false;

    /**
     * Trust manager singleton: it supplies the list contents, maps names back to certificates, and
     * carries out deletion, apply and reset.
     */
    SSLTrustMgr         trustMgr;
    /**
     * 'constructor'
     *
     */
    public  WebSiteCertificates ( KeyListener parent )
    {   
        // Each font is decoded from a property string, then reused for the heading, the body text
        // and the bold column labels.
        Font RFont = Font.decode ( getProp ( "security.preference.font.regular" ) );
        Font HFont = Font.decode ( getProp ( "security.preference.font.headings" ) );
        Font BFont = Font.decode ( getProp ( "security.preference.font.regularBold" ) );

        heading = new MultiLineLabel ( getProp ( propsname+"heading" ),         HFont );
        body    = new MultiLineLabel ( getProp ( propsname+"body" ),            RFont );
       
       
        initialized = true;        
       
        trustMgr = (SSLTrustMgr)SSLTrustMgr.getTrustManager();
        // From here on, the panel receives trust-manager change events until stop removes it.
        trustMgr.addPropertyChangeListener(this);
           		  
        setLayout(new GridBagLayout());
        
        // constraints for all items.
        //
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = 10;
        constraints.gridheight = 1;             
           
        constraints.weightx = 1.0;
        constraints.weighty = 0;
        constraints.anchor  = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.ipady = 0;
        constraints.ipadx = 0;
        constraints.insets = new Insets( 10, 10, 0 ,0);
        add(heading, constraints);    

        constraints.gridy=1;
        
        add ( body, constraints );


        //
        // flags
 
        // First item - set the weight to something small.
        //
        constraints.weightx = 0.0;
        
            
        mlabel1 = new MultiLineLabel( getProp ( "security.preference.tag1."+"certificatesOwner" ), BFont );
        mlabel2 = new MultiLineLabel( getProp ( "security.preference.tag2."+"certificatesIssuer" ),BFont );

        constraints.gridx       = 0;
        // Row 3 holds the owner and issuer column labels at columns 0 and 4; their weightx of 2
        // and 4 gives the issuer column the larger share of spare width.
        constraints.gridy       = 3;
        constraints.weightx     = 2.0;
        constraints.gridwidth   = 1;
        add(mlabel1,constraints);

        constraints.weightx = 4.0;
        constraints.gridx   = 4;

        add(mlabel2,constraints);
        
        constraints.gridy       = 4;
        // gridwidth 0 is GridBagConstraints.REMAINDER, so the list spans the rest of row 4, and
        // with fill BOTH it grows in both directions.
        constraints.gridwidth   = 0;
        constraints.gridx       = 0;
        constraints.insets      = new Insets(10,10,10,10);
        constraints.fill        = GridBagConstraints.BOTH;
       
        add(list,constraints);
        
        Container buttonContainer = new Panel();

     
        UIHJButtonGroup bg = new UIHJButtonGroup ( properties );

        view  = new UIHJButton ( "security.preference.certificatesView", properties );
        remove = new UIHJButton ("security.preference.certificatesDelete", properties );
        
        buttonContainer.add(view);
        
        buttonContainer.add(remove);
        bg.addButtonToGroup ( view );
        bg.addButtonToGroup ( remove );
        view.setDefaultButton(false);

        // Both buttons report to actionPerformed, which tells them apart by the event source.
        view.addActionListener  (this);      
        remove.addActionListener(this);
      
        constraints.gridy       = 5;
        constraints.gridwidth   = 10;
        constraints.gridx       = 0;
        // button panel is aligned to the EAST
        constraints.anchor      = GridBagConstraints.EAST;
        constraints.fill        = GridBagConstraints.HORIZONTAL;
        constraints.weightx     = 1.0;
        
        add(buttonContainer,constraints);

        Label label = new Label();

        // A blank label in the last row with weighty 1 absorbs leftover vertical space, holding
        // the rows above at the top.
        constraints.gridy = 7;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        add(label,constraints);

        // The list is filled last, after trustMgr is set, because refreshList reads from it.
        refreshList();
   
    }

    private void refreshList()
    {
        // The list is cleared first so that a rebuild after a Reset event does not duplicate
        // entries.
        list.removeAll();

        CertificateTrust certificateTrustArray[] = trustMgr.getSessionCerts();
        for(int i =0; i < certificateTrustArray.length; i++)
        {
            // Only certificates whose type field equals 2 are listed, and each is shown by its
            // display name.
            if(certificateTrustArray[i].type == 2)
                list.add(certificateTrustArray[i].getName());
        }
        // Preselects the first entry so that View and Remove act on it without the user choosing
        // one.
        list.select(0);
    }                             

public void actionPerformed(ActionEvent event)
{
    // The selected display name is mapped back to a certificate; if the trust manager returns
    // null, neither button does anything.
    X509Certificate cert = trustMgr.getCertificate(list.getSelectedItem());
    if(cert == null)
        return;

    if(event.getSource() == view)
    {
        showDetails(cert);
    } else if(event.getSource() == remove)
    {
        // The list is not rebuilt here; entries change only when refreshList runs, for example on
        // a Reset event.
        trustMgr.deleteCertificate(cert);
    }

}

private void showDetails(X509Certificate cert)
{
    if(cert != null)
    {
        // A new Frame serves only as the owner of the dialog.
        Frame cmdCenterFrame = new Frame();
        (new ViewCertificateDialog(cmdCenterFrame, cert)).show();
    }
}


    public void propertyChange(PropertyChangeEvent e)
    {       
        // Only the event's property name is checked, ignoring case; any other event leaves the
        // list as it is.
        if(e.getPropertyName().equalsIgnoreCase("Reset"))
        {                                                                                                     
            refreshList();
        }                           
    }
    
    /**
     * Applies the changes
     *
     * @see PrefsPanel
     */
    public int apply()
    {
        if(initialized)
        {
            trustMgr.apply();
         }
        return 1;
    }
    
    /**
     * Informs the panel that it is about to die
     * and allows the panel to unhook any event listeners
     * it may have on other components.
     *
     * @see PrefsPanel
     */
    public void stop()
    {
        // Undoes the registration made in the constructor, so this panel stops receiving Reset
        // events.
        trustMgr.removePropertyChangeListener(this);
    }

    public 
    void reset()
    {
        if(initialized)
        {
            trustMgr.reset();
        }
    }

}
