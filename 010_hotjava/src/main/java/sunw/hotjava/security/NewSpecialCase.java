package sunw.hotjava.security;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import sunw.hotjava.HJWindowManager;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.ui.EnterKeyListener;
import sunw.hotjava.ui.KeyPressInterest;
import sunw.hotjava.ui.MultiLineLabel;
import sunw.hotjava.ui.UIHJButton;
import sunw.hotjava.ui.UIHJButtonGroup;
import sunw.hotjava.ui.UserDialog;

/**
 * Class NewSpecialCase allows the user to set a particular trust decision
 * for a specific server by providing the server's name or choosing one
 * of the server certificates trusted for this session.
 * @see TrustManager
 * @see CertificateTrust
 */

public class NewSpecialCase extends UserDialog implements ActionListener, ItemListener, KeyPressInterest {
    /**
     * Prefix shared by the dialog's own property keys and passed to the superclass; getProp(pname)
     * prepends it.
     */
    static private String propsname = "security.preference.";
    private HJBProperties props = HJBProperties.getHJBProperties("hjbrowser");
    /**
     * Concatenates subname and pname only, without propsname, so callers pass the full prefix
     * themselves.
     */
    private String getProp(String subname, String pname) {
	return props.getProperty(subname + pname);
    }
    private String getProp(String pname) {
	return props.getProperty(propsname+pname);
    }


    private SpecialCases pref;
    private CertificateTrust trust;

    /** 
     * The dialog uses an EnterKeyListener to allow Enter key events
     * to be redirected to the default button.
     */
    private EnterKeyListener keylistener;

    private TextField tField;
    private Choice cList;
    /**
     * Trust mode for each cbox entry, by index; cbox[i] selects values[i], so both arrays must
     * stay four long and in step.
     */
    private int[] values = {9,10,11,12};
    private UIHJButton[] cmdButton = new UIHJButton[2];
    private UIHJButton defaultButton;
    
    /** 
     * Use a checkbox group for the two entry mechanisms
     */
    private CheckboxGroup cbg = new CheckboxGroup();

    private Checkbox choice1 = new Checkbox("", cbg, true);
    private Checkbox choice2 = new Checkbox("", cbg, false);
    
    /** 
     * Use a Hashtable to facilitate certificate lookup.
     */
    private Hashtable certToName;

    private Checkbox[] cbox = new Checkbox[4];
    private MultiLineLabel[] labels = new MultiLineLabel[cbox.length];
    
