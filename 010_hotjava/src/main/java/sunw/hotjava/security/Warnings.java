/*
 * Preferences panel with four checkboxes, each tied to one property key in warnings, all read from
 * and written to the shared "hjbrowser" HJBProperties. The constructor reads each key to set its
 * checkbox, and apply writes every checkbox state back under the same key as "true" or "false".
 * stop detaches the key listener that the constructor attached to each box.
 */
package sunw.hotjava.security;

import java.awt.Checkbox;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.KeyListener;

import sunw.hotjava.applet.PrefsPanel;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.MultiLineLabel;

public
class Warnings extends Panel implements PrefsPanel
{
    // listener added to every checkbox and removed again in stop()
    private KeyListener  keylistener;    

    private static String propname          = "security.preference.";
    private HJBProperties    props               = HJBProperties.getHJBProperties ( "hjbrowser" );
    private boolean          initialized         = false;

    /**
     * Parallel arrays indexed 0..3: warning[i] shows the setting stored under key warnings[i],
     * whose text at construction is kept in warningSetting[i]. They must stay the same length,
     * because both loops run to warning.length.
     */
    Checkbox []     warning         = new Checkbox[4];
    String []       warningSetting  = new String[4];
    String []       warnings        = { 
                                          "security.preference.tosecuresite.warn"
                                        , "hotjava.warning.leaving.securewebsite"
                                        , "hotjava.warning.sendingdata.securewebsite" 
                                        , "hotjava.warning.sendingdata.website" 
                                      };
    public 
    Warnings ( KeyListener kl )
    {
        super();

        GridBagConstraints c = new GridBagConstraints();
        setLayout ( new GridBagLayout() );
        keylistener = kl;
        initialized = true;               
    
        Font RFont = Font.decode ( props.getProperty ( propname+"font." + "regular" ) );        
    
        MultiLineLabel wH = new MultiLineLabel ( props.getProperty (propname+"warnings.heading" ), 
                                                 Font.decode ( props.getProperty ( propname + "font." + "headings" ) ) );
        
        c.gridy = 0; c.gridx = 0; c.gridheight = 1; c.gridwidth = 1;
        c.weightx = 1.0; c.weighty = 0.0; c.insets = new Insets (0, 0, 10, 10 ); c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        add ( wH, c );        

        // gridy -1 is GridBagConstraints.RELATIVE, so each checkbox is placed just below the
        // component added before it.
        c.insets = new Insets (10, 10, 10, 10 ); c.gridy=-1;
        
        for ( int i = 0; i < warning.length; i++ )
        {
            warningSetting[i] = new String( props.getProperty( warnings[i] ));
            // A stored value with no characters counts as enabled, so the checkbox starts ticked;
            // any text other than "true" starts it unticked.
            if ( warningSetting[i].length() == 0 ) warningSetting[i] = "true";           
            // Label keys are numbered from 1, so warning[0] takes its text from
            // security.preference.warnings.checkBox1.
            warning[i]        = new Checkbox ( props.getProperty ( propname + "warnings.checkBox"+(i+1) ), 
                                               warningSetting[i].equals("true") );
            warning[i].addKeyListener   ( keylistener );
            warning[i].setFont ( RFont );
            add ( warning[i], c );    
        }

        // A blank label in the last row takes all extra vertical space, which keeps the checkboxes
        // at the top.
        c.weighty = 1.0; c.fill = GridBagConstraints.VERTICAL; c.gridheight = GridBagConstraints.REMAINDER;
        add ( new Label(), c );
    }    

  public int apply()      
    {
        if(initialized)
        {     
            for ( int i = 0; i < warning.length; i++ )
            {
                props.put ( warnings[i], warning[i].getState() ? "true" : "false" );
            }                    
        }    
        
        return 1;
    }

  public void stop()
    {
        for ( int i = 0; i < warning.length; i++ )
        {           
            warning[i].removeKeyListener    ( keylistener );           
        }
    }
}
