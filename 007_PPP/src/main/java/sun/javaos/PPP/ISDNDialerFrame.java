/*
 * Builds and runs an AWT settings frame for an ISDN dialer and keeps its widgets in step with two
 * stores: the dialer's ISDN profile and the ConnectionProfile records on disk. The constructor
 * lays out a row of tab buttons that switch a CardLayout among five cards (Configuration, Sreg,
 * Network, Script, PapChap), a Save/Reset/Close/Debug row, and a read-only feedback line.
 * getConnectionParams turns widget values into an ISDNConnectionParams. setISDNGUIValues and
 * setConnectionProfile go the other way, and saveConnectionProfile writes a pipe-delimited record.
 * currentParams and nonISDNGUIvalues hold a snapshot of the last loaded or saved state, and
 * changedParams compares the widgets against it when Close is pressed. cardContPanelAdd and
 * panelTabbedAdd must run before initPanels, and initPanels must run before any value is loaded or
 * read.
 */
package sun.javaos.PPP;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;

import sun.javaos.CondDebug;
import sun.javaos.net.IP;

/**
 * This is the main part of the ISDN Dialer GUI. It contains
 * the following parts:
 * <UL>
 * <LI> ISDNDialerFrame - main container
 * <LI> panelTop
 * <LI> panelBottom
 * <LI> panelLeft
 * <LI> panelRight
 * <LI> panelTabbed
 * <LI> panelCenter
 * <LI> cardCont
 * </UL>
 */

class ISDNDialerFrame extends DialerFrame implements DialerHI {
    
    /**
     * Profile store opened by the constructor. Its parallel vectors profileName and profileData
     * are read at the same index by getSavedProfile and setConnectionProfile, so a name's position
     * also locates its ProfileObj.
     */
    ConnectionProfile profileDB;

    /**
     * Set only between startTerminalWindow and stopTerminalWindow. While it is null,
     * addTextTerminalWindow drops the text it is given.
     */
    DialerTerminalFrame terminalWindow;
    /**
     * Supplies the current ISDN profile string in initGUI and receives saveISDNProfile when Save
     * is clicked.
     */
    Dialer theDialer;
    /**
     * Snapshot of the ISDN parameters as last loaded, saved or reset. It stays null until initGUI
     * finds a profile or clearGUIValues runs, and the Close handler skips the change check while
     * it is null.
     */
    ISDNConnectionParams currentParams;
    /**
     * Name used both to look up the stored record and to save it. The constructor sets it from the
     * ppp.isdn.profile.zero message.
     */
    String profileName;
    /**
     * Snapshot of the 21 non-ISDN text fields, filled by getNonISDNValues in a fixed order: 0
     * phone, 1 retries, 2 to 6 expect, 7 to 11 send, 12 to 16 network, 17 to 20 PAP/CHAP.
     * changedParams reads the same indexes, so both methods must change together.
     */
    String nonISDNGUIvalues[] = new String[21];
    /**
     * Profile number passed to theDialer.saveISDNProfile on Save. initGUI sets it to 0 after
     * parsing the current profile.
     */
    int powerupProfile;
    /**
     * The three constants are handed unchanged to the ConnectionProfile constructor to locate the
     * profile store.
     */
    private static String DIRECTORY = "profiles";
    private static String FILENAME = "ISDNProfile.zip";
    private static String ZIPNAME = "ISDNProfile.dat";
    Menu profileMenu, helpMenu;
    /**
     * panelTop, panelLeft and panelRight are placed empty in their BorderLayout regions.
     * panelCenter holds the tab row (north), the card container (center) and the button row
     * (south).
     */
    Panel panelTop, panelBottom, panelLeft, 
	panelRight,
	panelTabbed, panelCenter, cardCont;
    /**
     * Shows one card at a time by name. The names given to show in handleLocalEvent must match
     * those used in cardContPanelAdd.
     */
    CardLayout cardLayout;
    Button buttonSave,
	buttonReset,
	buttonClose, buttonDebug;
    /**
     * The feedback field is not editable and is written only through report.
     */
    TextField textFieldConnectionProfile,
	textFieldFeedback;

    /**
     * A new DebugWindow is created on every Debug click, and only the latest one is referenced
     * here.
     */
    DebugWindow debugWindow;

    /**
     * Scratch reference to the GridBagLayout being filled. initConfiguration uses one instance for
     * both of its sub-panels, and initSreg and initNetwork each replace it with a new one.
     */
    GridBagLayout grid;

    String whichProtocol;

    // Panels

    Panel panelConfigChkbox,
	panelConfigText,
	panelConfiguration,
	panelTwo,
	panelNetwork,
	panelSreg,
	panelScript,
	panelScriptH,
	panelScriptChkbox,
	panelPapChap, panelFour;

    // Buttons

    Button buttonConfig,
        buttonTwo,
        buttonNetwork,
        buttonSreg,
        buttonScript,
        buttonPapChap, buttonFour;

    // ISDN GUI items
    
    TextField textFieldPhoneNumber;
    /**
     * The position of the selected item encodes the switch code. Positions 0 to 7 map to "0", "1",
     * "9", "2", "3", "4", "10" and "11" in getConnectionParams and changedParams, and
     * setISDNGUIValues maps them back, so the addItem order in initConfiguration must not change.
     */
    Choice choiceSwitch;
    TextField textFieldDirNumber1;
    TextField textFieldDirNumber2;
    TextField textFieldSPID1;
    TextField textFieldSPID2;
    TextField textFieldSubAddr1;
    TextField textFieldSubAddr2;
    /**
     * Its items are the literal strings "0", "1" and "2", and the selected item text is stored
     * unchanged as the encoding.
     */
    Choice choiceEncoding;
    /**
     * Starts at "3". Its action event triggers the digit-only check in handleLocalEvent.
     */
    TextField textFieldRetries;
    /**
     * For both NI-mode choices, index 0 ("Enable") becomes code "1" and any other index becomes
     * "0".
     */
    Choice choiceNImode1;
    Choice choiceNImode2;

    // Configuration items

    TextField textFieldPrimaryDNS,
	textFieldSecondaryDNS,
	textFieldDNSDomainName,
	textFieldCfgSvrUrl,
        textFieldIPAddress;

    /**
     * Radio pair for the IP address. The static box decides whether textFieldIPAddress is shown,
     * written to the profile record, and parsed into staticIPAddr.
     */
    CheckboxGroup cbgIPAddress;
    Checkbox checkboxDynamic, checkboxStatic;

    /**
     * These Sreg fields are copied into the params as raw text, with no parsing or checking.
     */
    TextField textFieldEscape,
	textFieldCarriage,
	textFieldLineFeed,
	textFieldBackspace;

    /**
     * Created only when debug is true. Every read, write and comparison of it is guarded by the
     * same flag.
     */
    Choice choiceProtControl;
    /**
     * Index 0 enables the Debug button and sets debugEnable to "1". Index 1 is the default chosen
     * by clearGUIValues and initGUI.
     */
    Choice choiceDebugEnable;

    // PAP/CHAP items

    TextField textFieldPapId,
        textFieldPapPassword,
        textFieldChapName,
        textFieldChapSecret;

    // Script items

    Choice choiceScript;
    /**
     * The five send fields pair by number with the five expect fields. getConnectionParams copies
     * them only when the run-login script is selected.
     */
    TextField textFieldSend1,
	textFieldSend2,
	textFieldSend3,
	textFieldSend4,
	textFieldSend5;
    TextField textFieldExpect1,
	textFieldExpect2,
	textFieldExpect3,
	textFieldExpect4,
	textFieldExpect5;
    /**
     * Shared coordinates for the null-layout cards. initScript first uses w=120 from this
     * initializer for its headers and then sets w to 20 and 170, initPapChap sets 150, and h stays
     * 30. The call order in initPanels therefore fixes the widths.
     */
    int x, y, 
	w = 120,
	h = 30;

    /**
     * Static and false by default. It decides whether the protocol-control choice exists at all
     * and whether it takes part in params and change checks.
     */
    static boolean debug = false;

    /**
     * Create the main setup dialog
     */

