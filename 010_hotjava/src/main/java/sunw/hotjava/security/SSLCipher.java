/*
 * Preference panel that lists the SSL cipher suites the default SSLSocketFactory supports as
 * checkboxes, each checked when the suite is enabled, and saves the checked set as the
 * https.cipherSuites property. The constructor lays out the headings and a scroll pane, then
 * starts a loadCiphers thread that fills the ciphers table and builds the checkboxes into that
 * pane, so checkboxes may be absent until the thread ends. convert turns suite names into the
 * checkbox labels and caches them in a static table whose keys also decide which checkboxes exist.
 * apply writes the checked suites back, reset rereads the enabled state into the existing
 * checkboxes, and stop detaches the key listener.
 */
package sunw.hotjava.security;

import java.awt.Checkbox;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import sunw.hotjava.applet.PrefsPanel;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.protocol.https.HttpsClient;
import sunw.hotjava.ui.MultiLineLabel;

public class SSLCipher extends Panel implements PrefsPanel{

    private static final HJBProperties properties = 
	HJBProperties.getHJBProperties("hjbrowser");
    private static final String propsname = "security.preference.ssl.";
    MultiLineLabel	heading,label1,label2;
    private boolean	initialized = false;
    /**
     * Maps each suite name to the string "true" or "false" for enabled or not; it is cleared and
     * refilled by every loadCiphers run.
     */
    private Hashtable	ciphers = new Hashtable();
    /**
     * Maps a suite name to its checkbox; it is filled by the thread started from the constructor
     * and is the source of the list saved by apply.
     */
    private Hashtable	checkboxes = new Hashtable();
    /**
     * Static cache from suite name to readable label, shared by all panels; its keys, not the
     * ciphers table, decide which checkboxes are built.
     */
    private static Hashtable converter = new Hashtable();
    private KeyListener	keylistener;

    private int		loadPane;
    private int		setPane=1;

    private Font regular;
    private Font headings;
    private Font regularBold;

    private String getProp(String pname) {
	return properties.getProperty(pname);
    }
    
    public SSLCipher(KeyListener listener) {
	initialized = true;
	keylistener = listener;
	setLayout(new GridBagLayout());
	regular = Font.decode(getProp("security.preference.font.regular"));
	headings = Font.decode(getProp("security.preference.font.headings"));
	regularBold = Font.decode(getProp("security.preference.font.regularBold"));
 	GridBagConstraints c = new GridBagConstraints();
	c.gridwidth		= 10;
	c.gridheight		= 1;
	c.weightx		= 0;
	c.weighty		= 0;
	c.anchor		= c.NORTHWEST;
	c.fill			= c.NONE;
	c.insets		= new Insets(10,10,0,5);
	c.ipady			= 0;
	c.ipadx			= 0;
	c.gridy			= 0;
	c.gridx			= 0;
	heading = new MultiLineLabel(getProp(propsname+"title"), headings);
	add(heading, c);
	c.gridy			= c.RELATIVE;
	label1 = new 
	    MultiLineLabel(getProp(propsname+"label1"), regular);
	label2 = new 
	    MultiLineLabel(getProp(propsname+"label2"), regular);
	c.gridx			= 0;
	c.gridwidth		= 10;
	c.gridheight		= 1;
	add(label1,c);
	add(label2,c);

	ScrollPane sp = new ScrollPane();
	sp.setSize(300, 200);
	// The load runs on its own thread, so the constructor returns without waiting for it; the pane
	// is filled when that thread finishes.
	resetCiphers(sp);
	c.gridheight		= 8;
	c.weightx		= 8.0;
	c.gridwidth		= c.REMAINDER;
	c.fill			= c.HORIZONTAL;
	add(sp, c);
	Label l = new Label();
	c.gridx			= 0;
	c.weighty		= 0.5;
	c.gridheight		= 1;
	add(l,c);
    }

    /**
     * Loads the suite states into owner.ciphers and, when a scroll pane was given, builds one
     * checkbox per cached suite into a new panel inside it. The owner shows a wait cursor while
     * this runs.
     */
    private static class loadCiphers extends Thread {
	private final SSLCipher owner;
	private ScrollPane sp;

	public void setSP(ScrollPane p) {
	    sp = p;
	}

	public void loadCiphers(ScrollPane p) {
	    sp = p;
	}