    /** 
     * Constructor. This dialog provides the look and feel to
     * allow the user to add a specific trust decision
     * for a server.
     * @param t the CertificateTrust for this dialog
     * @param owner a Frame object passed for this dialog
     * @param pref the SpecialCases preference to which the trust is added
     * @see CertificateTrust
     * @see SpecialCases
     */
    public NewSpecialCase(CertificateTrust t, Frame owner, SpecialCases pref) {

	/** 
	 * The dialog is owned by the window that last held the focus.
	 */
	super(propsname, 
	    HJWindowManager.getHJWindowManager().getLastFocusHolder(), 
	    false, 
	    HJBProperties.getHJBProperties("hjbrowser"));
	this.setSize(640,480);
        this.setTitle(getProp("newSpecialCase.title"));

	keylistener = new EnterKeyListener(this);

	
	Font regular = Font.decode(getProp(propsname + "font.","regular"));
	Font.decode(getProp(propsname + "font.","regularBold"));
        Font headings = Font.decode(getProp(propsname + "font.","headings"));
        
	GridBagConstraints c = new GridBagConstraints();


	choice1.addItemListener((ItemListener)this);
	choice2.addItemListener((ItemListener)this);

	choice1.addKeyListener(keylistener);
	choice2.addKeyListener(keylistener);

	choice1.setLabel(getProp("newSpecialCase.checkBox1"));
	choice2.setLabel(getProp("newSpecialCase.checkBox2"));
	choice1.setFont(regular);
	choice2.setFont(regular);


	this.pref = pref;
	this.trust = t;

	setLayout(new GridBagLayout());

	MultiLineLabel label = new MultiLineLabel(getProp("newSpecialCase.heading"));
	label.setMarginWidth(0);
	label.setFont(headings);

	c.fill = GridBagConstraints.NONE;
	c.gridx = 0;
	c.gridy = 0;
	c.insets = new Insets(10,10,10,10);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.weightx = 1.0;
	c.weighty = 0;
	c.gridwidth = 3;
	add(label,c);
	c.gridx = 0;
	c.gridy = 2;
	c.gridwidth = 3;
	add(choice1,c);

	c.gridy = 3;
	c.gridwidth = 3;
	c.gridx = 0;

	tField = new TextField(25);
	tField.setFont(regular);
	tField.addKeyListener(keylistener);
	// The negative top inset pulls the text field up against choice1 above it.
	c.insets = new Insets(-5,10,10,10);
	add(tField,c);
	c.gridy = 5;
	c.weightx = 0.0;
	c.gridwidth = 4;
	c.insets = new Insets(10,10,10,10);
 	add(choice2,c);
	// Creates cList, so it must run before cList is enabled or added below.
	buildChoiceList();
	
	/** 
	 * Disable the selection Lists until corresponding buttons selected
	 */
	tField.setEnabled(choice1.getState());
	cList.setEnabled(choice2.getState());

	c.weightx = 0.0;
	c.gridx = 0;
	c.gridy = 6;
	c.insets = new Insets(-5,10,10,10);
	c.gridwidth = 3;
	add(cList,c);

	c.gridy = 8;
	Label label3 = new Label(getProp("newSpecialCase.label3"));
	label3.setFont(regular);
	c.gridwidth = 9;
	c.insets = new Insets(10,10,10,10);
	add(label3, c);

	// A separate local group, so the four mode checkboxes exclude each other but not choice1 and
	// choice2.
	CheckboxGroup cbg = new CheckboxGroup();
	for (int i=0; i<cbox.length; i++) {
	    cbox[i] = new Checkbox(getProp("newSpecialCase.checkbox"+i), false,cbg);
	    cbox[i].addKeyListener(keylistener);
	    cbox[i].setFont(regular);
	    labels[i] = new MultiLineLabel(getProp("newSpecialCase.labelbox"+i), regular);
	    // Checkbox i goes on row 9+2i and its label on row 10+2i, filling rows 9 to 16; the
	    // buttons use row 17.
	    c.gridy = 9+i*2;
	    // Only the first checkbox gets a top margin, so the four pairs read as one block.
	    c.insets = new Insets(i==0 ?10:0,10,0,10);
	    add(cbox[i],c);
	    
	    c.gridy = 10+i*2;
	    c.insets = new Insets(0,30,0,00);
	    c.gridwidth = 5;
	    labels[i].setMarginWidth(50);
	    add(labels[i],c);
	}

	/** 
	 * Select the checkbox which matches the mode of the trust being edited;
	 * a mode of 0 is shown as mode 10
	 */
	int mode = t.getMode();
	if (mode == 0) mode = 10;
	// If the mode matches none of values, no mode checkbox starts selected.
	for (int i=0; i< values.length; i++) {
	    if (mode == values[i]) {
		cbox[i].setState(true);
		break;
	    }
	}


	UIHJButtonGroup group = new UIHJButtonGroup(props);

	/**
	 * Create OK and Cancel buttons
	 */


	cmdButton[0] = new UIHJButton("prefsdialog.ok", props);
	cmdButton[1] = new UIHJButton("prefsdialog.cancel", props);

	group.addButtonToGroup(cmdButton[0]);
	group.addButtonToGroup(cmdButton[1]);

        cmdButton[0].setActionCommand("OK");
	cmdButton[1].setActionCommand("Cancel");
        cmdButton[0].addActionListener(this);
        cmdButton[1].addActionListener(this);
	Panel outerPanel = new Panel();

	outerPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	outerPanel.add(cmdButton[0]);
	outerPanel.add(cmdButton[1]);

	// Row 17 is just below the last label row, 16; weighty 1.0 pushes the buttons to the bottom.
	c.gridy = 17;
	c.gridx = 0;
	c.gridheight = 1;
	c.weighty = 1.0;
	c.anchor = GridBagConstraints.SOUTHEAST;

	add(outerPanel, c);

	centerOnScreen();
	validate();
    }

