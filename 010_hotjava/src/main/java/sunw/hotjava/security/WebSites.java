/*
 * Preferences panel that only shows a heading and body text read from the shared "hjbrowser"
 * properties. It has no controls, so apply saves nothing and returns 0, and stop has no listeners
 * to remove.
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
 * Panel which allows the user to set their web site security preferences.
 *
 *
 */
public
class WebSites extends Panel implements PrefsPanel
{
    private static String propname          = "security.preference."; 
    private HJBProperties    props               = HJBProperties.getHJBProperties ( "hjbrowser" );
    

    public 
    WebSites( KeyListener kl )
    {
        super();

        GridBagConstraints c = new GridBagConstraints();       
        setLayout( new GridBagLayout() );

        Font RFont = Font.decode ( props.getProperty ( propname +"font."     +   "regular" ) );        
        Font HFont = Font.decode ( props.getProperty ( propname +"font."     +  "headings" ) );        

        MultiLineLabel wH = new MultiLineLabel ( props.getProperty ( propname + "heading.WebSites" ), HFont );
        MultiLineLabel wB = new MultiLineLabel ( props.getProperty ( propname + "body.WebSites"    ), RFont );

        c.gridy = 0; c.gridx = 0; c.gridheight = 1; c.gridwidth = 1;
        // weighty 4 here and 96 on the body row split spare vertical space 4:96, so the body row
        // takes nearly all of it. NORTHWEST keeps both labels at the top-left of their cells.
        c.weightx = 0.0; c.weighty = 4.0; c.insets = new Insets (10, 10, 10, 10 ); c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
           add ( wH, c );        

        c.gridy = 1; c.weighty = 96.0;
           add ( wB, c );

    }
    
    public int apply()
    {           
        return 0;
    }
    
    public void stop()
    {    
    }            
}
