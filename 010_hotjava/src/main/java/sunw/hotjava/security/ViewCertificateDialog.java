/*
 * Dialog that shows an X.509 certificate's subject, issuer, validity period, serial number and MD5
 * fingerprint. Each field is a property-driven caption followed by an indented value in one
 * GridBagLayout column. The constructor reads both distinguished names and formats them with
 * SSLUtils. It formats the two dates with a configurable pattern and builds the fingerprint
 * through getDigest and hexDigits. With showDesc set, an extra description appears under the icon
 * and the issuer block is drawn in bold. A null certificate leaves the names null and the date and
 * serial labels null, and makes the fingerprint empty. Both the Close button and the window's
 * close box dispose the dialog.
 */
package sunw.hotjava.security;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import sun.security.x509.X500Name;

import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UserDialog;
import sunw.hotjava.ui.UserImageLabel;

/*
 * Dialog Box for viewing certificates.  Pops up when "view" button 
 * is pressed.
 */

class ViewCertificateDialog extends UserDialog
    implements ActionListener {

    /**
     * Disposes the dialog it was given when the user closes the window through the title bar.
     */
    static class WindowEventHandler extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            dialog.dispose();
        }
        WindowEventHandler(ViewCertificateDialog d) { dialog = d; }
        private ViewCertificateDialog dialog;        
    }

    /**
     * Source for the captions and icon; hjbProperties below, read from the same "hjbrowser" set,
     * supplies the date pattern and range separator.
     */
    private static final HJBProperties properties =
      HJBProperties.getHJBProperties("hjbrowser");
    
    /**
     * Property base
     */
    private static final String propsname = "security.preference.viewcertificatedialog";

    private HJBProperties hjbProperties =
      HJBProperties.getHJBProperties("hjbrowser");
    
    public ViewCertificateDialog (Frame pFrame, 
        X509Certificate cert) {
        // The two-argument form never shows the description and never bolds the issuer.
        this(pFrame,cert,false);
    }
    
    public ViewCertificateDialog (Frame pFrame, 
        X509Certificate cert, boolean showDesc) {
        super(propsname, pFrame, true,
          HJBProperties.getHJBProperties("hjbrowser"));

        X500Name issuer = null;
        X500Name owner = null;
        
        if ( cert != null) {
            // The SSLUtils helpers take X500Name, so both Principal values are cast; with a null
            // certificate both names stay null.
            issuer = (X500Name)cert.getIssuerDN();
            owner  = (X500Name)cert.getSubjectDN();
        }
        
        setLayout (new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(5, 0, 5, 0);
        
        //  Add a certificate icon.
        
        UserImageLabel quest =
            new UserImageLabel("securitydialog.icon.cert", properties);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(10,20,0,40);
        add(quest,gbc);

        if (showDesc) {
          gbc.insets = new Insets(0,0,0,0);
          MultiLineLabel label = new MultiLineLabel(
            properties.getProperty(propsname + ".desp", "UNKNOWN"), 20, 0, 0);
          add(label, gbc);
        }
        
        gbc.insets = new Insets(5,20,0,20);
        Label label = new Label(
          properties.getProperty(propsname + ".subject", "UNKNOWN"));
        add(label, gbc);
        
        gbc.insets = new Insets(0,30,0,0);
        // Four lines, each on its own row: organization, organizational unit, common name,
        // location.
        MultiLineLabel ownerLabel = new MultiLineLabel(SSLUtils.getOrg(owner)
                 +"\n"+SSLUtils.getOrgUnit(owner)+"\n"
                 +SSLUtils.getCommonName(owner)
                 +"\n"+SSLUtils.getLocation(owner), 30, 0, 0);
        add(ownerLabel, gbc);
        
        gbc.insets = new Insets(5,20,0,20);
        label = new Label(
          properties.getProperty(propsname + ".issuer", "UNKNOWN"));
        add(label, gbc);
        
        gbc.insets = new Insets(0,30,0,0);
        
        // Use bold font for trusted by
        
        Font boldfont = null;
        MultiLineLabel issuerLabel;
        if (showDesc) {
          // The bold font keeps the dialog's current face and size, and falls back to a 12-point
          // bold Dialog font when no font is set yet.
          Font f=getFont();
          if (f != null) {
              boldfont = new Font(f.getName(),Font.BOLD,f.getSize());
          } else {
              boldfont = Font.decode("Dialog-bold-12");
          }
          
          issuerLabel = new MultiLineLabel(SSLUtils.getOrg(issuer)
                      +"\n"+SSLUtils.getOrgUnit(issuer)+"\n"
                      +SSLUtils.getCommonName(issuer)
                      +"\n"+SSLUtils.getLocation(issuer), 30, 0, 0, boldfont);
        } else {
          issuerLabel = new MultiLineLabel(SSLUtils.getOrg(issuer)
                      +"\n"+SSLUtils.getOrgUnit(issuer)+"\n"
                      +SSLUtils.getCommonName(issuer)
                      +"\n"+SSLUtils.getLocation(issuer), 30, 0, 0);   
        }
        add(issuerLabel, gbc);
        
        gbc.insets = new Insets(5,20,0,20);
        label = new Label(
          properties.getProperty(propsname + ".valid", ""));
        add(label, gbc);

        String validstr = null;
        if (cert != null) {
           Date from = cert.getNotBefore();
           Date to   = cert.getNotAfter();
          
           // In the default pattern the quoted ", " is literal text between the day and the year.
           String datePattern = 
             hjbProperties.getProperty("dateformat","MMM d', 'yyyy");
           DateFormat df = new SimpleDateFormat(datePattern);

           // The separator comes from the property "-" with default "-", giving text of the form
           // "<from> - <to>" in the chosen pattern.
           validstr = df.format(from)+" "+
             hjbProperties.getProperty("-","-")+" "+df.format(to);
        }

        gbc.insets = new Insets(0,30,0,0);      
        label = new Label(validstr);
        add(label, gbc);

        gbc.insets = new Insets(0,20,0,20);
        label = new Label(
          properties.getProperty(propsname + ".serialnumber", ""));

        add(label, gbc);
        
        gbc.insets = new Insets(0,30,0,0);
        
        String serialnum = null;
        // The serial number is shown as a plain decimal number.
        if (cert != null) serialnum = cert.getSerialNumber().toString();
        label = new Label(serialnum);
        
        add(label, gbc);
        
        gbc.insets = new Insets(0,20,0,20);
        label = new Label(
          properties.getProperty(propsname + ".fingerprint", ""));
        add(label, gbc);
        
        gbc.insets = new Insets(0,30,0,0);
        String fp = getDigest(cert);
        label = new Label(fp);
        add(label, gbc);        

        gbc.insets = new Insets (10,50,5,50);
        gbc.anchor = GridBagConstraints.EAST;

        UIHJButton close = new UIHJButton
          (propsname + ".close", true, properties);
        add(close, gbc);
        
        close.addActionListener(this); 
	
        // Make last line filler to absorb extra space.
	
        Label fill = new Label();
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.VERTICAL;
        add(fill, gbc);

        // Configure position of the dialog

        Dimension mysize = getSize();
      
        Dimension pnsize = pFrame.getSize();
        Dimension screenSize = getToolkit().getScreenSize();
        Point location = pFrame.getLocation();

        location.translate((pnsize.width-mysize.width)/2,
                           (pnsize.height-mysize.height)/2);

        // Clamping keeps the right and bottom edges on screen and never lets either coordinate go
        // below 0.
        location.x = Math.max(0, Math.min(location.x,
                              screenSize.width - getSize().width));
        location.y = Math.max(0, Math.min(location.y, 
                              screenSize.height - getSize().height));

        setLocation(location.x, location.y);

        addWindowListener(new WindowEventHandler(this));
      
        // Final size is 400 by 500, followed by centerOnScreen.
        setSize(400,500);
        centerOnScreen();

    }
    
// ************* Generate fingerprint *********************/


    private String hexDigits(byte b) {
        // Masking with 0xff maps the signed byte to 0..255 (for example -1 becomes 255, shown as
        // "ff"), and a single digit is padded, so 10 becomes "0a".
        String ret = Integer.toHexString(b & 0xff);
        if (ret.length() == 1) ret = "0"+ret;
        return ret;
    } 

    /**
     * Hashes the certificate's encoded bytes with MD5 and joins the 16 hex byte pairs with colons,
     * which gives 47 characters. It returns "" for a null certificate and the exception message if
     * encoding or the digest lookup fails.
     */
    private String getDigest(X509Certificate cert) {
        if (cert == null) { return ""; }
        byte[] enc = null;
        MessageDigest md5 = null;
        try {
            enc = cert.getEncoded();
            md5 = MessageDigest.getInstance("MD5");
        } catch (CertificateException | NoSuchAlgorithmException e) {
            return e.getMessage();
        }
        byte[] hash = md5.digest(enc);
        String ret = "";
        for (int i = 0; i < hash.length; i++) {
            ret += hexDigits(hash[i]);
            // A colon goes between pairs but not after the last one.
            if (i < (hash.length-1)) ret += ':';
        }
        return ret;
    }
    
    public void actionPerformed(ActionEvent evt) {
        // Only the Close button is registered, so any action here disposes the dialog.
        dispose();    
    }

}