    public ISDNDialerFrame(Dialer dialer) {
	theDialer = dialer;

	// Opens or creates the profile store before any widget exists. getSavedProfile reads it later.
	profileDB = new ConnectionProfile(DIRECTORY, 
					  FILENAME, ZIPNAME);
	profileName = getMsg("ppp.isdn.profile.zero");

	// Cannot have the dialog resized

	setResizable(false);

	// Make the menu

	MenuBar M = new MenuBar();

	// Help menu

	helpMenu = new Menu(getMsg("ppp.menu.help.title"));
	// The About item's label is the same message that action later compares against,
	// case-insensitively, to recognise the click.
	helpMenu.add(new MenuItem(getMsg("ppp.menu.help.about")));
	M.add(helpMenu);

	// Install menu

	setMenuBar(M);

	// Designate order of frame layout

	setLayout(new BorderLayout());

	// Notify to take into account the menu

	addNotify();

	// addNotify was called first so that insets() include the frame border and menu bar. The
	// content area is therefore 600 by 400 pixels once the insets are added.
	resize(insets().left + insets().right + 600, 
	       insets().top + insets().bottom + 400);

	// Set font

	Font font = new Font("Dialog", Font.PLAIN, 13);
	setFont(font);

	panelTop = new Panel();
	panelBottom = new Panel();
	panelLeft = new Panel();
	panelRight = new Panel();
	panelTabbed = new Panel();
	panelCenter = new Panel();
	cardCont = new Panel();
	cardLayout = new CardLayout();

	buttonSave = new Button(getMsg("ppp.button.save"));
	buttonReset =  new Button(getMsg("ppp.isdn.profile.reset"));
	buttonClose =  new Button(getMsg("ppp.button.close"));
	buttonDebug =  new Button(getMsg("ppp.button.debug"));

	add("North", panelTop);

	// Add the panelBottom to hold the label and input box

	panelBottom.setLayout(new GridLayout(2,1));
	// An empty label fills the first row of the two-row grid, so the feedback field sits on the
	// bottom row.
	panelBottom.add(new Label(""));

	textFieldFeedback = new TextField();
	textFieldFeedback.setEditable(false);

	// Add the feedback text to the bottom

	panelBottom.add(textFieldFeedback);
	add("South", panelBottom);
	
	add("West", panelLeft);
	add("East", panelRight);

/*
 * Need one panel in center to hold panelTabbed, and buttons on
 * panelCenter. The ultimate goal here is to have panelTabbed
 * occupy the top of the panel, with the save/reset/close buttons
 * appearing at the bottom
 */

	panelCenter.setLayout(new BorderLayout());
	add("Center", panelCenter);

	// One row with as many columns as children, so the five tab buttons added by panelTabbedAdd
	// share the width equally.
	panelTabbed.setLayout(new GridLayout(1,0));

	// Creates the tab buttons without labels. Each init method called from initPanels sets the
	// label of its own tab.
	panelTabbedAdd(panelTabbed);

	// Now add panelTabbed to panelCenter
	panelCenter.add("North",panelTabbed);

	Panel panelSaveResetClose = new Panel();
	panelSaveResetClose.setLayout(new FlowLayout(FlowLayout.CENTER));
	buttonSave =  new Button(getMsg("ppp.button.save"));
	buttonReset =  new Button(getMsg("ppp.isdn.profile.reset"));
	buttonClose =  new Button(getMsg("ppp.button.close"));
	buttonDebug =  new Button(getMsg("ppp.button.debug"));

	Font newFont = new Font("Dialog", Font.BOLD, 20);
	setFont(newFont);

	panelSaveResetClose.add(buttonSave);
	panelSaveResetClose.add(buttonReset);
	panelSaveResetClose.add(buttonClose);
	panelSaveResetClose.add(buttonDebug);
	
	panelCenter.add("South",panelSaveResetClose);
	setFont(font);

	// cardCont gets its CardLayout before cardContPanelAdd adds the named cards, because adding
	// with a name records the card in the layout.
	cardCont.setLayout(cardLayout);

	// Add cardLayout panel
	panelCenter.add("Center",cardCont);

	// Add panel subsections to cardLayout
	cardContPanelAdd(cardCont);

	// Only builds widgets and does not fill them. Values are loaded later by getSavedProfile and
	// initGUI, which depend on every field created here.
	initPanels();
    }
	
    private void initMenuProfile() {
	// Appends each stored profile name, in stored order, as a menu item.
	for (int i = 0; i < profileDB.profileName.size(); i++) {
	    profileMenu.add((String) profileDB.profileName.elementAt(i));
	}
    }

    /**
     * Rebuilds the switch, NI-mode, encoding and protocol-control codes from the widgets exactly
     * as getConnectionParams does. It compares them, and each text field, with currentParams or
     * nonISDNGUIvalues and returns true at the first difference. Example: choiceSwitch at index 3
     * gives "2"; if currentParams.switchType is "9", it returns true without checking the rest.
     * currentParams must be non-null, which the Close handler checks before calling.
     */
    private boolean changedParams() {
	// First set all the current params values
	ISDNConnectionParams p = new ISDNConnectionParams();
	switch (choiceSwitch.getSelectedIndex()) {
	    case 0:
		p.switchType = "0";
		break;
	    case 1:
		p.switchType = "1";
		break;
	    case 2:
		p.switchType = "9";
		break;
            case 3:
                p.switchType = "2";
                break;
	    case 4:
            	p.switchType = "3";
            	break;
            case 5:
            	p.switchType = "4";
            	break;
            case 6:
            	p.switchType = "10";
            	break;
            case 7:
            	p.switchType = "11";
            	break;
            default:
            	p.switchType = "9";
            	break;
       }
       if (choiceNImode1.getSelectedIndex() == 0) {
	   p.nimode[0] = "1";
       } else {
	   p.nimode[0] = "0";
       }
       if (choiceNImode2.getSelectedIndex() == 0) {
	   p.nimode[1] = "1";
       } else {
	   p.nimode[1] = "0";
       }
       // The ISDN values are compared with currentParams as plain strings, so "012" and "12" count
       // as different.
       if (!p.switchType.equals(currentParams.switchType))
	   return true;
       if (!p.nimode[0].equals(currentParams.nimode[0]))
	   return true;
       if (!p.nimode[1].equals(currentParams.nimode[1]))
	   return true;
       if (!textFieldSPID1.getText().equals(currentParams.spid_number[0]))
	   return true;
       if (!textFieldSPID2.getText().equals(currentParams.spid_number[1]))
	   return true;
       if (!textFieldDirNumber1.getText()
	   .equals(currentParams.isdn_number[0]))
	   return true;
       if (!textFieldDirNumber2.getText()
	   .equals(currentParams.isdn_number[1]))
	   return true;
       if (!textFieldSubAddr1.getText().equals(currentParams.subaddress[0]))
	   return true;
       if (!textFieldSubAddr2.getText().equals(currentParams.subaddress[1]))
	   return true;
       // The protocol code is compared only in debug mode. choiceDebugEnable and choiceScript are
       // never compared, so changing only those does not bring up the save prompt.
       if (debug) {
	   switch (choiceProtControl.getSelectedIndex()) {
	       case 0:
	           p.protControl = "0";
	           break;
	       case 1:
	           p.protControl = "2";
	           break;
               case 2:
		   p.protControl = "4";
                   break;
	       case 3:
		   p.protControl = "95";
		   break;
	       case 4:
		   p.protControl = "96";
		   break;
           }
           if (!p.protControl.equals(currentParams.protControl))
	   return true;
       }
       if (!textFieldEscape.getText().equals(currentParams.escape))
	   return true;
       if (!textFieldCarriage.getText().equals(currentParams.carriage))
	   return true;
       if (!textFieldLineFeed.getText().equals(currentParams.linefeed))
	   return true;
       if (!textFieldBackspace.getText().equals(currentParams.backspace))
	   return true;
       // Encoding is compared by item text, which equals the code because the items are "0", "1"
       // and "2".
       p.encoding = choiceEncoding.getSelectedItem();
       if (!p.encoding.equals(currentParams.encoding))
	   return true;
       // The remaining fields are compared with the snapshot taken by getNonISDNValues, index by
       // index in the same order.
       if (!textFieldPhoneNumber.getText().equals(nonISDNGUIvalues[0]))
	   return true;
       if (!textFieldRetries.getText().equals(nonISDNGUIvalues[1]))
	   return true;
       if (!textFieldExpect1.getText().equals(nonISDNGUIvalues[2]))
	   return true;
       if (!textFieldExpect2.getText().equals(nonISDNGUIvalues[3]))
	   return true;
       if (!textFieldExpect3.getText().equals(nonISDNGUIvalues[4]))
	   return true;
       if (!textFieldExpect4.getText().equals(nonISDNGUIvalues[5]))
	   return true;
       if (!textFieldExpect5.getText().equals(nonISDNGUIvalues[6]))
	   return true;
       if (!textFieldSend1.getText().equals(nonISDNGUIvalues[7]))
	   return true;
       if (!textFieldSend2.getText().equals(nonISDNGUIvalues[8]))
	   return true;
       if (!textFieldSend3.getText().equals(nonISDNGUIvalues[9]))
	   return true;
       if (!textFieldSend4.getText().equals(nonISDNGUIvalues[10]))
	   return true;
       if (!textFieldSend5.getText().equals(nonISDNGUIvalues[11]))
	   return true;
       if (!textFieldPrimaryDNS.getText().equals(nonISDNGUIvalues[12]))
	   return true;
       if (!textFieldSecondaryDNS.getText().equals(nonISDNGUIvalues[13]))
	   return true;
       if (!textFieldIPAddress.getText().equals(nonISDNGUIvalues[14]))
	   return true;
       if (!textFieldCfgSvrUrl.getText().equals(nonISDNGUIvalues[15]))
	   return true;
       if (!textFieldDNSDomainName.getText().equals(nonISDNGUIvalues[16]))
	   return true;
       if (!textFieldPapId.getText().equals(nonISDNGUIvalues[17]))
	   return true;
       if (!textFieldPapPassword.getText().equals(nonISDNGUIvalues[18]))
	   return true;
       if (!textFieldChapName.getText().equals(nonISDNGUIvalues[19]))
	   return true;
       if (!textFieldChapSecret.getText().equals(nonISDNGUIvalues[20]))
	   return true;
       return false;
    }

