/*
 * Supplies the English user-interface text for the dialer, its option screens, its progress and
 * error messages and its ISDN settings, as a ListResourceBundle whose keys are dotted names
 * starting with "ppp." or "ppp.isdn.". ResourceBundle.getBundle finds it under this class's fully
 * qualified name. ListResourceBundle asks getContents for the table when it first needs a lookup
 * and builds a key map from it, so row order and the grouping comments carry no meaning and
 * lookups go only by key. A bundle named PPPResource plus a locale suffix would override entries
 * and fall back to this one for any key it leaves out. A key found in no bundle of that chain
 * makes getString throw MissingResourceException.
 */
package sun.javaos.PPP;

import java.util.ListResourceBundle;

/**
 * Resources for the comm-line dialer
 */
public class PPPResource extends ListResourceBundle {

    /**
     * ListResourceBundle requires every row to be a two-element array holding a String key and
     * then its value. It reads these rows once to build its map rather than on each lookup. A null
     * key or value in any row makes that load fail with a NullPointerException, so each new entry
     * needs both parts filled in.
     */
    public Object[][] getContents() {
	// Every call returns the same static array object, not a copy, so all instances of this bundle
	// read the same rows.
	return contents;
    }

    /**
     * Values are returned exactly as written. The leading and trailing spaces in labels such as "
     * Save   " and "  Reset  " are part of the text, and the "\n" in ppp.connection.noservices
     * puts a line break into that message. Each of the two modem-string rows packs five
     * '|'-separated fields: "Others|ATZ|ATDT|+++|ATH0" splits into Others, ATZ, ATDT, +++ and
     * ATH0, and a translated value needs the same five fields. Some keys share the same text, such
     * as ppp.modem.dial and ppp.isdn.dial (both "Dialing"), yet remain separate keys, so a
     * translation may give them different wording. The switch-type keys are named by number words
     * and listed out of order ("nine" comes before "two"), which is harmless because lookup is by
     * key alone.
     */
    static final Object[][] contents = {

	{"ppp.options.title",
		"JavaOS(tm) PPP Dialer Options"},
        {"ppp.menu.profile.title", "Profile"},
	{"ppp.menu.help.title", "Help"},
	{"ppp.menu.help.about", "About..."},

	{"ppp.connection.type.label",
		"Connection Type:"},
	{"ppp.connection.type.isdn", "ISDN"},
	{"ppp.connection.type.modem", "Modem"},
	{"ppp.connection.type.com1", "COM1"},
	{"ppp.connection.type.com2", "COM2"},
	{"ppp.connection.type.com3", "COM3"},
	{"ppp.connection.type.com4", "COM4"},

	{"ppp.connection.profile.label", "Connection Profile:"},
	{"ppp.connection.profile.default", "Default"},
	{"ppp.connection.profile.saved", "Saved profile"},
	{"ppp.connection.profile.save.request", "Please give connection profile name to be saved."},
	{"ppp.connection.profile.tosave", "Save Connection Profile"},
	{"ppp.connection.profile.deleted", "Deleted profile:"},
	{"ppp.connection.profile.delete.request", "Please give connection profile name to be deleted."},
	{"ppp.connection.profile.delete.fail", "Delete failed. Profile doesn't exist in ModemDB."},
	{"ppp.connection.profile.todelete", "Delete Connection Profile"},
	{"ppp.connection.noservices",
		"No WAN services available.\nPlease contact system administrator."},


	{"ppp.button.connection", "Connection"},
	{"ppp.button.network", "Network"},
	{"ppp.button.modem", "Modem"},
	{"ppp.button.script", "Script"},
	{"ppp.button.ppp", "PPP"},
	{"ppp.button.save", "   Save   "},
	{"ppp.button.delete", "   Delete   "},
	{"ppp.button.close", "   Close  "},
	{"ppp.button.debug", "   Debug  "},

	{"ppp.phone.number.label", "Phone Number:"},
	{"ppp.retries.label", "Retries:"},
	{"ppp.retries.request", "Please enter numeric value for Retries field."},
	{"ppp.idle.timeout.label", "Idle Timeout (sec):"},
	{"ppp.idle.timeout.request", "Please enter numeric value for Idle Timeout field."},
	{"ppp.number.request", "Please enter numeric value."},
	{"ppp.baud.rate.label", "Baud Rate:"},
	{"ppp.false", "False"},
	{"ppp.true", "True"},
	{"ppp.primary.dns.label", "Primary DNS Address:"},
	{"ppp.secondary.dns.label", "Secondary DNS Address:"},
	{"ppp.dns.domain.name.label", "DNS Domain Name:"},
	{"ppp.cfgsvrurl.label", "Update Server URL:"},
	{"ppp.dynamic.IP.address.label", "Dynamic IP Address"},
	{"ppp.static.IP.address.label", "Static IP Address"},

	{"ppp.modem.label", "Modem Name:"},
	{"ppp.initialization.label", "Initialization"},
	{"ppp.dialup.label", "Dialup:"},
	{"ppp.interrupt.label", "Interrupt:"},
	{"ppp.hangup.label", "Hangup:"},
	{"ppp.script.label", "Connect to host:"},
	{"ppp.script.nologin", "No Login Script"},
	{"ppp.script.terminal", "Use Terminal Window"},
	{"ppp.script.runlogin", "Run Login Script"},
	{"ppp.expect.label", "Expect String"},
	{"ppp.send.label", "Send String"},
	{"ppp.modem.others", "Others"},
	{"ppp.about.label", "About"},
	{"ppp.about.text", "JavaOS Dialer, V 1.0K"},
	{"ppp.button.ok", "OK"},
	{"ppp.button.clear", "Clear"},
    	{"ppp.button.cancel", "Cancel"},
	{"ppp.button.yes", "Yes"},
    	{"ppp.button.no", "No"},
	{"ppp.error.message.label", "Error Message"},
    	{"ppp.dial.failed", "Dial Failed..."},
	{"ppp.button.retry", "Retry"},
    	{"ppp.terminal.label", "Dialer Terminal Window"},
    	{"ppp.terminal.command.label", "Command:"},
	{"ppp.button.done", "Done"},

    	{"ppp.button.active", "Active"},
    	{"ppp.button.inactive", "Inactive"},

	{"ppp.progress.bar.disconnect",
		"Disconnected..."},
	{"ppp.progress.bar.initialize",
		"Initializing..."},
	{"ppp.progress.bar.dial",
		"Dialing..."},
	{"ppp.progress.bar.connect",
		"Connecting..."},
	{"ppp.progress.bar.start",
		"PPP starting..."},
	{"ppp.progress.bar.run",
		"PPP running..."},

	{"ppp.login.title",
		"Dialer"},
	{"ppp.login.label",
		"JavaOS PPP Dialer"},
	{"ppp.button.connect", "Connect"},
	{"ppp.button.noconnect", "NoConnect"},
	{"ppp.button.disconnect", "Disconnect"},
	{"ppp.button.options", "Options"},
	{"ppp.noconnect.warning1", "Selected Connection Type: "},
	{"ppp.noconnect.warning2", "Default for future network connection?"},
	{"ppp.progress.bar.default", "% Complete"},

	{"ppp.login.title.bar", "JavaOS(tm) Dialer"},
	{"ppp.modem.name", "Direct"},
	{"ppp.dialer.title", "Comm Line Dialer"},
	{"ppp.hangup", "Hanging up..."},
	{"ppp.stopping", "Stopping PPP..."},
	{"ppp.lost", "Lost Carrier..."},
	{"ppp.modem.init", "Initializing modem..."},
	{"ppp.invalid.string", "Invalid INIT string"},
	{"ppp.modem.norespond", "Modem not responding"},
	{"ppp.modem.dial", "Dialing"},
	{"ppp.isdn.dial", "Dialing"},
	{"ppp.invalid.number", "Invalid phone number or dial string"},
	{"ppp.busy", "Busy"},
	{"ppp.notone", "No dial tone, check phone line connection."},
	{"ppp.noanswer", "No answer"},
	{"ppp.modem.connected", "Modem connected..."},
	{"ppp.modem.afterdial", "Modem not responding after dialing."},
	{"ppp.many.retries", "Too many retries."},
	{"ppp.to.hangup", "Modem not responding to hangup..."},
	{"ppp.run.script", "running Script..."},

	/* Fields of these strings are separated by '|' */
	{"ppp.modem.string.others","Others|ATZ|ATDT|+++|ATH0"},
	{"ppp.modem.string.direct", "Direct|N/A|N/A|N/A|N/A"},
	{"ppp.button.papchap", "Authentication"},
	{"ppp.pap.id.label", "PAP Id:"},
	{"ppp.pap.password.label", "PAP Password:"},
	{"ppp.chap.name.label", "CHAP Name:"},
	{"ppp.chap.secret.label", "CHAP Secret:"},
	{"ppp.warning", "Warning"},
	{"ppp.ppptty.errorMsg", "PPP Setup Error: Cannot use specified device"},

	{"ppp.password", "Password:"},
	{"ppp.password.invalid", "Password Invalid"},

	{"ppp.factory.title",
	"Load Factory Defaults"},

	{"ppp.isdn.menu.configuration" , "Configuration"},
        {"ppp.isdn.menu.profile","Profile"},
        {"ppp.isdn.menu.sreg","ISDN"},
        {"ppp.isdn.menu.script","Script"},
        {"ppp.isdn.menu.debug","Debug"},
	{"ppp.isdn.menu.ppp", "PPP"},
        {"ppp.isdn.menu.network","Network"},
	
	// Configuration
	{"ppp.isdn.configuration.stype", "Switch Type"},
	{"ppp.isdn.stype.zero" , "National"},
	{"ppp.isdn.stype.one" ,  "AT&T 5ESS"},
	{"ppp.isdn.stype.nine" , "AutoDetect(Default)"},
        {"ppp.isdn.stype.two", "EuroISDN"},
        {"ppp.isdn.stype.three" , "Australia-Microlink"},
	{"ppp.isdn.stype.four" , "INS-Net64"},
	{"ppp.isdn.stype.ten" , "British Telecom"},
	{"ppp.isdn.stype.eleven" , "Australia-Onramp"},
	
	{"ppp.isdn.configuration.line1" , "1st B Channel" },
	{"ppp.isdn.configuration.line2" , "2nd B Channel" },
	{"ppp.isdn.configuration.nimode", "Non-Initializing Mode"},
	{"ppp.isdn.configuration.spid" , "SPID Number" },
	{"ppp.isdn.configuration.encoding" , "ISDN Encoding" },
	{"ppp.isdn.configuration.number", "ISDN Number"},
	{"ppp.isdn.configuration.subaddress", "ISDN Subaddress"},
	
	
	//Profiles
	{"ppp.isdn.profile.number" ,  "Profile Number"},
	{"ppp.isdn.profile.zero", "Profile_0"},
	{"ppp.isdn.profile.one" ,"Profile_1" },
	{"ppp.isdn.profile.two" , "Profile_2"},
	{"ppp.isdn.profile.view", "View Profile"},
	{"ppp.isdn.profile.store", "Save to Card"},
	{"ppp.isdn.profile.powerup" , "Powerup profile"},
	{"ppp.isdn.profile.reset" , "  Reset  "},
	{"ppp.isdn.profile.error", "Error in Profile Operation"},
	{"ppp.isdn.profile.resetmsg", "Warning: All previous settings will be lost"},
	{"ppp.isdn.profile.resetprofile", "Reset"},
	{"ppp.isdn.profile.delete.fail", "Delete failed. Profile doesn't exist in ISDNDB."},

	
	// SReg
	{"ppp.isdn.sreg.escape" ,"Escape String"},
	{"ppp.isdn.sreg.carriage" ,"Carriage Return"},
	{"ppp.isdn.sreg.line","Line Feed" },
	{"ppp.isdn.sreg.backspace" , "Backspace"},
	{"ppp.isdn.sreg.regno" , "SReg No"},
	{"ppp.isdn.sreg.protcntl" , "Protocol Control"},
	{"ppp.isdn.sreg.protcntl0" , "Transparent (default)"},
	{"ppp.isdn.sreg.protcntl1" , "V.120 rate adaption"},
	{"ppp.isdn.sreg.protcntl2" , "V.110 rate adaption"},
	{"ppp.isdn.sreg.protcntl3" , "PPP"},
	{"ppp.isdn.sreg.protcntl4" , "MultilinkPPP"},

	// Debug
        
	{"ppp.isdn.debug.traces","Traces"},
        {"ppp.isdn.debug.title","Debug"},
	{"ppp.isdn.debug.protocolcontrol" , "Protocol Control"},
	{"ppp.isdn.debug.command", "Enter Diva/TA Command"},
	{"ppp.isdn.debug.error", "Error Executing Diva/TA Command"},

	// General
	{"ppp.isdn.connected", "ISDN Connected"},
	{"ppp.isdn.afterdial", "ISDN not responding after dialing."},
	{"ppp.isdn.aftersave", "ISDN profile saved. Please reboot to dial "},
	{"ppp.isdn.savedprofile", "ISDN profile saved"},
	{"ppp.isdn.statusmessage.label", "ISDN Status"},
	{"ppp.isdn.statusmessage.tosave", "You have not saved changes to Profile. Continue?"},

    };
}