	public void run() {
	    String tmp[], sup[];
	    int i;

	    owner.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    // Cleared first so that a suite which is no longer supported or enabled keeps no old
	    // state.
	    owner.ciphers.clear(); 

	    // fill table with all the supported cipher suites
	    tmp = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
	    for(i = 0; i < tmp.length; i++) {
		owner.ciphers.put(tmp[i], "false");
		convert(tmp[i]);
	    }

	    // The enabled set comes from the https.cipherSuites system property, split on commas and
	    // spaces, when it is set (apply sets it); otherwise it comes from the factory's default
	    // suites. For example "A,B" gives sup = {A, B}, which are marked "true" over the "false"
	    // stored above. An empty value gives no tokens, so no suite is enabled and the defaults
	    // are not used.
	    String value = System.getProperty("https.cipherSuites");
	    if (value != null) {
		StringTokenizer parser = new StringTokenizer(value, ", ");
		sup = new String[parser.countTokens()];
		i = 0;
		while (parser.hasMoreTokens()) 
		    sup[i++] = parser.nextToken();
	    } else {
		sup = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
	    }

	    // set enabled suites in the "true" state
	    for (i = 0; i < sup.length; i++)
		owner.ciphers.put(sup[i], "true");

	    // add new checkboxes to sp
	    if (sp != null) {
		Panel panel = new Panel();
		sp.add(panel);
	    
		Checkbox box;
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx			= 0;
		c.gridy			= c.RELATIVE;
		c.anchor                = c.NORTHWEST;
		c.insets                = new Insets(5,5,0,5);

		Enumeration e = converter.keys();
		while (e.hasMoreElements()) {
		    String key = (String) e.nextElement();
		    // Each key of converter gets a checkbox labelled with its readable text, checked when
		    // its ciphers entry is "true"; Hashtable order is unspecified, so the checkboxes are
		    // not sorted.
		    box = new Checkbox((String) converter.get(key),
				       ((String) owner.ciphers.get(key)).equals("true"));
		    box.setFont(owner.regular);
		    box.addKeyListener(owner.keylistener);
		    panel.add(box, c);
		    owner.checkboxes.put(key, box);
		}
		sp.validate();
	    }
	    owner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	loadCiphers(SSLCipher owner) {
	    this.owner = owner;
	}
    }

    /**
     * Starts a load thread for the given pane; only the constructor calls this.
     */
    private void resetCiphers(ScrollPane sp) {
	loadCiphers t = new loadCiphers(this);
	t.setSP(sp);
	t.start();
    }

    /**
     * Returns the cached text or builds it from the suite name. For "SSL_RSA_WITH_RC4_128_MD5" the
     * pieces are "RSA", "RC4_128" and "MD5". A name without "WITH" is its own text.
     */
    public static String convert(String cipherSuite) {

	String tString = (String) converter.get(cipherSuite);
	// The key exchange part runs from after the first underscore to just before WITH, the cipher
	// part from after "WITH_" to the last underscore, and the MAC part is whatever follows the
	// last underscore. The pieces are joined with words from the properties, and the given
	// defaults are used where a key is missing. The result is cached, so each name is parsed only
	// once.
	if (tString == null) {
	    // build a readable description from a suite name of the form XXX_kx_WITH_cipher_mac;
	    // a name without a key exchange part (TLS 1.3's) is shown as it is
	    tString = cipherSuite.indexOf("WITH") < 0 ? cipherSuite : cipherSuite.substring(cipherSuite.indexOf("_")+1, cipherSuite.indexOf("WITH") - 1 ) + " " +
		properties.getProperty
		    ("security.preference.ssl..translate1", 
		     "key exchange,") + 
			 " " + 
			     cipherSuite.substring(cipherSuite.indexOf("WITH")+5, cipherSuite.lastIndexOf("_")) +
				 " " + 
                      properties.getProperty
                          ("security.preference.ssl..translate2",
                           "encryption with") +
                               " " + 
                      properties.getProperty
                          ("security.preference.ssl..translate3",
                           ", and") +
                               " " + 
			cipherSuite.substring(cipherSuite.lastIndexOf("_")+1) 
                               + " " + 
			      properties.getProperty
                                  ("security.preference.ssl..translate4",
                                   " MAC ");
	    // Names without WITH are cached too, so later calls return them unchanged.
	    converter.put(cipherSuite,tString);
	}
	return tString;
    }

    /**
     * Joins the names of the checked suites, each followed by a comma, e.g. "A,B,"; the result is
     * empty when nothing is checked or the checkboxes are not built yet, and the order follows the
     * Hashtable, not the display.
     */
    private String getEnabledCiphers() {
	StringBuffer tBuffer = new StringBuffer();
	Enumeration e = checkboxes.keys();
	while (e.hasMoreElements()) {
	    String key = (String) e.nextElement();
	    if ( ((Checkbox) checkboxes.get(key)).getState() == true )
		tBuffer.append(key + ",");
	}
	return tBuffer.toString();
    }

    /**
     * Stores the checked suites both in the browser properties and as the https.cipherSuites
     * system property, which the load thread reads back, and calls
     * HttpsClient.resetSecureProperties only after the system property is set. The constructor
     * sets initialized, so the guard holds for any constructed panel. The method always returns 1.
     */
    public int apply() {
	String enabledCiphers;
	if (initialized == true) {
	    enabledCiphers = getEnabledCiphers();

	    properties.put("https.cipherSuites", enabledCiphers);
	    System.setProperty("https.cipherSuites", enabledCiphers);
	    HttpsClient.resetSecureProperties();
	}
	return 1;
    }

    public void stop() {
	  Enumeration e = checkboxes.keys();
	  while (e.hasMoreElements()) {
	    String key = (String) e.nextElement();
	    ((Checkbox) checkboxes.get(key)).removeKeyListener(keylistener);
	  }
    }

    public void reset() {
	if (initialized == true) {
	    // Runs a load on the calling thread with no pane, so it only refreshes the ciphers table;
	    // the loop below then sets each existing checkbox from that table.
	    new loadCiphers(this).run();

	    Enumeration e = ciphers.keys();
	    while (e.hasMoreElements()) {
		String key = (String) e.nextElement();
		// a suite named but not supported, or one whose checkbox is not built yet, has none
		Checkbox box = (Checkbox) checkboxes.get(key);
		if (box != null)
		    box.setState(((String) ciphers.get(key)).equals("true"));
	    }
	}
    }
}
