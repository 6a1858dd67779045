/*
 * Shows an AWT window for editing PPP dial-up settings on five tabbed cards (Connection, TCP,
 * Modem, Script, PapChap), and turns those settings into the parameters the dialer connects with.
 * The constructor builds the frame and the cards. handleEvent and action then route button, menu,
 * choice and Enter events to private helpers. A named profile read from ConnectionProfile is
 * spread across the cards by setConnectionProfile. saveConnectionProfile joins the card fields
 * back into one "|"-separated record, and getConnectionParams converts them into a
 * PPPConnectionParams. The init methods share the layout cursor fields x, y, w and h, so their
 * call order decides where widgets land. The remaining public methods are DialerHI callbacks that
 * report status, forward progress to the login window and open or close a terminal window.
 */
package sun.javaos.PPP;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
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
 * Frame that both edits connection profiles and serves as the dialer's human interface, so
 * protocol code can post messages, errors and terminal text into it.
 */
class ModemDialerFrame extends DialerFrame
    implements DialerHI {
    /**
     * Parallel lists of modem names and modem command strings, looked up by the same index in
     * setModem.
     */
    ModemDB modemDB;
    /**
     * Stored profiles, kept as parallel name and data lists, read from and written to the profiles
     * directory using the three names below.
     */
    ConnectionProfile profileDB;

    Dialer theDialer;

    /**
     * Set only between startTerminalWindow and stopTerminalWindow; addTextTerminalWindow uses null
     * to mean no terminal is open.
     */
    DialerTerminalFrame	terminalWindow;

    private static String DIRECTORY = "profiles";
    private static String FILENAME = "ModemProfile.zip";
    private static String ZIPNAME = "ModemProfile.dat";

    /**
     * Layout cursor shared by every initPanel method: x and y are the top-left of the next widget,
     * and w and h its size. Most init methods reset x, y and w, while h stays 30 throughout.
     */
    int x;
    int y;
    int w = 120;
    int h = 30;

    /**
     * Builds the border panels and the tab bar, then fills each card by calling the init methods
     * in a fixed order. That order matters because initPanelScript reuses the w value that
     * initPanelModem left behind.
     */
    public ModemDialerFrame (Dialer d) {
	theDialer = d;
	setTitle(getMsg("ppp.options.title"));

	modemDB = new ModemDB();
	profileDB = new ConnectionProfile(DIRECTORY, FILENAME, ZIPNAME);

	setResizable(false);

	MenuBar mb = new MenuBar();

	helpMenu = new Menu(getMsg("ppp.menu.help.title"));
	helpMenu.add(new MenuItem(getMsg("ppp.menu.help.about")));
	mb.add(helpMenu);
	setMenuBar(mb);

	setLayout(new BorderLayout());

		// Creating the peer first makes insets() report the real border sizes, which the resize
		// below and every initPanel method use to place widgets.
		addNotify();
    	resize(insets().left + insets().right + 600,
	       insets().top + insets().bottom + 400);

	// Use a smaller font to allow for more real estate
        Font f = new Font("Dialog", Font.PLAIN, 13);
	setFont(f);

	// Create Top portion of Dialog
    	textFieldConnectionProfile = new TextField(getMsg("ppp.connection.profile.default"), 15);
	add("North", panelTop);

	// Create Bottom portion of Dialog
	panelBottom.setLayout(new GridLayout(2, 1));
	// The bottom panel is a two-row grid; this empty label fills the first row so the feedback
	// field sits on the second.
	panelBottom.add(new Label(""));         // To create space for center menu
	textFieldFeedback = new TextField();
	textFieldFeedback.setEditable(false);
        panelBottom.add(textFieldFeedback);
	add("South", panelBottom);

	// Create the west and east panels (for border placeholders)
	add("West", panelLeft);
	add("East", panelRight);

	// Create Center portion of Dialog
	panelCenter.setLayout(new BorderLayout());
	add("Center", panelCenter);

    	// Create panel with 5 tab button controls at the top of panelCenter
    	panelTabbed.setLayout(new GridLayout(1, 0));
    	buttonConnection = new Button(getMsg("ppp.button.connection"));
    	buttonTCP = new Button(getMsg("ppp.button.network"));
    	buttonModem = new Button(getMsg("ppp.button.modem"));
    	buttonScript = new Button(getMsg("ppp.button.script"));
	buttonPapChap = new Button(getMsg("ppp.button.papchap"));

    	panelTabbed.add(buttonConnection);
    	panelTabbed.add(buttonTCP);
    	panelTabbed.add(buttonModem);
    	panelTabbed.add(buttonScript);
    	panelTabbed.add(buttonPapChap);

    	panelCenter.add("North", panelTabbed);

	// Create panel with 3 control buttons at the bottom of panelCenter
	Panel p = new Panel();
    	p.setLayout(new FlowLayout(FlowLayout.CENTER));
    	buttonSave = new Button(getMsg("ppp.button.save"));
    	buttonDelete = new Button(getMsg("ppp.button.delete"));
    	buttonClose = new Button(getMsg("ppp.button.close"));
	setFont(new Font("Dialog", Font.BOLD, 20));
	p.add(buttonSave);
    	p.add(buttonDelete);
    	p.add(buttonClose);
	panelCenter.add("South", p);
	setFont(f);

	// Create the card container for controls on panelCenter
    	cardCont.setLayout(cardLayout);
    	// Cards are added under the names "Connection", "TCP", "Modem", "Script" and "PapChap",
    	// and handleEvent shows them by those same strings.
    	panelCenter.add("Center", cardCont);

	// Create card Connection on panel for phoneNumber,
    	// 'numberOfRetries' and baud rate fields
    	panelConnection = new Panel();
    	// With no layout manager, nothing appears on this card unless the init method positions it
    	// with reshape.
    	panelConnection.setLayout(null);
    	cardCont.add("Connection", panelConnection);

    	// Create card TCP on panel for primaryDNS, secondaryDNS,
    	// domainName, config server URL and IP address fields
    	panelTCP = new Panel();
    	panelTCP.setLayout(null);
    	cardCont.add("TCP", panelTCP);

    	// Create card Modem on panel for initialization, dialup,
    	// interrupt and hangup fields
    	panelModem = new Panel();
    	panelModem.setLayout(null);
    	cardCont.add("Modem", panelModem);

    	// Create card Script on panel for the login choice, expect(s),
	// and send(s) fields
    	panelScriptH = new Panel();
	panelScriptH.setLayout(new BorderLayout());
    	cardCont.add("Script", panelScriptH);

	// Create card PapChap on panel for ID and Password
	panelPapChap = new Panel();
    	panelPapChap.setLayout(null);
    	cardCont.add("PapChap", panelPapChap);

    	// initPanelModem must run before initPanelScript: the script card's Expect and Send labels
    	// are sized with w = 120 as left by the modem card.
    	initPanelConnection();
    	initPanelTCP();
    	initPanelModem();
    	initPanelScript();
	initPanelPapChap();
    }

    /**
     * Shows the first stored profile, if any. With no profiles stored, the widgets keep their
     * built-in defaults, such as 3 retries and 38400 baud.
     */
    public void getSavedProfile() {
	if (!profileDB.profileData.isEmpty()) {
    	    ProfileObj data = (ProfileObj)profileDB.profileData.elementAt(0);
	    setConnectionProfile(data.profileName);

	    setTitle(getMsg("ppp.connection.profile.label") + 
		     data.profileName);
	}
    }


    public String getPhoneNumber() {
	return textFieldPhoneNumber.getText();
    }
    /**
     * Only ACTION_EVENTs are dispatched here, apart from window close, which hides the frame
     * instead of disposing it so it can be shown again. Events that match no widget fall through
     * to the superclass, which routes them to action().
     */
    public boolean handleEvent(Event evt) {
		if ( (evt.id == Event.WINDOW_DESTROY)) {
			this.hide();
			return true;
		} else 
    	if (evt.id != Event.ACTION_EVENT) {
	    return super.handleEvent(evt);
    	}

    	// Execute bottom button controls
    	if (evt.target == buttonSave) {
	    // The wait cursor is reset to the default at the end of saveConnectionProfile.
	    setCursor(Frame.WAIT_CURSOR);
	    clickedButtonSave();
	    return true;
    	} else if (evt.target == buttonDelete) {
	    clickedButtonDelete();
	    return true;
    	} else if (evt.target == buttonClose) {
	    // Close only hides this options frame and brings the login window back; nothing is saved.
	    this.hide();
	    login.setVisible(true);
            return true;

    	}


    	// Execute tabbed panel control display
    	if (evt.target == buttonConnection) {
	    
	    cardLayout.show(cardCont, "Connection");
	    return true;
    	} else if (evt.target == buttonTCP) {
	    cardLayout.show(cardCont, "TCP");
	    return true;
    	} else if (evt.target == buttonModem) {
	    cardLayout.show(cardCont, "Modem");
	    return true;
    	} else if (evt.target == buttonScript) {
	    // Re-applies the script choice each time the Script card is shown, so the expect/send grid
	    // matches the selection made or loaded while the card was hidden.
	    cardLayout.show(cardCont, "Script");
	    setScriptChoice();
	    return true;
        } else if (evt.target == buttonPapChap) {
	    cardLayout.show(cardCont, "PapChap");
	    return true;
    	}

    	// Execute Dynamic and Static IP address radio buttons
    	if (evt.target == checkboxDynamic || evt.target == checkboxStatic) {
	    // Either radio button toggles whether the static IP field is visible.
	    setIPAddressDynamicOrStatic();
	    return true;
    	}

    	// Show scriptable fields only for the "run script" option
    	if (evt.target == choiceScript) {
	    // Changing the script choice shows or hides the expect/send grid immediately.
	    setScriptChoice();
	    return true;
    	}

    	return super.handleEvent(evt);
    }

    /**
     * Receives the action argument as a String: the label for a menu item, the selected item for a
     * Choice, and the text for a TextField.
     */
    public boolean action(Event evt, Object what) {
    	// Echoes every action argument into the feedback line before handling it.
    	report((String)what);

    	// Show the connection profile selected from the menu
    	if (evt.target instanceof MenuItem) {
	    // Any menu item other than About is taken to be a profile name and loaded through
	    // setConnectionProfile.
	    if(((String)what).equalsIgnoreCase(
		getMsg("ppp.menu.help.about"))) {
        	selectedAbout();
        	return true;
	    } else {
	    	setConnectionProfile((String)what);
	    }
	    return true;
    	} else if (evt.target == choiceModem) {
	    // Choosing a modem fills the four command fields from modemDB and sets whether they may be
	    // edited.
	    setModem((String)what);
	    return true;
	} else if (evt.target == textFieldRetries) {
	    // Pressing Enter in the retries field checks that it holds only digits.
	    validateNumeric((TextField)evt.target);
	    return true;
    	}

    	// Default to action for the Frame
    	return super.action(evt, what);
    }

    /***************************************
      Instance Variables for all
      visable UI components
    ***************************************/

    Menu helpMenu;  // The Help menu

    // Panel for placing components
    //    -- One for each border(top, bottom, left,
    //	  right) and two for tabbed card panel
    //	  (buttons panel and control card container)
    Panel panelTop = new Panel();	// Top border panel
    Panel panelBottom = new Panel(); // Bottom border panel
    Panel panelLeft = new Panel(); 	// Left border panel
    Panel panelRight = new Panel(); // Right border panel
    Panel panelTabbed = new Panel(); 	// Tab bar for Connection,
				  	//   TCP, Modem, Scripts and PapChap
    Panel panelCenter = new Panel(); 	// Container panel for placing
				     	// the above two tab bar and card
					// components

    // Panel for each card which is showed as different layer
    // and controled by mutiple-tabbed buttons(buttonConnection,
    // buttonTCP, buttonModem, buttonScript and buttonPapChap)
    Panel cardCont = new Panel();
    CardLayout cardLayout = new CardLayout();
    Panel panelConnection = new Panel(); 	// For Telephony field
    Panel panelTCP = new Panel(); 		// For TCP field
    Panel panelModem = new Panel(); 		// For Modem field
    Panel panelScript = new Panel();
    Panel panelScriptH = new Panel();	// parent of panelScript
    Panel panelScriptChkbox = new Panel();
    Panel panelPapChap; 		// For ID and Password field

    // Tabbed control buttons
    Button buttonConnection = new Button(
    	getMsg("ppp.button.connection"));
    Button buttonTCP = new Button(
    	getMsg("ppp.button.network"));
    Button buttonModem = new Button(
    	getMsg("ppp.button.modem"));
    Button buttonScript = new Button(
    	getMsg("ppp.button.script"));
    Button buttonPapChap;

    // Panel containing button controls
    Button buttonSave = new Button(
        getMsg("ppp.button.save"));
    Button buttonDelete = new Button(
        getMsg("ppp.button.delete"));
    Button buttonClose = new Button(
        getMsg("ppp.button.close"));

    // Instance Variables for
    // the Connection card
    TextField textFieldConnectionProfile;
    TextField textFieldFeedback;
    TextField textFieldPhoneNumber;
    TextField textFieldRetries;
    Choice choiceBaudRate;


    // Instance Variables for
    // the TCP card
    TextField textFieldPrimaryDNS;
    TextField textFieldSecondaryDNS;
    TextField textFieldDNSDomainName;
    TextField textFieldCfgSvrUrl;
    TextField textFieldIPAddress;
    CheckboxGroup cbgIPAddress;
    Checkbox checkboxDynamic;
    Checkbox checkboxStatic;


    // Instance Variables for
    // the Modem card
    Choice choiceModem;
    TextField textFieldInitialization;
    TextField textFieldDialup;
    TextField textFieldInterrupt;
    TextField textFieldHangup;


    // Instance Variables for
    // the Script card
    Choice choiceScript;
    TextField textFieldSend1;
    TextField textFieldSend2;
    TextField textFieldSend3;
    TextField textFieldSend4;
    TextField textFieldSend5;
    TextField textFieldExpect1;
    TextField textFieldExpect2;
    TextField textFieldExpect3;
    TextField textFieldExpect4;
    TextField textFieldExpect5;


    // Instance Variables for
    // the PapChap card
    TextField textFieldPapId;
    TextField textFieldPapPassword;
    TextField textFieldChapName;
    TextField textFieldChapSecret;






    /**************************************************
      Private Methods
    **************************************************/
    private boolean isDigitStr(String str) {
     // Returns false at the first non-digit character. For example, "12" passes and "1a" fails; an
     // empty string passes because the loop never runs.
     char[] c = new char[str.length()];
     str.getChars(0, c.length, c, 0);
	for (int i = 0; i < str.length(); i++) {
	    if (!Character.isDigit(c[i])) {
		return false;
        }
    }
    return true;
}
	private boolean isIPAddress (String a) {
		return true;
	}

    /**
     * Lays out two columns: labels at left+150 (130 wide) and fields at left+300 (120 wide), with
     * rows 30 pixels apart.
     */
    private void initPanelConnection()
    {
    	x = insets().left + 150;
    	// Starting one row height above the top inset moves the first row up by 30 pixels.
    	y = insets().top - (h);
    	w = 130;

    	// Initialise Connection
    	Label labelConnect = new Label(getMsg("ppp.phone.number.label"));
    	labelConnect.reshape(x, y, w, h);
    	panelConnection.add(labelConnect);

    	labelConnect = new Label(getMsg("ppp.retries.label"));
    	labelConnect.reshape(x, y + 30, w, h);
	panelConnection.add(labelConnect);

    	labelConnect = new Label(getMsg("ppp.baud.rate.label"));
    	labelConnect.reshape(x, y + 60, w, h);
	panelConnection.add(labelConnect);


    	x = insets().left + 300;
        w = 120;
        textFieldPhoneNumber = new TextField(10);
        textFieldPhoneNumber.reshape(x, y, w, h);
        panelConnection.add(textFieldPhoneNumber);

    	// The retries field starts at "3" until a profile overwrites it.
    	textFieldRetries = new TextField("3", 10);
    	textFieldRetries.reshape(x, y + 30, w, h);
    	panelConnection.add(textFieldRetries);

    	choiceBaudRate = new Choice();
    	choiceBaudRate.addItem("115200");
    	choiceBaudRate.addItem("57600");
    	choiceBaudRate.addItem("38400");
    	choiceBaudRate.addItem("19200");
    	choiceBaudRate.addItem("9600");
        // 38400 is preselected, matching the value getConnectionParams falls back to.
        choiceBaudRate.select("38400");
    	choiceBaudRate.reshape(x, y + 60, w, h);
    	panelConnection.add(choiceBaudRate);
    }

    /**
     * Labels and radio buttons sit at left+120 and fields at left+300, all 150 wide, in six rows
     * from y to y+150.
     */
    private void initPanelTCP() {
    	x = insets().left + 120;
    	y = insets().top - (h);
    	w = 150;

    	// Initialise TCP
    	Label labelTCP = new Label(getMsg("ppp.primary.dns.label"));
    	labelTCP.reshape(x, y, w, h);
    	panelTCP.add(labelTCP);

    	labelTCP = new Label(getMsg("ppp.secondary.dns.label"));
    	labelTCP.reshape(x, y + 30, w, h);
    	panelTCP.add(labelTCP);

    	labelTCP = new Label(getMsg("ppp.dns.domain.name.label"));
    	labelTCP.reshape(x, y + 60, w, h);
    	panelTCP.add(labelTCP);

	labelTCP = new Label(getMsg("ppp.cfgsvrurl.label"));
    	labelTCP.reshape(x, y + 90, w, h);
    	panelTCP.add(labelTCP);

    	cbgIPAddress = new CheckboxGroup();
    	checkboxDynamic = new Checkbox(getMsg("ppp.dynamic.IP.address.label"), cbgIPAddress, true);
    	checkboxDynamic.reshape(x, y + 120, w, h);
    	panelTCP.add(checkboxDynamic);

    	checkboxStatic = new Checkbox(getMsg("ppp.static.IP.address.label"), cbgIPAddress, false);
    	checkboxStatic.reshape(x, y + 150, w, h);
    	panelTCP.add(checkboxStatic);

    	x = insets().left + 300;

    	textFieldPrimaryDNS = new TextField(20);
    	textFieldPrimaryDNS.reshape(x, y, w, h);
    	panelTCP.add(textFieldPrimaryDNS);

        textFieldSecondaryDNS = new TextField(20);
    	textFieldSecondaryDNS.reshape(x, y + 30, w, h);
    	panelTCP.add(textFieldSecondaryDNS);

        textFieldDNSDomainName = new TextField(20);
    	textFieldDNSDomainName.reshape(x, y + 60, w, h);
    	panelTCP.add(textFieldDNSDomainName);

	textFieldCfgSvrUrl = new TextField(20);
    	textFieldCfgSvrUrl.reshape(x, y + 90, w, h);
    	panelTCP.add(textFieldCfgSvrUrl);

    	textFieldIPAddress = new TextField(20);
    	// The static IP field shares the y+150 row with the Static radio button, so the gap at
    	// y+120 lines up with the Dynamic button.
    	textFieldIPAddress.reshape(x, y + 150, w, h);
    	panelTCP.add(textFieldIPAddress);
    }

   /**
    * Here y starts at the top inset itself; the modem selector row sits 20 pixels above it, and
    * the four command rows follow at y+30 to y+120.
    */
   private void initPanelModem() {
    y = insets().top;
    x = insets().left + 150;
    w = 120;

     // Initialise Modem
     Label labelModem = new Label(getMsg("ppp.modem.label"));
     labelModem.reshape(x, y - 20, w, h);
     panelModem.add(labelModem);

     labelModem = new Label(getMsg("ppp.initialization.label"));
     labelModem.reshape(x, y + 30, w, h);
     panelModem.add(labelModem);

     labelModem = new Label(getMsg("ppp.dialup.label"));
     labelModem.reshape(x, y + 60, w, h);
     panelModem.add(labelModem);

     labelModem = new Label(getMsg("ppp.interrupt.label"));
     labelModem.reshape(x, y + 90, w, h);
     panelModem.add(labelModem);

     labelModem = new Label(getMsg("ppp.hangup.label"));
     labelModem.reshape(x, y + 120, w, h);
     panelModem.add(labelModem);

     x = insets().left + 300;

     choiceModem = new Choice();
     choiceModem.reshape(x, y - 20, w, h);
     panelModem.add(choiceModem);

     textFieldInitialization = new TextField(10);
     textFieldInitialization.reshape(x, y + 30, w, h);
     panelModem.add(textFieldInitialization);

     textFieldDialup = new TextField(10);
     textFieldDialup.reshape(x, y + 60, w, h);
     panelModem.add(textFieldDialup);

     textFieldInterrupt = new TextField(10);
     textFieldInterrupt.reshape(x, y + 90, w, h);
     panelModem.add(textFieldInterrupt);

     textFieldHangup = new TextField(10);
     textFieldHangup.reshape(x, y + 120, w, h);
     panelModem.add(textFieldHangup);

     // Must run after the four text fields exist, because initChoiceModem calls setModem, which
     // writes into them.
     initChoiceModem();
    }

    /**
     * The Script card is a BorderLayout: a flow row with the login-mode choice at the top and,
     * below it, a null-layout panel holding five numbered Expect/Send pairs.
     */
    private void initPanelScript() {
	y = insets().top;

	// Create panel with choice to put on panelScriptH
	panelScriptChkbox = new Panel();
	panelScriptChkbox.setLayout(new FlowLayout(
		FlowLayout.CENTER, 20, 20));
	// panelScriptH is the panel registered as the "Script" card; panelScript is nested inside it
	// so that only the grid can be hidden.
	panelScriptH.add("North", panelScriptChkbox);

	Label labelScript = new Label(
		getMsg("ppp.script.label"));
	panelScriptChkbox.add("Center", labelScript);

	choiceScript = new Choice();
    	choiceScript.addItem(getMsg("ppp.script.nologin"));
    	choiceScript.addItem(getMsg("ppp.script.terminal"));
    	choiceScript.addItem(getMsg("ppp.script.runlogin"));

	panelScriptChkbox.add(choiceScript);

	// Panel holding the expect/send fields; it is shown only
	// for the run-login option
	panelScript = new Panel();
	panelScript.setLayout(null);
	panelScriptH.add("Center", panelScript);


	Label labelExpect = new Label(
		getMsg("ppp.expect.label"));

	x = insets().left + 100;

	// w here is still the 120 that initPanelModem set, so both column headers are 120 wide.
	labelExpect.reshape(x, y - 60, w, h);
	panelScript.add(labelExpect);

	Label labelSend   = new Label(
		getMsg("ppp.send.label"));

	x = insets().left + 300;
	labelSend.reshape(x, y - 60, w, h);
	panelScript.add(labelSend);

	labelScript = new Label("1:");
	x = insets().left + 80;
	// Narrow width for the "1:" to "5:" row numbers at left+80, just left of the Expect column.
	w = 20;
	labelScript.reshape(x, y - 30, w, h);
	panelScript.add(labelScript);

	labelScript = new Label("2:");
	labelScript.reshape(x, y, w, h);
	panelScript.add(labelScript);

	labelScript = new Label("3:");
	labelScript.reshape(x, y + 30, w, h);
	panelScript.add(labelScript);

	labelScript = new Label("4:");
	labelScript.reshape(x, y + 60, w, h);
	panelScript.add(labelScript);

	labelScript = new Label("5:");
	labelScript.reshape(x, y + 90, w, h);
	panelScript.add(labelScript);

	x = insets().left + 100;
	// Expect fields span left+100 to left+270 and Send fields start at left+300, leaving a
	// 30-pixel gutter between columns.
	w = 170;
	textFieldExpect1 = new TextField(20);
	textFieldExpect1.reshape(x, y - 30, w, h);
	panelScript.add(textFieldExpect1);

	textFieldExpect2 = new TextField(20);
	textFieldExpect2.reshape(x, y, w, h);
	panelScript.add(textFieldExpect2);

	textFieldExpect3 = new TextField(20);
	textFieldExpect3.reshape(x, y + 30, w, h);
	panelScript.add(textFieldExpect3);

	textFieldExpect4 = new TextField(20);
	textFieldExpect4.reshape(x, y + 60, w, h);
	panelScript.add(textFieldExpect4);

	textFieldExpect5 = new TextField(20);
	textFieldExpect5.reshape(x, y + 90, w, h);
	panelScript.add(textFieldExpect5);

	x = insets().left + 300;
	textFieldSend1 = new TextField(20);
	textFieldSend1.reshape(x, y - 30, w, h);
	panelScript.add(textFieldSend1);

	textFieldSend2 = new TextField(20);
	textFieldSend2.reshape(x, y, w, h);
	panelScript.add(textFieldSend2);

	textFieldSend3 = new TextField(20);
	textFieldSend3.reshape(x, y + 30, w, h);
	panelScript.add(textFieldSend3);

	textFieldSend4 = new TextField(20);
	textFieldSend4.reshape(x, y + 60, w, h);
	panelScript.add(textFieldSend4);

	textFieldSend5 = new TextField(20);
	textFieldSend5.reshape(x, y + 90, w, h);
	panelScript.add(textFieldSend5);
    }

   /**
    * Uses the same column positions as the TCP card. The y+60 row is left empty to separate the
    * PAP pair from the CHAP pair.
    */
   private void initPanelPapChap() {



     	x = insets().left + 120;
    	y = insets().top - (h);
    	w = 150;


     Label labelPapChap = new Label(getMsg("ppp.pap.id.label"));
     labelPapChap.reshape(x, y, w, h);
     panelPapChap.add(labelPapChap);

     labelPapChap = new Label(getMsg("ppp.pap.password.label"));
     labelPapChap.reshape(x, y + 30, w, h);
     panelPapChap.add(labelPapChap);

     labelPapChap = new Label(getMsg("ppp.chap.name.label"));
     labelPapChap.reshape(x, y + 90, w, h);
     panelPapChap.add(labelPapChap);

     labelPapChap = new Label(getMsg("ppp.chap.secret.label"));
     labelPapChap.reshape(x, y + 120, w, h);
     panelPapChap.add(labelPapChap);


     x = insets().left + 300;

     textFieldPapId = new TextField(20);
     textFieldPapId.reshape(x, y, w, h);
     panelPapChap.add(textFieldPapId);

     textFieldPapPassword = new TextField(20);
     textFieldPapPassword.reshape(x, y + 30, w, h);
     panelPapChap.add(textFieldPapPassword);

     textFieldChapName = new TextField(20);
     textFieldChapName.reshape(x, y + 90, w, h);
     panelPapChap.add(textFieldChapName);

     textFieldChapSecret = new TextField(20);
     textFieldChapSecret.reshape(x, y + 120, w, h);
     panelPapChap.add(textFieldChapSecret);
    }

    /**
     * Fills the selector in modemDB order and then applies the first entry, so modemDB must hold
     * at least one name when this runs.
     */
    private void initChoiceModem() {
    	for (int i = 0; i < modemDB.modemName.size(); i++) {
            choiceModem.addItem((String)modemDB.modemName.elementAt(i));
        }

	setModem((String)(modemDB.modemName.elementAt(0)));
    }

    /**
     * Fills the four command fields from the modem with the given name. A name not in modemDB
     * leaves the fields untouched.
     */
    private void setModem(String name) {
	int index = modemDB.modemName.indexOf(name);
	if (index < 0) {
	    return;
	}

	// modemStr is indexed in parallel with modemName, so the same index gives this modem's command
	// strings.
	ModemObj modem = (ModemObj)modemDB.modemStr.elementAt(index);
	textFieldInitialization.setText(modem.initStr);
	textFieldDialup.setText(modem.dialupStr);
	textFieldInterrupt.setText(modem.interruptStr);
	textFieldHangup.setText(modem.hangupStr);

	// Only the entry whose name equals the "others" message can be edited; every listed modem has
	// fixed command strings.
	if (modem.modemName.equals(getMsg("ppp.modem.others"))) {
	    textFieldInitialization.setEditable(true);
	    textFieldDialup.setEditable(true);
	    textFieldInterrupt.setEditable(true);
	    textFieldHangup.setEditable(true);
	} else {
	    textFieldInitialization.setEditable(false);
	    textFieldDialup.setEditable(false);
	    textFieldInterrupt.setEditable(false);
	    textFieldHangup.setEditable(false);
	}
    }

    /**
     * Copies the phone number, retries and baud rate from the profile into the Connection card,
     * and repeats the phone number on the login window.
     */
    private void setPanelConnect(ProfileObj data) {
	textFieldPhoneNumber.setText(data.phoneNumber);
	// A failure updating the login window is only logged, so the retries and baud fields below are
	// still filled.
	try {
	    login.setPhoneNumberText(
		getMsg("ppp.phone.number.label") +
		data.phoneNumber);
	} catch (Exception e) {
	    CondDebug.println(2039,
	    		      2,
		 	      "Caught exception "+e+
			      " while setting PhoneNumber in login");
	}

	textFieldRetries.setText(data.numberOfRetries);
	choiceBaudRate.select(data.baudRate);
    }

    /**
     * Fills the TCP card and infers the address mode from the stored IP. An empty IP selects
     * Dynamic, which matches saveConnectionProfile writing "" when Dynamic is chosen.
     */
    private void setPanelTCP(ProfileObj data) {
	textFieldPrimaryDNS.setText(data.primaryDNS);
	textFieldSecondaryDNS.setText(data.secondaryDNS);
	textFieldDNSDomainName.setText(data.DNSDomainName);
	textFieldCfgSvrUrl.setText(data.CfgSvrUrl);
	textFieldIPAddress.setText(data.IPAddress);
	if (textFieldIPAddress.getText().length() == 0) {
	    cbgIPAddress.setCurrent(checkboxDynamic);
	} else {
	    cbgIPAddress.setCurrent(checkboxStatic);
	}
	setIPAddressDynamicOrStatic();
    }

    /**
     * Rebuilds the modem record in the same name|init|dial|interrupt|hangup form that
     * saveConnectionProfile writes. It adds this to modemDB before selecting, so setModem can find
     * the profile's modem by name.
     */
    private void setPanelModem(ProfileObj data) {
	// Add the modem strings to modemDB
	String str = data.modemName + "|" + data.modemInitStr + "|" +
	    data.modemDialStr + "|" + data.modemInterruptStr +
	    "|" + data.modemHangupStr;

	modemDB.add(str);

	choiceModem.select(data.modemName);
	setModem(data.modemName);
    }

    /**
     * Selects the stored login mode by its text and fills all ten expect/send fields, whether or
     * not the grid is currently shown.
     */
    private void setPanelScript(ProfileObj data) {
	choiceScript.select(data.script);
	textFieldSend1.setText(data.sendString1);
	textFieldSend2.setText(data.sendString2);
	textFieldSend3.setText(data.sendString3);
	textFieldSend4.setText(data.sendString4);
	textFieldSend5.setText(data.sendString5);
	textFieldExpect1.setText(data.expectString1);
	textFieldExpect2.setText(data.expectString2);
	textFieldExpect3.setText(data.expectString3);
	textFieldExpect4.setText(data.expectString4);
	textFieldExpect5.setText(data.expectString5);
    }

    /**
     * Compares against the localized run-login text, so stored script values only match if they
     * were saved with the same message text.
     */
    private void setScriptChoice() {
    	if (choiceScript.getSelectedItem().equals(
		getMsg("ppp.script.runlogin"))) {
	    panelScript.show();
    	} else {
	    panelScript.hide();
    	}
    }

    private void setPanelPapChap(ProfileObj data) {
	textFieldPapId.setText(data.papId);
	textFieldPapPassword.setText(data.papPassword);
	textFieldChapName.setText(data.chapName);
	textFieldChapSecret.setText(data.chapSecret);
    }

    /**
     * Shows the IP address field only while Static is selected. Hiding it leaves its text in
     * place, so getConnectionParams and saveConnectionProfile check the radio state instead.
     */
    private void setIPAddressDynamicOrStatic() {
        if (checkboxStatic.getState() == true) {
            textFieldIPAddress.show();
        } else {
            textFieldIPAddress.hide();
	}
    }



    /**************************************************
      Public Methods
    **************************************************/

    public void setConnectionProfile(String what) {
	// Looks the name up in profileName and takes the ProfileObj at the same index of the parallel
	// profileData list.
	int index = profileDB.profileName.indexOf(what);
	ProfileObj data = (ProfileObj)profileDB.profileData.elementAt(index);

	textFieldConnectionProfile.setText(what);
	setTitle(getMsg("ppp.connection.profile.label") + what);

	// Setting each panel
	try {
	    // A single try covers all five setters, so an exception in one skips the rest. For
	    // example, a failure in setPanelModem leaves the Script and PapChap cards showing the
	    // previous profile's values.
	    setPanelConnect(data);
	    setPanelTCP(data);
	    setPanelModem(data);
	    setPanelScript(data);
	    setPanelPapChap(data);
	} catch (Exception e) {
	    CondDebug.println(2039,
	    		      2,
		 	      "ModemDialerFrame: exception "+e+" in setting panel components");
	}
    }

    /**
     * Reads every card's current widgets into a new PPPConnectionParams, replacing unparsable
     * numbers and addresses with defaults instead of throwing.
     */
    public PPPOptions getConnectionParams() {
	PPPConnectionParams cp = new PPPConnectionParams();

	try {
	    // The baud rate comes from a fixed list of numeric items; 38400 is used only if the
	    // selected text does not parse.
	    cp.baudRate = Integer.parseInt(choiceBaudRate.getSelectedItem());
	} catch (NumberFormatException ex) {
	    cp.baudRate = 38400;	// default to the middle
	}

	// Selecting the modem whose name equals the "ppp.modem.name" message means direct connect, so
	// the four command strings are not copied.
	if (choiceModem.getSelectedItem().equals(
	    getMsg("ppp.modem.name"))) {
	    cp.directConnect = true;
	} else {
	    cp.directConnect = false;
	    cp.initStr = textFieldInitialization.getText();
	    cp.dialupStr = textFieldDialup.getText();
	    cp.interruptStr = textFieldInterrupt.getText();
	    cp.hangupStr = textFieldHangup.getText();
	}

	cp.phoneNumber = textFieldPhoneNumber.getText();
	try {
	    // Non-numeric or empty retry text gives 1 retry. For example, "abc" gives 1 and "5" gives
	    // 5.
	    cp.numOfRetry = Integer.parseInt(textFieldRetries.getText());
	} catch (NumberFormatException ex) {
	    cp.numOfRetry = 1;
	}

	// 1 = run login script, 2 = terminal, 0 = no login
	String st = choiceScript.getSelectedItem();
	// The script codes are 1 to run the login script, 2 for terminal mode and 0 for no login; only
	// mode 1 fills the expect and send arrays.
	if (st.equals(getMsg("ppp.script.runlogin"))) {
	    cp.script = 1;

	    cp.expect = new String[5];
	    if (cp.expect != null) {
		cp.expect[0] = textFieldExpect1.getText();
		cp.expect[1] = textFieldExpect2.getText();
    	    	cp.expect[2] = textFieldExpect3.getText();
    	    	cp.expect[3] = textFieldExpect4.getText();
		cp.expect[4] = textFieldExpect5.getText();
	    }

	    cp.send = new String[5];
	    if (cp.send != null) {
    	    	cp.send[0] = textFieldSend1.getText();
    	    	cp.send[1] = textFieldSend2.getText();
    	    	cp.send[2] = textFieldSend3.getText();
    	    	cp.send[3] = textFieldSend4.getText();
    	    	cp.send[4] = textFieldSend5.getText();
	    }
    	} else if (st.equals(getMsg("ppp.script.terminal"))) {
	    cp.script = 2;
    	} else {
	    cp.script = 0;
    	}

	// An address that IP.parseIPAddr rejects with NumberFormatException becomes 0.
	try { cp.primaryDNS =
			IP.parseIPAddr(textFieldPrimaryDNS.getText()); }
	catch (NumberFormatException ex) {
	    cp.primaryDNS = 0;
	}
	try { cp.secondaryDNS =
			IP.parseIPAddr(textFieldSecondaryDNS.getText()); }
	catch (NumberFormatException ex) {
	    cp.secondaryDNS = 0;
	}
	try {
	    // Read only for Static: hiding the field for Dynamic does not clear its text.
	    cp.staticIPAddr = checkboxStatic.getState() ? IP.parseIPAddr(textFieldIPAddress.getText()) : 0;
	} catch (NumberFormatException ex) {
	    cp.staticIPAddr = 0;
	}

	// A blank or whitespace-only config server text gives a null URL.
	String cfgsvrUrl = textFieldCfgSvrUrl.getText();
	if (cfgsvrUrl == null || cfgsvrUrl.trim().length() <= 0) {
	    cp.CfgSvrUrl = null;
	} else {
	    try {
	      cp.CfgSvrUrl = new URL(cfgsvrUrl);
	    } catch (MalformedURLException ex) {
	      // Retry the address as a dhcp URL
	      try {
	      	cp.CfgSvrUrl = new URL("dhcp://" + cfgsvrUrl);
	      } catch (MalformedURLException ex2) {
		cp.CfgSvrUrl = null;
	      }
	    }
	}

	cp.domainName = textFieldDNSDomainName.getText();
	cp.papID = textFieldPapId.getText();
	cp.papPassword = textFieldPapPassword.getText();
	cp.chapOurName = textFieldChapName.getText();
	cp.chapOurSecret = textFieldChapSecret.getText();

	return cp;
    }


    /**
     * Saves the current widget values as one profile record, stores the modem strings in modemDB,
     * and shows the name in the title, the feedback line and the login window.
     */
    public void saveConnectionProfile(String connectionProfile) {
	// Builds 29 fields, each followed by "|", in this order: name, phone, retries, baud, two DNS
	// servers, domain, config URL, IP (empty when Dynamic), modem name, four modem strings, script
	// choice, five expects, five sends, PAP id, PAP password, CHAP name and CHAP secret. The order
	// must match the one ConnectionProfile parses into ProfileObj.
	String str = connectionProfile + "|" +
	    textFieldPhoneNumber.getText() + "|" +
	    textFieldRetries.getText() + "|" +
	    choiceBaudRate.getSelectedItem() + "|" +
	    textFieldPrimaryDNS.getText() + "|" +
	    textFieldSecondaryDNS.getText() + "|" +
	    textFieldDNSDomainName.getText() + "|" +
		textFieldCfgSvrUrl.getText() + "|" +
	    (checkboxStatic.getState() ? textFieldIPAddress.getText() : "") + "|" +
	    choiceModem.getSelectedItem() + "|" +
	    textFieldInitialization.getText() + "|" +
	    textFieldDialup.getText() + "|" +
	    textFieldInterrupt.getText() + "|" +
	    textFieldHangup.getText() + "|" +
	    choiceScript.getSelectedItem() + "|" +
	    textFieldExpect1.getText() + "|" +
	    textFieldExpect2.getText() + "|" +
	    textFieldExpect3.getText() + "|" +
	    textFieldExpect4.getText() + "|" +
	    textFieldExpect5.getText() + "|" +
	    textFieldSend1.getText() + "|" +
	    textFieldSend2.getText() + "|" +
	    textFieldSend3.getText() + "|" +
	    textFieldSend4.getText() + "|" +
	    textFieldSend5.getText() + "|" +
	    textFieldPapId.getText() + "|" +
	    textFieldPapPassword.getText() + "|" +
	    textFieldChapName.getText() + "|" +
	    textFieldChapSecret.getText() + "|";

	// The record is passed to profileDB.save before the modem strings are added to modemDB.
	profileDB.save(str);

	// Add the modem strings to modemDB
	str = choiceModem.getSelectedItem() + "|" +
	    textFieldInitialization.getText() + "|" +
	    textFieldDialup.getText() + "|" +
	    textFieldInterrupt.getText() + "|" +
	    textFieldHangup.getText();

	// Uses the same five-field modem form as setPanelModem, so a modem with edited strings can be
	// found again when the profile is reloaded.
	modemDB.add(str);

	// Update the subjects of all the windows to connectionProfile
	textFieldConnectionProfile.setText(connectionProfile);
	setTitle(getMsg("ppp.connection.profile.label") +
		 connectionProfile);

	report(getMsg("ppp.connection.profile.saved") + connectionProfile);
	login.setPhoneNumberText(
	    getMsg("ppp.phone.number.label") +
	    textFieldPhoneNumber.getText());
	setCursor(Frame.DEFAULT_CURSOR);
	report(getMsg("ppp.connection.profile.saved"));
    }

    /**
     * Removes the named profile only when at least one profile is stored. It then clears the name
     * field and restores the default title, while the card widgets keep their values.
     */
    public void deleteConnectionProfile(String what) {
	if (!profileDB.profileData.isEmpty()) {
	    profileDB.remove(what);
	    textFieldConnectionProfile.setText("");
	    setTitle(getMsg("ppp.options.title"));

	    report(getMsg("ppp.connection.profile.deleted") + what);
	}
    }

    public void selectedAbout() {
    	AboutBox ab = new AboutBox(this);
    	ab.show();
    }

    // Save the connection profile under the default profile name
    private void clickedButtonSave() {
    	// Always saves under the default profile name, whatever textFieldConnectionProfile
    	// currently shows.
    	String connectionProfile =
	    getMsg("ppp.connection.profile.default");
	saveConnectionProfile(connectionProfile);
    }

    /**
     * Checks that the current profile name is non-empty and present in profileDB before asking for
     * confirmation; either failure shows a message box and returns.
     */
    private void clickedButtonDelete() {
	String what = textFieldConnectionProfile.getText();

	if (what.length() == 0) {
	    new MsgBox(this,
		       true,
		       getMsg("ppp.connection.profile.delete.fail"));
    	    return;
	}

	// indexOf returns -1 when no stored profile has exactly this name.
	int index = profileDB.profileName.indexOf(what);

	if (index < 0) {
	    new MsgBox(this, true, what + ": " + getMsg("ppp.connection.profile.delete.fail"));
	    return;
	}

	// Constructing the DeleteBox is what opens the confirmation; the local reference is not used
	// afterwards.
	DeleteBox db = new DeleteBox(this, textFieldConnectionProfile.getText());
    }

    /**
     * On non-digit text, selects the whole field so the next keystroke replaces it, then shows a
     * message box asking for a number.
     */
    public void validateNumeric(TextField t) {
	if (!isDigitStr(t.getText())) {
   	    // An empty field passes, because isDigitStr accepts the empty string.
   	    t.selectAll();
    	    new MsgBox(this,
	    	       true,
	    	       getMsg("ppp.number.request"));
    	}
    }


   /*************************************************************
    * Implementation of some of DialerHI Interface
    **************************************************************/

    public void init(PPPDialer dialer) {
	// Stores the dialer that startTerminalWindow later hands to the terminal frame.
	this.dialer = dialer;
    }

    /**
     * Writes the message to the single-line, read-only feedback field at the bottom of the frame.
     */
    public void report(String message) {
	textFieldFeedback.setText("");
	textFieldFeedback.setText(message);
    }

    // Lets the Dialer icon know how much progress has been made
    // by the protocol.
    public void updateProgress(int progress) {
	// Turn the Icon on and off, depending on the progress.
	if (progress == 5) {
		// Progress 5 switches the icon to active and 0 switches it to inactive; any other value
		// leaves the icon unchanged but is still passed to login.
		icon.activeStatus();
	} else if (progress == 0) {
	    	icon.inactiveStatus();
	}
	// Send the update progress to the login frame too...
	login.updateProgress(progress);
    }

    /**
     * The debug lines on either side of the MsgBox show in the debug log whether the dialog call
     * returned.
     */
    public void errorDialog(String message) {
	dprint("errorDialog: "+message);
        new MsgBox(this, true, message);
	dprint("errorDialog, returning");
    }

    /**
     * Opens a terminal window bound to the dialer that init stored, and keeps it in terminalWindow
     * for appends and for stopTerminalWindow.
     */
    public void startTerminalWindow() {
	dprint("startTerminalWindow");
	// A new frame is created on every call, replacing any earlier reference.
	terminalWindow =
	    new DialerTerminalFrame(this, dialer);
	terminalWindow.setVisible(true);
    }

    /**
     * Disposes the terminal and clears the reference, so later addTextTerminalWindow calls are
     * ignored; calling it again does nothing.
     */
    public void stopTerminalWindow() {
	dprint("stopTerminalWindow");

	if (terminalWindow != null) {
	    terminalWindow.dispose();
	    terminalWindow = null;
	}
    }

    /**
     * Text that arrives while no terminal window is open is discarded.
     */
    public void addTextTerminalWindow(String s) {
	if (terminalWindow == null) {
	    return;
	}
	terminalWindow.appendText(s);
    }

    /**
     * Returns the retry flag the RetryBox holds once its constructor returns.
     */
    public boolean popupRetryBox(String message) {
	RetryBox mb = new RetryBox(this, message);
	return mb.retry;
    }

    // Dynamic passwords are not supported
    public String doDynamicPassword(String dialog) {
	// Always returns null, whatever the dialog text.
	return null;
    }

    /**
     * Writes messages with prefix "ModemDialerFrame: " to CondDebug under tag 2039 at level 3. The
     * caught-exception messages in this class use the same tag at level 2.
     */
    static void dprint(String msg) {
	CondDebug.println(2039,
	    3,
	    "ModemDialerFrame: "+msg);
    }
}