    /**
     * Loads the generic fields from the stored record named by profileName, or blanks them if no
     * record has that name. It then calls initGUI, which loads the ISDN fields from the dialer and
     * retakes the snapshot. The ISDN widgets and the choices are not touched in the not-found
     * branch.
     */
    public void getSavedProfile() {
	String profileName = this.profileName;
	// indexOf returns -1 when the name is not stored, which selects the blanking branch.
	int i = profileDB.profileName.indexOf(profileName);
	if (i > -1) {
	    // The record is loaded again by the ProfileObj's own stored name, which
	    // setConnectionProfile looks up a second time.
	    setConnectionProfile(((ProfileObj) profileDB.profileData.
			elementAt(i)).profileName);
        }
	else {
	    textFieldPhoneNumber.setText("");
	    textFieldRetries.setText("");
	    textFieldExpect1.setText("");
	    textFieldExpect2.setText("");
	    textFieldExpect3.setText("");
	    textFieldExpect4.setText("");
	    textFieldExpect5.setText("");
	    textFieldSend1.setText("");
	    textFieldSend2.setText("");
	    textFieldSend3.setText("");
	    textFieldSend4.setText("");
	    textFieldSend5.setText("");
	    textFieldPrimaryDNS.setText("");
	    textFieldSecondaryDNS.setText("");
	    textFieldIPAddress.setText("");
	    textFieldCfgSvrUrl.setText("");
	    textFieldDNSDomainName.setText("");
            textFieldPapId.setText("");
            textFieldPapPassword.setText("");
            textFieldChapName.setText("");
            textFieldChapSecret.setText("");
	}
	initGUI();
    }
    
    //--------------------------------------------------------------------------
    //
    // Function 'handleEvent()'
    //
    // Arguments: 1. Event e
    //
    // Description: This function handles the button events and the window
    //		    destroy event of this frame
    //
    // Caution: None
    //
    //--------------------------------------------------------------------------

    public boolean 
	handleEvent(Event e) {
	
	 // Button actions are matched by their target. Any other action target goes to
	 // handleLocalEvent, and anything it does not claim falls through to super.handleEvent.
	 switch (e.id) {
	
	   case Event.ACTION_EVENT:
		if (e.target == buttonSave) {
		    // clickedButtonSave writes the dialer profile and the disk record. The snapshot is
		    // then retaken so that a following Close finds nothing changed.
		    clickedButtonSave();
		    getNonISDNValues();
		    currentParams = (ISDNConnectionParams)
			getConnectionParams();
		    return true;
		} else if (e.target == buttonReset) {
		    ProfileResetDialog pr = new ProfileResetDialog(this);
		    pr.show();
		    return true;
		} else if (e.target == buttonClose) {
		    // With unsaved edits, ProfileSaveDialog is shown with the tag "CLOSE", which
		    // resumeAction uses to finish the close. With no snapshot or no edits, the frame hides
		    // and login is made visible at once.
		    if (currentParams != null && changedParams()) {
		        ProfileSaveDialog psd = 
			  new ProfileSaveDialog(this, "CLOSE");
		        psd.show();
		    } else {
		        hide();
		        login.setVisible(true);
		    }
		    return true;
		} else if (e.target == buttonDebug) {
		    debugWindow = new DebugWindow(this);
		    debugWindow.show();
		    return true;
	        } else {
                    // handleLocalEvent receives a null argument here. None of its branches read
                    // the argument.
                    if (handleLocalEvent(e.target, null))
                        return true;
                }
		break;
	   // Closing the window only hides the frame: it neither checks for unsaved edits nor shows
	   // login, unlike the Close button.
	   case Event.WINDOW_DESTROY:
		hide();
		return true;
	}

	return super.handleEvent(e);
    }

    //--------------------------------------------------------------------------
    //
    // Function 'action()'
    //
    // Arguments: 1. Event e
    //		  2. Object arg
    //
    // Description: This intercepts the ACTION_EVENT
    //
    // Caution: None
    //
    //--------------------------------------------------------------------------

    public boolean 
	action(Event e, Object arg) {				
				
        // Update status line

	report((String) arg);
	
	//
	// Check for the menu items 
	//

	if (e.target instanceof MenuItem) {
	   // Any action reaching this method is first echoed to the feedback line by report. The About
	   // menu item is then recognised by comparing its label with the message used to create it.
	   if (((String)arg).equalsIgnoreCase(getMsg("ppp.menu.help.about"))) {
		selectedAbout();
		return true;
           }
	}
	else if (e.target == textFieldRetries) {
	   validateNumeric((TextField)e.target);
	   return true;
     	}

	return super.action(e, arg);
    }

    //--------------------------------------------------------------------------
    //
    // Function 'getPhoneNumber()'
    //
    // Arguments: none
    //
    // Description: This function returns the phone number entered in the
    //		    configuration panel
    //
    // Caution: None
    //
    //--------------------------------------------------------------------------

    public String 
	getPhoneNumber() {
	// Returns the raw field text with no trimming or digit check.
	return textFieldPhoneNumber.getText();
    }

    private boolean 
	isDigitStr(String str) {
	// Copies the characters out and returns false at the first one Character.isDigit rejects. For
	// example, "12a" fails at index 2. An empty string passes, and getConnectionParams then falls
	// back to 3 retries.
	char [] chars = new char[str.length()];
	
	str.getChars(0,chars.length, chars,0);
	
	// test for numberic
	for( int i=0; i < str.length(); i++ ) {
	    if(!Character.isDigit(chars[i])) {
		return false;
	    }
	}
	return true;
    }
    
    private boolean 
	isIPAddress(String ip) {
	return true;
    }

    //--------------------------------------------------------------------------
    //
    // Function 'selected%MenuName%()
    //
    // Arguments: none
    //
    // Description: These functions detail the particular handling that needs
    // 		    to be done for each menu item.
    //
    // Caution: None
    //
    //--------------------------------------------------------------------------
    public void 
	selectedAbout() {
	AboutBox aboutDialog = new AboutBox(this);
	aboutDialog.show();
    }

    //--------------------------------------------------------------------------
    //
    // Function 'validateNumeric()'
    //
    // Arguments: 1. TextField tf
    //
    // Description: This function validates numeric entry
    //
    // Caution: None
    //
    //--------------------------------------------------------------------------
    public void 
	validateNumeric(TextField tf) {
	// On bad input the field text is selected in full, so the next typing replaces it, and a
	// MsgBox is built with the ppp.number.request message. The field keeps its text.
	if (isDigitStr(tf.getText()) == false) {
	    tf.selectAll();
	    MsgBox mb = new MsgBox(this,true, getMsg("ppp.number.request"));
	}
    }

    //--------------------------------------------------------------------------
    //
    // Implementation of the DialerHI interface: 
    //
    //--------------------------------------------------------------------------
    public void 
	init(PPPDialer dialer) {
	// Stores the dialer in the inherited field that startTerminalWindow hands to each new
	// DialerTerminalFrame.
	this.dialer = dialer;

    }

    // Update the feedback field at the bottom of this frame
    public void 
	report (String reportString) {
	// clear old error string
        textFieldFeedback.setText("");
	// Clears the field and then writes the new text.
	textFieldFeedback.setText(reportString);
    }

    public void 
	updateProgress(int conPercent) {
	// 5 switches the icon to active and 0 to inactive. Every value, for example 50, is still
	// passed to login.updateProgress.
	if (conPercent == 5) {
	    icon.activeStatus();
	}
	else if (conPercent == 0) {
	    icon.inactiveStatus();
	}
	login.updateProgress(conPercent);
    }

    public 
	void errorDialog(String errMsg) {
	dprint("errorDialog: " + errMsg);
        // Debug lines are written before and after building the MsgBox.
        MsgBox mb = new MsgBox(this, true, errMsg);
	dprint("errorDialog, returning");
    }

    //
    // Create and show the DialerTerminalFrame
    //
    
    public void
    startTerminalWindow() {
	dprint("startTerminalWindow");
	// A new DialerTerminalFrame replaces the reference on every call.
	terminalWindow = new DialerTerminalFrame(this, dialer);
	terminalWindow.setVisible(true);
    }


    //
    // Hide and drop the DialerTerminalFrame, if there is one
    //

    public void
    stopTerminalWindow() {
	dprint("stopTerminalWindow");
	// The frame is disposed and the reference cleared, so later addTextTerminalWindow calls do
	// nothing until a new window starts.
	if(terminalWindow!=null) {
	    terminalWindow.dispose();
	    terminalWindow = null;
    	}
    }


    //
    // Append text to the DialerTerminalFrame, if there is one
    //

    public void
    addTextTerminalWindow(String text) {
	if(terminalWindow != null) {
	    terminalWindow.appendText(text);
	}
    }


    public boolean 
	popupRetryBox(String Reason) {
	// The retry field is read right after construction, so the RetryBox constructor must have
	// collected the answer by the time it returns.
	RetryBox retryDialog = 
	    new RetryBox(this, Reason);
	return retryDialog.retry;
    }