    /** 
     * Handles Item events, and updates checkbox states
     */
    public void itemStateChanged(ItemEvent e) {
	// choice1 and choice2 share cbg, so exactly one input, text field or list, is enabled at a
	// time.
	tField.setEnabled(choice1.getState());
	cList.setEnabled(choice2.getState());
    }

    /** 
     * Create a Choice list of Server Certificate Trusts for this session
     * @see TrustManager
     * @see CertificateTrust
     */
    private void buildChoiceList() {
	cList = new Choice();
	CertificateTrust[] certs = TrustManager.getTrustManager().getSessionCerts();
	certToName = new Hashtable(10);

	// Blank placeholder entry at index 0; it has no entry in certToName, so choosing it makes OK
	// add nothing.
	cList.addItem("                              ");
	for (int i=0; i<certs.length; i++) {
	    if (certs[i] != null) {
		// Only session certificates with type 3 and mode 13 are offered.
		if ( (certs[i].getType()==3) && (certs[i].getMode()==13) ) {
		    cList.addItem(certs[i].getName());
		    // Certificates with the same name overwrite each other here, though the list shows
		    // each one.
		    certToName.put(certs[i].getName(), certs[i]);
		}
	    }
	}
	// Index 0 is the blank placeholder, so this starts with no certificate chosen.
	if (certToName.size() > 0) cList.select(0);
	
    }

    /** 
     * A key event from the EnterKeyListener is propagated
     */
    public void processEnterEvent(KeyEvent e) {
	// Found once and cached; relies on one of cmdButton reporting isDefault().
	if (defaultButton == null) {
	    for (int i=0; i<cmdButton.length; i++) {
		if (cmdButton[i].isDefault()) {
		    defaultButton = cmdButton[i];
		    break;
		}
	    }
	}
	actionPerformed(new ActionEvent(defaultButton,0,defaultButton.getActionCommand()));
    }

    /** 
     * When an Action event is received, we close the dialog. If the 
     * OK button is pressed, we build a certificate trust and add it
     * to the SpecialCases preference.
     * @see CertificateTrust
     */
    public void actionPerformed(ActionEvent e) {
	setVisible(false);
	int i=0;
	// Leaves i at the first selected mode checkbox, or at values.length (4) if none is selected.
	while (i<values.length) {
	    if (cbox[i].getState()) break;
	    i++;
	}


	if (e.getActionCommand().equals("OK")) {
	    if (choice1.getState()) {
		trust.setName(tField.getText());
		/**
		 * If the key has not been set, use the name
		 */
		if (trust.getKey() == null) {
		    trust.setKey(trust.getName());
		}
	    } else if (choice2.getState()) {
		// Null when the blank placeholder is selected.
		trust = (CertificateTrust)certToName.get(cList.getSelectedItem());
	    }
	    // Nothing is added for a null trust or an empty name, for example an empty text field.
	    if (trust != null && trust.getName().length() > 0) {
		// With no mode checkbox selected i is 4, so the mode falls back to values[1], which is 10.
		trust.setMode(values[i<4?i:1]);
		pref.addTrust(trust);
	    }
	}
	dispose();
	// The listener is removed from every component it was added to in the constructor.
	choice1.removeKeyListener(keylistener);
	choice2.removeKeyListener(keylistener);
	tField.removeKeyListener(keylistener);
	for (i=0; i<cbox.length; i++) {
	  cbox[i].removeKeyListener(keylistener);
	} 
    }
}