    //
    // Dynamic password hook. Default implementation does nothing
    // and returns null.
    //
    
    public String 
	doDynamicPassword(String prompt) {
	// Always returns null for any prompt.
	return null;
    }

    // Simple debug method
    static void dprint (String str) {
	// Every debug line passes through CondDebug with the class name as a prefix.
	CondDebug.println(2039, 3,
			     "ISDNDialerFrame: " + str);
    }

    //-----------------------------------------------------------------------
    //
    // Public methods
    //
    //-----------------------------------------------------------------------
    /**
     * Control of setting the panels
     */
    
    public void setPanelConfig(ProfileObj po) {
	// Config panel

	textFieldPhoneNumber.setText(po.phoneNumber);
	// The login label update is wrapped so that an exception there is only logged and the retries
	// field below is still set.
	try {
  	    login.setPhoneNumberText(getMsg("ppp.phone.number.label")+
				    po.phoneNumber);
	}
	catch( Exception e ) {
	    CondDebug.println(2039, 2,
		"Caught exception "+e+" while setting PhoneNumber in Loginframe");
	}
	textFieldRetries.setText(po.numberOfRetries);
    }

    public void setPanelNetwork(ProfileObj po) {
	// Network panel

	textFieldPrimaryDNS.setText(po.primaryDNS);
	textFieldSecondaryDNS.setText(po.secondaryDNS);
	textFieldDNSDomainName.setText(po.DNSDomainName);
	textFieldCfgSvrUrl.setText(po.CfgSvrUrl);
        textFieldIPAddress.setText(po.IPAddress);
	// An empty stored address selects dynamic, and any text selects static. This matches
	// saveConnectionProfile, which stores the address only for static.
	if (textFieldIPAddress.getText().length() == 0)
	    cbgIPAddress.setCurrent(checkboxDynamic);
	else
	    cbgIPAddress.setCurrent(checkboxStatic);
	// Shows or hides the address field to match the checkbox just chosen.
	setIPAddressDynamicOrStatic();
        return;
    }

    public void setPanelScript(ProfileObj po) {
	// Script panel

	choiceScript.select(po.script);
	setScriptChoice();
	textFieldSend1.setText(po.sendString1);
	textFieldSend2.setText(po.sendString2);
	textFieldSend3.setText(po.sendString3);
	textFieldSend4.setText(po.sendString4);
	textFieldSend5.setText(po.sendString5);
	textFieldExpect1.setText(po.expectString1);
	textFieldExpect2.setText(po.expectString2);
	textFieldExpect3.setText(po.expectString3);
	textFieldExpect4.setText(po.expectString4);
	textFieldExpect5.setText(po.expectString5);
    }

    public void setPanelPapChap(ProfileObj po) {
        // Copies the four PAP/CHAP strings from the profile into their fields unchanged.
        textFieldPapId.setText(po.papId);
        textFieldPapPassword.setText(po.papPassword);
	textFieldChapName.setText(po.chapName);
	textFieldChapSecret.setText(po.chapSecret);
    }

    protected void resetProfile() {
	// clearGUIValues resets the widgets to defaults and retakes the snapshot. The blank record is
	// then written under the current profile name.
	clearGUIValues();
	saveConnectionProfile(profileName);
    }

    //------------------------------------------------------------------
    //
    // Methods for updating gui and disk profile database
    //
    //------------------------------------------------------------------
    /**
     * saveConnectionProfile
     * 		Track the delimiters, this is quirky. Extra delimiters aren't
     *		very evident with this layout.
     */

    public void saveConnectionProfile(String profileName) {
        // A null name is replaced by the ppp.connection.profile.default message before the record
        // is built.
        if(profileName == null)
            profileName = getMsg("ppp.connection.profile.default");
 	// The field order, including the empty slots, defines the record layout, and changing it
 	// shifts every later field. The order is: name, phone, retries, one empty slot, primary DNS,
 	// secondary DNS, domain, server URL, IP, five empty slots, script item text, expect 1 to 5,
 	// send 1 to 5, PAP id, PAP password, CHAP name, CHAP secret. Each of the 29 fields ends with
 	// "|". ISDN values are not part of the record.
 	String data = 
	    profileName+"|"+
	    textFieldPhoneNumber.getText()+"|"+
	    textFieldRetries.getText()+"|"+
	    "|"+
	    textFieldPrimaryDNS.getText()+"|"+
	    textFieldSecondaryDNS.getText()+"|"+
	    textFieldDNSDomainName.getText()+"|"+
	    textFieldCfgSvrUrl.getText()+"|"+
            (checkboxStatic.getState() ? textFieldIPAddress.getText() : "")+"|"+
	    "|"+
	    "|"+
	    "|"+
	    "|"+
	    "|"+
	    choiceScript.getSelectedItem()+"|"+
	    textFieldExpect1.getText()+"|"+
	    textFieldExpect2.getText()+"|"+
	    textFieldExpect3.getText()+"|"+
	    textFieldExpect4.getText()+"|"+
	    textFieldExpect5.getText()+"|"+
	    textFieldSend1.getText()+"|"+
	    textFieldSend2.getText()+"|"+
	    textFieldSend3.getText()+"|"+
	    textFieldSend4.getText()+"|"+	
	    textFieldSend5.getText()+"|"+
            textFieldPapId.getText()+"|"+
	    textFieldPapPassword.getText()+"|"+
	    textFieldChapName.getText()+"|"+
	    textFieldChapSecret.getText()+"|";

	// The record goes to the profile store, and then the title, feedback line and login phone
	// label are refreshed.
	profileDB.save(data);
	setTitle(getMsg("ppp.connection.profile.label") + " "+
		    profileName);
	report(getMsg("ppp.connection.profile.saved")+profileName);
	login.setPhoneNumberText(getMsg("ppp.phone.number.label")+
				    textFieldPhoneNumber.getText());
    }

    public void deleteConnectionProfile(String profileName) {
	
    }
    
    /**
     * Save button request to save profile to disk
     */
    
    public void clickedButtonSave() {
	// The wait cursor covers only the dialer save. An exception from saveISDNProfile propagates
	// before the cursor is reset and before the disk record is written.
	setCursor(Frame.WAIT_CURSOR);
	theDialer.
	    saveISDNProfile((ISDNConnectionParams)getConnectionParams(),
				powerupProfile, true);
	setCursor(Frame.DEFAULT_CURSOR);
    	saveConnectionProfile(profileName);
    }

    //------------------------------------------------------------------
    //
    // Methods for creating the default items
    //
    //------------------------------------------------------------------
    /**
     * initConfiguration
     * 		Configuration initializing
     */

    public void initConfiguration() {
	// The card is split into a north grid for the switch, encoding, retries and phone rows and a
	// center grid for the two-line ISDN fields.
	panelConfiguration.setLayout(new BorderLayout());

	// These spaces are put in front of the two line headings to push their text right within their
	// cells.
	String labelPadding = "             ";
	buttonConfig.setLabel(getMsg("ppp.isdn.menu.configuration"));

	// panelConfigChkbox
	// These have to be in the "North"
	panelConfigChkbox = new Panel();

	// One constraints object is reused for every component. setConstraints stores a copy, so each
	// change affects only components registered after it.
	GridBagConstraints c = new GridBagConstraints();
	panelConfigChkbox.setLayout(grid = new GridBagLayout());

	panelConfiguration.add("North",panelConfigChkbox);
	Label labelstypeH = 
	    new Label(getMsg("ppp.isdn.configuration.stype"));
	c.anchor = GridBagConstraints.NORTH;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets(40,0,0,0);
	// S-Type combo box
	grid.setConstraints(labelstypeH, c);
	panelConfigChkbox.add(labelstypeH);
	// The addItem order below is the index order that every switch-code mapping in this class
	// relies on.
	choiceSwitch = new Choice();
	choiceSwitch.addItem(getMsg("ppp.isdn.stype.zero"));
	choiceSwitch.addItem(getMsg("ppp.isdn.stype.one"));
	choiceSwitch.addItem(getMsg("ppp.isdn.stype.nine"));
	choiceSwitch.addItem(getMsg("ppp.isdn.stype.two"));
	choiceSwitch.addItem(getMsg("ppp.isdn.stype.three"));
	choiceSwitch.addItem(getMsg("ppp.isdn.stype.four"));
	choiceSwitch.addItem(getMsg("ppp.isdn.stype.ten"));
	choiceSwitch.addItem(getMsg("ppp.isdn.stype.eleven"));
	// REMAINDER ends a row and RELATIVE makes a cell the next-to-last one, so each label and
	// control pair forms its own row.
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(choiceSwitch, c);
	panelConfigChkbox.add(choiceSwitch);
	// Encoding
	c.insets = new Insets(0,0,0,0);
	Label labelEncoding = new Label(
	    getMsg("ppp.isdn.configuration.encoding"));
	c.anchor = GridBagConstraints.WEST;
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelEncoding, c);
	panelConfigChkbox.add(labelEncoding);
	choiceEncoding = new Choice();
	choiceEncoding.addItem("0");
	choiceEncoding.addItem("1");
	choiceEncoding.addItem("2");
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(choiceEncoding, c);
	panelConfigChkbox.add(choiceEncoding);
	// Retries
	Label labelRetriesH = new Label(getMsg("ppp.retries.label"));
	c.anchor = GridBagConstraints.WEST;
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelRetriesH, c);
	panelConfigChkbox.add(labelRetriesH);
	// Three retries is the starting text and also the fallback value when parsing fails.
	textFieldRetries = new TextField("3", 10);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldRetries, c);
	panelConfigChkbox.add(textFieldRetries);
	Label labelPhoneH = 
	    new Label(getMsg("ppp.phone.number.label"));
	c.anchor = GridBagConstraints.WEST;
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelPhoneH, c);
	panelConfigChkbox.add(labelPhoneH);
	textFieldPhoneNumber = new TextField(10);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldPhoneNumber, c);
	panelConfigChkbox.add(textFieldPhoneNumber);
	
	// panelConfigText
	panelConfigText = new Panel();
	// The same GridBagLayout instance serves both sub-panels, with constraints kept per component.
	panelConfigText.setLayout(grid);
	panelConfiguration.add("Center",panelConfigText);
	Label labelLine2 = new Label(labelPadding+
		getMsg("ppp.isdn.configuration.line2"));
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.gridx = 2;
	c.gridy = 0;
	grid.setConstraints(labelLine2, c);
	panelConfigText.add(labelLine2);
	Label labelLine1 = new Label(labelPadding+
		getMsg("ppp.isdn.configuration.line1"));
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.gridx = 0;
	c.gridy = 0;
	grid.setConstraints(labelLine1, c);
	panelConfigText.add(labelLine1);

	// NIMode
	Label labelNIM1 = new Label(
			getMsg("ppp.isdn.configuration.nimode"));
	c.anchor = GridBagConstraints.WEST;
 	c.gridwidth = 1;
 	// Placement goes back to relative so that the following rows flow after the headings.
 	c.gridx = GridBagConstraints.RELATIVE;
 	c.gridy = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelNIM1, c);
	panelConfigText.add(labelNIM1);
	choiceNImode1 = new Choice();
	choiceNImode1.addItem("Enable");
	choiceNImode1.addItem("Disable (Default)");
 	c.gridwidth = 1;
	grid.setConstraints(choiceNImode1, c);
	panelConfigText.add(choiceNImode1);
	Label labelNIM2 = new Label(
			getMsg("ppp.isdn.configuration.nimode"));
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelNIM2, c);
	panelConfigText.add(labelNIM2);
	choiceNImode2 = new Choice();
	choiceNImode2.addItem("Enable");
	choiceNImode2.addItem("Disable (Default)");
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(choiceNImode2, c);
	panelConfigText.add(choiceNImode2);

	// SPID
	Label labelSPID1 = new Label(
			getMsg("ppp.isdn.configuration.spid"));
	c.gridwidth = 1;
	grid.setConstraints(labelSPID1, c);
	panelConfigText.add(labelSPID1);
	textFieldSPID1 = new TextField(10);
	c.gridwidth = 1;
	grid.setConstraints(textFieldSPID1, c);
	panelConfigText.add(textFieldSPID1);
	Label labelSPID2 = new Label(
			getMsg("ppp.isdn.configuration.spid"));
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelSPID2, c);
	panelConfigText.add(labelSPID2);
	textFieldSPID2 = new TextField(10);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldSPID2, c);
	panelConfigText.add(textFieldSPID2);

	// Directory Number
	Label labelDirNum1 = new Label(
			getMsg("ppp.isdn.configuration.number"));
	c.gridwidth = 1;
	grid.setConstraints(labelDirNum1, c);
	panelConfigText.add(labelDirNum1);
	textFieldDirNumber1 = new TextField(10);
	c.gridwidth = 1;
	grid.setConstraints(textFieldDirNumber1, c);
	panelConfigText.add(textFieldDirNumber1);
	Label labelDirNum2 = new Label(
			getMsg("ppp.isdn.configuration.number"));
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelDirNum2, c);
	panelConfigText.add(labelDirNum2);
	textFieldDirNumber2 = new TextField(10);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldDirNumber2, c);
	panelConfigText.add(textFieldDirNumber2);

	// Sub Address
	Label labelSubAddr1 = new Label(
			getMsg("ppp.isdn.configuration.subaddress"));
	c.gridwidth = 1;
	grid.setConstraints(labelSubAddr1, c);
	panelConfigText.add(labelSubAddr1);
	textFieldSubAddr1 = new TextField(10);
	c.gridwidth = 1;
	grid.setConstraints(textFieldSubAddr1, c);
	panelConfigText.add(textFieldSubAddr1);
	Label labelSubAddr2 = new Label(
			getMsg("ppp.isdn.configuration.subaddress"));
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelSubAddr2, c);
	panelConfigText.add(labelSubAddr2);
	// The second sub-address field ends its row with REMAINDER like the other second-line fields.
	textFieldSubAddr2 = new TextField(10);c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldSubAddr2, c);
	panelConfigText.add(textFieldSubAddr2);
	
	return;
    }
    

    public void initSreg() {
	GridBagConstraints c = new GridBagConstraints();
	// A new GridBagLayout is created for this card, and the Configuration panels keep the earlier
	// instance.
	panelSreg.setLayout(grid = new GridBagLayout());

	buttonSreg.setLabel(getMsg("ppp.isdn.menu.sreg"));

	Label labelEscapeH = new Label(getMsg("ppp.isdn.sreg.escape"));
	c.anchor = GridBagConstraints.NORTH;
	c.fill = GridBagConstraints.HORIZONTAL;
	grid.setConstraints(labelEscapeH, c);
	panelSreg.add(labelEscapeH);
	textFieldEscape = new TextField(20);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldEscape, c);
	panelSreg.add(textFieldEscape);
	Label labelCarriageH = new Label(getMsg("ppp.isdn.sreg.carriage"));
	c.anchor = GridBagConstraints.WEST;
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelCarriageH, c);
	panelSreg.add(labelCarriageH);
	textFieldCarriage = new TextField(20);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldCarriage, c);
	panelSreg.add(textFieldCarriage);
	Label labelLineH = new Label(getMsg("ppp.isdn.sreg.line"));
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelLineH, c);
	panelSreg.add(labelLineH);
	textFieldLineFeed = new TextField(20);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldLineFeed, c);
	panelSreg.add(textFieldLineFeed);
	Label labelBackspaceH = 
	    new Label(getMsg("ppp.isdn.sreg.backspace"));
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelBackspaceH, c);
	panelSreg.add(labelBackspaceH);
	textFieldBackspace = new TextField(20);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldBackspace, c);
	panelSreg.add(textFieldBackspace);
	// The protocol-control row exists only in debug mode, which is why every other use of
	// choiceProtControl checks the same flag.
	if (debug) {
            Label labelProtControlH = 
            	new Label(getMsg("ppp.isdn.sreg.protcntl"));
            c.gridwidth = GridBagConstraints.RELATIVE;
            grid.setConstraints(labelProtControlH, c);
            panelSreg.add(labelProtControlH);
            choiceProtControl = new Choice();
            choiceProtControl.addItem(
		getMsg("ppp.isdn.sreg.protcntl0"));
            choiceProtControl.addItem(
		getMsg("ppp.isdn.sreg.protcntl1"));
            choiceProtControl.addItem(
		getMsg("ppp.isdn.sreg.protcntl2"));
	    choiceProtControl.addItem(
		getMsg("ppp.isdn.sreg.protcntl3"));
	    choiceProtControl.addItem(
	    	getMsg("ppp.isdn.sreg.protcntl4"));
            c.gridwidth = GridBagConstraints.REMAINDER;
            grid.setConstraints(choiceProtControl, c);
            panelSreg.add(choiceProtControl);
	}
	Label labelDebug = new Label(getMsg("ppp.isdn.debug.title"));
        c.gridwidth = GridBagConstraints.RELATIVE;
        grid.setConstraints(labelDebug, c);
        panelSreg.add(labelDebug);
        // "Enable" is index 0. clearGUIValues and initGUI select index 1, which also disables the
        // Debug button.
        choiceDebugEnable = new Choice();
        choiceDebugEnable.addItem("Enable");
        choiceDebugEnable.addItem("Disable - Default");
        c.gridwidth = GridBagConstraints.REMAINDER;
        grid.setConstraints(choiceDebugEnable, c);
        panelSreg.add(choiceDebugEnable);
	return;
    }

    private void initScript() {
	// panelScriptH
	buttonScript.setLabel(getMsg("ppp.isdn.menu.script"));
	// y is taken from the frame's top inset, and the rows are placed relative to it. With y at 80,
	// the headers sit at 20 and the five rows at 50, 80, 110, 140 and 170.
	y = insets().top;
	panelScriptChkbox = new Panel();
	panelScriptChkbox.setLayout(new FlowLayout(FlowLayout.CENTER,
		20,20));
	// The script choice sits in a centred flow row in the north of the card, and the
	// absolute-layout grid takes the center.
	panelScriptH.add("North",panelScriptChkbox);
	Label labelScriptH = new Label(getMsg("ppp.script.label"));
	panelScriptChkbox.add("Center", labelScriptH);
	choiceScript = new Choice();
	choiceScript.addItem(getMsg("ppp.script.nologin"));
	choiceScript.addItem(getMsg("ppp.script.terminal"));
	choiceScript.addItem(getMsg("ppp.script.runlogin"));
	panelScriptChkbox.add(choiceScript);
	panelScript = new Panel();
	// With no layout manager, each child keeps the bounds given by reshape. That is why x, y, w
	// and h are set by hand.
	panelScript.setLayout(null);
	panelScriptH.add("Center", panelScript);

	Label labelExpectH = 
	    new Label(getMsg("ppp.expect.label"));			       
	labelExpectH.reshape(
		insets().left+100,
		y-60, w, h);
	panelScript.add(labelExpectH);
	Label labelSendH = 
	    new Label(getMsg("ppp.send.label"));
	labelSendH.reshape(
		insets().left+300,
		y-60, w, h);
	panelScript.add(labelSendH);
	// The number labels are 20 pixels wide starting at left+80, so they end exactly where the
	// expect column begins at left+100.
	x = insets().left + 80;
	w = 20;
	Label labelNumber1 = new Label("1:");
	labelNumber1.reshape(x, y-30, w, h);
	panelScript.add(labelNumber1);
	Label labelNumber2 = new Label("2:");
	labelNumber2.reshape(x, y, w, h);
	panelScript.add(labelNumber2);
	Label labelNumber3 = new Label("3:");
	labelNumber3.reshape(x, y+30, w, h);
	panelScript.add(labelNumber3);
	Label labelNumber4 = new Label("4:");
	labelNumber4.reshape(x, y+60, w, h);
	panelScript.add(labelNumber4);
	Label labelNumber5 = new Label("5:");
	labelNumber5.reshape(x, y+90, w, h);
	panelScript.add(labelNumber5);
	// Expect fields are 170 wide starting at left+100 and end at left+270, leaving 30 pixels
	// before the send column at left+300. The headers above use the same two x positions.
	x = insets().left + 100;
	w = 170;
	textFieldExpect1 = new TextField(20);
	textFieldExpect1.reshape(x, y-30, w, h);
	panelScript.add(textFieldExpect1);
	textFieldExpect2 = new TextField(20);
	textFieldExpect2.reshape(x, y, w, h);
	panelScript.add(textFieldExpect2);
	textFieldExpect3 = new TextField(20);
	textFieldExpect3.reshape(x, y+30, w, h);
	panelScript.add(textFieldExpect3);
	textFieldExpect4 = new TextField(20);
	textFieldExpect4.reshape(x, y+60, w, h);
	panelScript.add(textFieldExpect4);
	textFieldExpect5 = new TextField(20);
	textFieldExpect5.reshape(x, y+90, w, h);
	panelScript.add(textFieldExpect5);
	x = insets().left + 300;
	textFieldSend1 = new TextField(20);
	textFieldSend1.reshape(x, y-30, w, h);
	panelScript.add(textFieldSend1);
	textFieldSend2 = new TextField(20);
	textFieldSend2.reshape(x, y, w, h);
	panelScript.add(textFieldSend2);
	textFieldSend3 = new TextField(20);
	textFieldSend3.reshape(x, y+30, w, h);
	panelScript.add(textFieldSend3);
	textFieldSend4 = new TextField(20);
	textFieldSend4.reshape(x, y+60, w, h);
	panelScript.add(textFieldSend4);
	textFieldSend5 = new TextField(20);
	textFieldSend5.reshape(x, y+90, w, h);
	panelScript.add(textFieldSend5);

	return;
    }

    public void initNetwork() {
 	GridBagConstraints c = new GridBagConstraints();
	panelNetwork.setLayout(grid = new GridBagLayout());

	buttonNetwork.setLabel(getMsg("ppp.isdn.menu.network"));

	Label labelPrimaryH = 
	    new Label(getMsg("ppp.primary.dns.label"));
	// The layout follows the Sreg card: the first row is anchored north with horizontal fill, and
	// later rows are anchored west.
	c.anchor = GridBagConstraints.NORTH;
	c.fill = GridBagConstraints.HORIZONTAL;
	grid.setConstraints(labelPrimaryH, c);
	panelNetwork.add(labelPrimaryH);
	textFieldPrimaryDNS = new TextField(20);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldPrimaryDNS, c);
	panelNetwork.add(textFieldPrimaryDNS);
	Label labelSecondaryH = 
	    new Label(getMsg("ppp.secondary.dns.label"));
	c.anchor = GridBagConstraints.WEST;
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelSecondaryH, c);
	panelNetwork.add(labelSecondaryH);
	textFieldSecondaryDNS = new TextField(20);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldSecondaryDNS, c);
	panelNetwork.add(textFieldSecondaryDNS);
	Label labelDNSDomainNameH = 
	    new Label(getMsg("ppp.dns.domain.name.label"));
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelDNSDomainNameH, c);
	panelNetwork.add(labelDNSDomainNameH);
	textFieldDNSDomainName = new TextField(20);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldDNSDomainName, c);
	panelNetwork.add(textFieldDNSDomainName);
	Label labelCfgSvrUrlH = 
	    new Label(getMsg("ppp.cfgsvrurl.label"));
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(labelCfgSvrUrlH, c);
	panelNetwork.add(labelCfgSvrUrlH);
	textFieldCfgSvrUrl = new TextField(20);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(textFieldCfgSvrUrl, c);
	panelNetwork.add(textFieldCfgSvrUrl);
        cbgIPAddress = new CheckboxGroup();
	// Dynamic starts selected, so the address field is hidden once setPanelNetwork calls
	// setIPAddressDynamicOrStatic.
	checkboxDynamic = new Checkbox(
	    getMsg("ppp.dynamic.IP.address.label"), 
	    cbgIPAddress, true);
	c.gridwidth = GridBagConstraints.REMAINDER;
	grid.setConstraints(checkboxDynamic,c);
	panelNetwork.add(checkboxDynamic);
	checkboxStatic = new Checkbox(
	    getMsg("ppp.static.IP.address.label"),
	    cbgIPAddress, false);
	// The static checkbox takes the next-to-last cell so the address field shares its row.
	c.gridwidth = GridBagConstraints.RELATIVE;
	grid.setConstraints(checkboxStatic,c);
	panelNetwork.add(checkboxStatic);
        // StaticIPAddress
        textFieldIPAddress = new TextField(20);
        c.gridwidth = GridBagConstraints.REMAINDER;
        grid.setConstraints(textFieldIPAddress, c);
        panelNetwork.add(textFieldIPAddress);
	
	return;
    }

    private void initPapChap() {
	buttonPapChap.setLabel(getMsg("ppp.button.papchap"));
	// Rows sit at y, y+30, y+90 and y+120. The empty slot at y+60 separates the PAP pair from the
	// CHAP pair. Labels start at left+120 and fields at left+300, both 150 wide.
	x = insets().left + 120;
	y = insets().top - 30;
	w = 150; 
	Label labelPapIdH = 
	    new Label(getMsg("ppp.pap.id.label"));
	labelPapIdH.reshape(x, y, w, h);
	panelPapChap.add(labelPapIdH);
	Label labelPapPasswordH = 
	    new Label(getMsg("ppp.pap.password.label"));
	labelPapPasswordH.reshape(x, y+30, w, h);
	panelPapChap.add(labelPapPasswordH);
	Label labelChapNameH =
	    new Label(getMsg("ppp.chap.name.label"));
	labelChapNameH.reshape(x, y+90, w, h);
	panelPapChap.add(labelChapNameH);
	Label labelChapSecretH = 
	    new Label(getMsg("ppp.chap.secret.label"));
	labelChapSecretH.reshape(x, y+120, w, h);
	panelPapChap.add(labelChapSecretH);
	x = insets().left + 300;
	textFieldPapId = new TextField(20);
	textFieldPapId.reshape(x, y, w, h);
	panelPapChap.add(textFieldPapId);
	textFieldPapPassword = new TextField(20);
	textFieldPapPassword.reshape(x, y+30, w, h);
	panelPapChap.add(textFieldPapPassword);
	textFieldChapName = new TextField(20);
	textFieldChapName.reshape(x, y+90, w, h);
	panelPapChap.add(textFieldChapName);
	textFieldChapSecret = new TextField(20);
	textFieldChapSecret.reshape(x, y+120, w, h);
	panelPapChap.add(textFieldChapSecret);
	return;
    }

    
    public void setConsole() {
    }

    public void setIPAddressDynamicOrStatic() {
        // show and hide act on the field itself. The panel keeps its grid cell either way.
        if (checkboxStatic.getState() == true)
	    textFieldIPAddress.show();
        else
	    textFieldIPAddress.hide();
    }
    /**
     * Callers must pass a stored name, because indexOf's result is used directly as the vector
     * index. getSavedProfile checks it first. Only the generic fields are filled here, and the
     * ISDN widgets keep their values.
     */
    public void setConnectionProfile(String profileName) {
	int p = profileDB.profileName.indexOf(profileName);
	ProfileObj cp = (ProfileObj) profileDB.profileData.
		elementAt(p);
	setTitle(getMsg("ppp.options.title") + "  " + 
		    profileName);
	setPanelConfig(cp);
	setPanelNetwork(cp);
	setPanelScript(cp);
	setPanelPapChap(cp);
    }

    /**
     * Get GUI params and put them into a ISDNConnectionParams 
     * structure.
     * 
     * @return the modified ISDN params
     */

    public PPPOptions getConnectionParams() {
 	// First set all the current params values
	ISDNConnectionParams p = new ISDNConnectionParams();
	// Index to switch-code table. The default branch gives "9", the same as index 2.
	switch (choiceSwitch.getSelectedIndex()) {
	    case 0:
		p.switchType = "0";
		break;
	    case 1:
		p.switchType = "1";
		break;
	    case 2:
		p.switchType = "9";
		break;
            case 3:
                p.switchType = "2";
                break;
	    case 4:
            	p.switchType = "3";
            	break;
            case 5:
            	p.switchType = "4";
            	break;
            case 6:
            	p.switchType = "10";
            	break;
            case 7:
            	p.switchType = "11";
            	break;
            default:
            	p.switchType = "9";
            	break;
       }
       if (choiceNImode1.getSelectedIndex() == 0) {
	   p.nimode[0] = "1";
       } else {
	   p.nimode[0] = "0";
       }
       if (choiceNImode2.getSelectedIndex() == 0) {
	   p.nimode[1] = "1";
       } else {
	   p.nimode[1] = "0";
       }
       p.isdn_number[0] = textFieldDirNumber1.getText();
       p.isdn_number[1] = textFieldDirNumber2.getText();
       p.subaddress[0] = textFieldSubAddr1.getText();
       p.subaddress[1] = textFieldSubAddr2.getText();
       p.spid_number[0] = textFieldSPID1.getText();
       p.spid_number[1] = textFieldSPID2.getText();
       // The default call type is always "0" here, with no widget behind it.
       p.defaultCallType = "0";
       p.escape = textFieldEscape.getText();
       p.carriage = textFieldCarriage.getText();
       p.linefeed = textFieldLineFeed.getText();
       p.backspace = textFieldBackspace.getText();
       // Outside debug mode the protocol code is always "0".
       if (debug) {
	   switch (choiceProtControl.getSelectedIndex()) {
	       case 0:
	           p.protControl = "0";
	           break;
	       case 1:
	           p.protControl = "2";
	           break;
               case 2:
	           p.protControl = "4";
                   break;
	       case 3:
		   p.protControl = "95";
		   break;
	       case 4:
		   p.protControl = "96";
		   break;
           }
       } else {
	   p.protControl = "0";
       }
       p.encoding = choiceEncoding.getSelectedItem();
       if (choiceDebugEnable.getSelectedIndex() == 0) {
	   p.debugEnable = "1";
       } else {
           p.debugEnable = "0";
       }
	// set generic values
	p.phoneNumber = textFieldPhoneNumber.getText();
	String s;
	try {
	    // Text that is not a number, including an empty field, becomes 3. A signed value such as
	    // "-2" parses and is kept.
	    p.numOfRetry = Integer.parseInt(textFieldRetries.getText());	
        } catch (NumberFormatException e) {
	    p.numOfRetry = 3;
        }
	// The script mode comes from matching the item text against the same messages used to build
	// the choice: run-login gives 1 plus fresh five-element expect and send arrays, terminal gives
	// 2, anything else gives 0. For 0 and 2 the arrays are not set here.
	s = choiceScript.getSelectedItem();
	if (s.equals(getMsg("ppp.script.runlogin"))) {
	    p.script = 1;
	    // Expect and Send
	    if ((p.expect = new String[5]) != null) {
		p.expect[0] = textFieldExpect1.getText();
		p.expect[1] = textFieldExpect2.getText();
		p.expect[2] = textFieldExpect3.getText();
		p.expect[3] = textFieldExpect4.getText();
		p.expect[4] = textFieldExpect5.getText();
	    }
	    if ((p.send = new String[5]) != null) {
		p.send[0] = textFieldSend1.getText();
		p.send[1] = textFieldSend2.getText();
		p.send[2] = textFieldSend3.getText();
		p.send[3] = textFieldSend4.getText();
		p.send[4] = textFieldSend5.getText();
	    }
	}
	else if(s.equals(getMsg("ppp.script.terminal"))) {
	    p.script = 2;
	}
	else {
	    p.script = 0;
	}
	try {
  	    // A NumberFormatException from IP.parseIPAddr sets the address to 0.
  	    p.primaryDNS = IP.parseIPAddr(textFieldPrimaryDNS.getText());
        } catch (NumberFormatException e) {
	    p.primaryDNS = 0;
        }
        try {
  	    p.secondaryDNS = IP.parseIPAddr(textFieldSecondaryDNS.getText());
        } catch (NumberFormatException e) {
	    p.secondaryDNS = 0;
        }

        try {
  	    // The address field is parsed only when static is checked. Otherwise, or on a parse error,
  	    // staticIPAddr is 0.
  	    p.staticIPAddr = checkboxStatic.getState() ? IP.parseIPAddr(textFieldIPAddress.getText()) : 0;
        } catch (NumberFormatException e) {
	    p.staticIPAddr = 0;
        }
	String u = textFieldCfgSvrUrl.getText();
	if (u != null && u.trim().length() > 0)
            try {
	        p.CfgSvrUrl = new URL(u);
	    } 
	    catch(MalformedURLException url_e0) {
		// Without a protocol, treat the text as a dhcp URL
		try {
		    p.CfgSvrUrl = new URL("dhcp://"+u);
		} 
		catch(MalformedURLException url_e1) {
		    p.CfgSvrUrl = null;
		}
	    }
        else
	    p.CfgSvrUrl = null;
	p.domainName = textFieldDNSDomainName.getText();
	p.papID = textFieldPapId.getText();
	p.papPassword = textFieldPapPassword.getText();
	p.chapOurName = textFieldChapName.getText();
	p.chapOurSecret = textFieldChapSecret.getText();
       return p;
    }

    //------------------------------------------------------------------
    //
    // Private methods for handling complex events.
    //
    //------------------------------------------------------------------

    /**
     * handleLocalEvent
     *  Handles the events of the buttons, fields and choices of the
     *  panels. Returns true when the target was handled here.
     */

    public boolean handleLocalEvent(Object target, Object arg) {
	 	
	// Any event from either radio button re-applies the show or hide state of the address field.
	if ((target == checkboxDynamic) || (target == checkboxStatic)) {
	    setIPAddressDynamicOrStatic();
	    return true;
	} else
	if (target == choiceScript) {
	    setScriptChoice();
	    return true;
	} else
        if ((target == choiceNImode1) || (target == choiceNImode2)) {
            // NI-mode events are consumed with no action. Their values are read only when params
            // are built or compared.
            return true;
        } else
	if (target == buttonConfig) {
	    // The card names here must equal those used when the cards were added in cardContPanelAdd.
	    cardLayout.show(cardCont, "Configuration");
	    return true;
	} else
	if (target == buttonNetwork) {
	    cardLayout.show(cardCont, "Network");
	    return true;
	} else
	if (target == buttonSreg) {
	    cardLayout.show(cardCont, "Sreg");
	    return true;
	} else
	if (target == buttonScript) {
	    cardLayout.show(cardCont, "Script");
	    return true;
	} else
        if (target == buttonPapChap) {
            cardLayout.show(cardCont, "PapChap");
            return true;
        } else
	if (target == textFieldRetries) {
	    validateNumeric((TextField)target);
	    return true;
	} else
	if (target == choiceDebugEnable) {
	    // Index 0 enables the Debug button and any other index disables it, the same rule
	    // getConnectionParams uses for debugEnable.
	    if (choiceDebugEnable.getSelectedIndex() == 0) {
	        buttonDebug.enable();
            } else {
	        buttonDebug.setEnabled(false);
	    }
	    return true;
	} else {
	    // false tells handleEvent to fall through to its break and then to super.handleEvent.
	    return false;
	}
    }

    protected void resumeAction(String action) {
	// Only the "CLOSE" tag hides the frame and shows login again, and any other tag is ignored.
	if (action.equals("CLOSE")) {
	    hide();
	    login.setVisible(true);
	}
    }
 
    private void setScriptChoice() {
	// The expect/send grid is visible only for the run-login item, matching the one script mode
	// that getConnectionParams copies those fields for.
	if (choiceScript.getSelectedItem().equals(getMsg("ppp.script.runlogin"))) {
	    panelScript.show();
	    
        } else {
	    panelScript.hide();
        }
    }

    //-------------------------------------------------------------------
    //
    // Helper methods for GUI initialization/setup
    //
    //-------------------------------------------------------------------

    /**
     * Fill the configuration, network and script panels from a profile
     */

    public void setPanels(ProfileObj po) {
	// Fills only the Configuration, Network and Script cards, and PAP/CHAP values are left as they
	// were.
	setPanelConfig(po);
	setPanelNetwork(po);
	setPanelScript(po);
    }

    public void initPanels() {
	// initScript runs before initPapChap, and initPapChap overwrites the shared x, y and w. Every
	// field used by the loading methods exists only after all five calls.
	initConfiguration();
	initSreg();
	initNetwork();
	initScript();
	initPapChap();
    }

    private void clearGUIValues() {
	textFieldPhoneNumber.setText("");
	textFieldRetries.setText("");
	textFieldExpect1.setText("");
	textFieldExpect2.setText("");
	textFieldExpect3.setText("");
	textFieldExpect4.setText("");
	textFieldExpect5.setText("");
	textFieldSend1.setText("");
	textFieldSend2.setText("");
	textFieldSend3.setText("");
	textFieldSend4.setText("");
	textFieldSend5.setText("");
	textFieldPrimaryDNS.setText("");
	textFieldSecondaryDNS.setText("");
	textFieldIPAddress.setText("");
	textFieldCfgSvrUrl.setText("");
	textFieldDNSDomainName.setText("");
	textFieldPapId.setText("");
	textFieldPapPassword.setText("");
	textFieldChapName.setText("");
	textFieldChapSecret.setText("");
	// Index 2 selects switch code "9". Encoding goes to "0" and debug to disabled.
	choiceSwitch.select(2);
	choiceEncoding.select(0);
	choiceDebugEnable.select(1);
	buttonDebug.setEnabled(false);
	if (debug)
	    choiceProtControl.select(0);
	textFieldDirNumber1.setText("");
	textFieldDirNumber2.setText("");
	textFieldSubAddr1.setText("");
	textFieldSubAddr2.setText("");
	textFieldSPID1.setText("");
	textFieldSPID2.setText("");
	// Default Sreg values are written as text.
	textFieldEscape.setText("43");
	textFieldCarriage.setText("13");
	textFieldLineFeed.setText("10");
	textFieldBackspace.setText("8");
	choiceScript.select(0);
	setScriptChoice();
	// The snapshot is taken after clearing, so a Close straight after a reset finds no change.
	getNonISDNValues();
	currentParams = (ISDNConnectionParams)
	    getConnectionParams();
    }

    private void initGUI() {
	try {
	    // The wait cursor and the disabled Connect button are undone only at the end of the try
	    // block. An exception leaves both as they are and is only logged.
	    login.setCursor(Frame.WAIT_CURSOR);
	    // set the Connect button insensitive
	    login.buttonConnect.setEnabled(false);
	    choiceEncoding.select(0);
	    choiceDebugEnable.select(1);
	    buttonDebug.setEnabled(false);
            // A null profile string leaves the ISDN widgets and currentParams unchanged.
            String currProfile = theDialer.getCurrentISDNProfile();
	    if (currProfile != null) {
	        ISDNProfileParser p = new ISDNProfileParser();
	        currentParams = p.parseCurrentProfile(currProfile);
		// The profile number is parsed, and any nonzero value is then set to 0.
		powerupProfile = p.getCurrentProfileNumber(currProfile);
		if (powerupProfile != 0)
		    powerupProfile = 0;
	        // Fills the ISDN widgets from the parsed params, and the same object becomes the
	        // comparison baseline for changedParams.
	        setISDNGUIValues(currentParams);
	    }
	    getNonISDNValues();
	    setTitle(getMsg("ppp.options.title") + "  " + 
		    profileName);
	    login.setCursor(Frame.DEFAULT_CURSOR);
            // set the Connect button sensitive
            login.buttonConnect.setEnabled(true);
        } catch (Exception e) {
            CondDebug.println(2039, 2,
                          "ISDNDialerFrame: Cannot init ISDN GUI: " + e);
        }

    }

    private void getNonISDNValues() {
        // The index order here is the one changedParams reads back.
        nonISDNGUIvalues[0] = textFieldPhoneNumber.getText();
	nonISDNGUIvalues[1] = textFieldRetries.getText();
	nonISDNGUIvalues[2] = textFieldExpect1.getText();
	nonISDNGUIvalues[3] = textFieldExpect2.getText();
	nonISDNGUIvalues[4] = textFieldExpect3.getText();
	nonISDNGUIvalues[5] = textFieldExpect4.getText();
	nonISDNGUIvalues[6] = textFieldExpect5.getText();
	nonISDNGUIvalues[7] = textFieldSend1.getText();
	nonISDNGUIvalues[8] = textFieldSend2.getText();
	nonISDNGUIvalues[9] = textFieldSend3.getText();
	nonISDNGUIvalues[10] = textFieldSend4.getText();
	nonISDNGUIvalues[11] = textFieldSend5.getText();
	nonISDNGUIvalues[12] = textFieldPrimaryDNS.getText();
	nonISDNGUIvalues[13] = textFieldSecondaryDNS.getText();
	nonISDNGUIvalues[14] = textFieldIPAddress.getText();
	nonISDNGUIvalues[15] = textFieldCfgSvrUrl.getText();
	nonISDNGUIvalues[16] = textFieldDNSDomainName.getText();
	nonISDNGUIvalues[17] = textFieldPapId.getText();
	nonISDNGUIvalues[18] = textFieldPapPassword.getText();
	nonISDNGUIvalues[19] = textFieldChapName.getText();
	nonISDNGUIvalues[20] = textFieldChapSecret.getText();
    }

    private void setISDNGUIValues(ISDNConnectionParams icp) {
	// A null params object leaves every widget unchanged.
	if (icp == null) {
	    dprint("ISDNDialerFrame: NullParams");
	    return;
	}
	// Reverse of the index-to-code table. An unknown code leaves the current selection alone.
	if (icp.switchType.equals("0"))
	    choiceSwitch.select(0);
	if (icp.switchType.equals("1"))
	    choiceSwitch.select(1);
	if (icp.switchType.equals("9"))
	    choiceSwitch.select(2);
        if (icp.switchType.equals("2"))
            choiceSwitch.select(3);
	if (icp.switchType.equals("3"))
	    choiceSwitch.select(4);
	if (icp.switchType.equals("4"))
	    choiceSwitch.select(5);
	if (icp.switchType.equals("10"))
	    choiceSwitch.select(6);
	if (icp.switchType.equals("11"))
	    choiceSwitch.select(7);
	// A value other than "1" or "0" leaves the NI-mode selection alone.
	if (icp.nimode[0].equals("1"))
	    choiceNImode1.select(0);
	else if (icp.nimode[0].equals("0"))
	    choiceNImode1.select(1);
	if (icp.nimode[1].equals("1"))
	    choiceNImode2.select(0);
	else if (icp.nimode[1].equals("0"))
	    choiceNImode2.select(1);
	textFieldDirNumber1.setText(icp.isdn_number[0]);
	textFieldDirNumber2.setText(icp.isdn_number[1]);
	textFieldSubAddr1.setText(icp.subaddress[0]);
	textFieldSubAddr2.setText(icp.subaddress[1]);
	textFieldSPID1.setText(icp.spid_number[0]);
	textFieldSPID2.setText(icp.spid_number[1]);
	textFieldEscape.setText(icp.escape);
	textFieldCarriage.setText(icp.carriage);
	textFieldLineFeed.setText(icp.linefeed);
	textFieldBackspace.setText(icp.backspace);
	// The protocol choice exists only in debug mode. An unmatched code leaves its selection alone.
	if (debug) {
            if (icp.protControl.equals("0"))
		choiceProtControl.select(0);
	    else 
            if (icp.protControl.equals("2"))
		choiceProtControl.select(1);
	    else
            if (icp.protControl.equals("4"))
		choiceProtControl.select(2);
	    else
	    if (icp.protControl.equals("95"))
		choiceProtControl.select(3);
	    else
	    if (icp.protControl.equals("96"))
		choiceProtControl.select(4);
	}
	return;
    }

    /**
     * cardContPanelAdd
     * 		Add panels to the overall card panel, cardCont
     */

    public void cardContPanelAdd(Panel cardContent) {

	// Configuration
	panelConfiguration = new Panel();
	// Each card is added under the name that handleLocalEvent later passes to cardLayout.show.
	cardContent.add("Configuration", panelConfiguration);

	// Sreg
	panelSreg = new Panel();
	cardContent.add("Sreg", panelSreg);

	// Network
	panelNetwork = new Panel();
	cardContent.add("Network", panelNetwork);

	// Script
	panelScriptH = new Panel();
	// The Script card uses BorderLayout so that initScript can place its choice row north and the
	// absolute-layout grid in the center.
	panelScriptH.setLayout(new BorderLayout());
	cardContent.add("Script", panelScriptH);

	// PapChap
	panelPapChap = new Panel();
	// A null layout here lets initPapChap place labels and fields at fixed coordinates.
	panelPapChap.setLayout(null);
	cardContent.add("PapChap", panelPapChap);
    }

    public void panelTabbedAdd(Panel panelTabbed) {
	// Buttons are added in tab order without labels. initConfiguration, initSreg, initNetwork,
	// initScript and initPapChap each set one label later.
	buttonConfig = new Button();
	panelTabbed.add(buttonConfig);
	buttonSreg = new Button();
	panelTabbed.add(buttonSreg);
	buttonNetwork = new Button();
	panelTabbed.add(buttonNetwork);
	buttonScript = new Button();
	panelTabbed.add(buttonScript);
	buttonPapChap = new Button();
	panelTabbed.add(buttonPapChap);
    }

}
