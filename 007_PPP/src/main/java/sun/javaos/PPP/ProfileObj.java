/*
 * Parses one profile record into 29 string fields: profile name, phone and dial settings, DNS,
 * configuration server and IP address, modem command strings, a login script with five expect/send
 * pairs, and PAP and CHAP credentials. The fields are read in declaration order from a
 * "|"-separated record, and a field left blank becomes the empty string. Nothing is trimmed or
 * validated, so each value is kept exactly as written between delimiters.
 */
package sun.javaos.PPP;

import java.util.StringTokenizer;

class ProfileObj{

    String profileName;
    String phoneNumber;
    String numberOfRetries;
    String baudRate;
    String primaryDNS;
    String secondaryDNS;
    String DNSDomainName;
    String CfgSvrUrl;
    String IPAddress;
    String modemName;
    String modemInitStr;
    String modemDialStr;
    String modemInterruptStr;
    String modemHangupStr;
    String script;
    String expectString1;
    String expectString2;
    String expectString3;
    String expectString4;
    String expectString5;
    String sendString1;
    String sendString2;
    String sendString3;
    String sendString4;
    String sendString5;
    String papId;
    String papPassword;
    String chapName;
    String chapSecret;

    /**
     * The record must hold the 29 values in the order assigned below, and each value, the last
     * included, must be followed by its own "|". A record with too few delimiters makes nextToken
     * throw NoSuchElementException, and any text after the 29th "|" is ignored.
     */
    public ProfileObj(String profileRecord){
        // Passing true returns each "|" as a token of its own, which is the only way an empty
        // field between two "|" characters can be seen.
        StringTokenizer st= new StringTokenizer(profileRecord, "|",true);
	profileName= new String(st.nextToken());
	// A "|" read in place of a value means the field is empty, and that token is its terminator;
	// otherwise the value's own terminator is consumed next. For example, "a||b|" gives
	// profileName "a" (the first "|" is consumed), then phoneNumber "" from the second "|", then
	// numberOfRetries "b".
	if(profileName.equals("|")) profileName="";
	else st.nextToken();
	
	phoneNumber= new String(st.nextToken());
	if(phoneNumber.equals("|")) phoneNumber="";
	else st.nextToken();
	
	numberOfRetries= new String(st.nextToken());
	if(numberOfRetries.equals("|")) numberOfRetries="";
	else st.nextToken();

	baudRate= new String(st.nextToken());
	if(baudRate.equals("|")) baudRate="";
	else st.nextToken();

	primaryDNS= new String(st.nextToken());
	if(primaryDNS.equals("|")) primaryDNS="";
	else st.nextToken();

	secondaryDNS= new String(st.nextToken());
	if(secondaryDNS.equals("|")) secondaryDNS="";
	else st.nextToken();

	DNSDomainName= new String(st.nextToken());
	if(DNSDomainName.equals("|")) DNSDomainName="";
	else st.nextToken();

	CfgSvrUrl= new String(st.nextToken());
	if(CfgSvrUrl.equals("|")) CfgSvrUrl="";
	else st.nextToken();

	IPAddress= new String(st.nextToken());
	if(IPAddress.equals("|")) IPAddress="";
	else st.nextToken();

	modemName= new String(st.nextToken());
	if(modemName.equals("|")) modemName="";
	else st.nextToken();

	modemInitStr= new String(st.nextToken());
	if(modemInitStr.equals("|")) modemInitStr="";
	else st.nextToken();

	modemDialStr= new String(st.nextToken());
	if(modemDialStr.equals("|")) modemDialStr="";
	else st.nextToken();

	modemInterruptStr= new String(st.nextToken());
	if(modemInterruptStr.equals("|")) modemInterruptStr="";
	else st.nextToken();

	modemHangupStr= new String(st.nextToken());
	if(modemHangupStr.equals("|")) modemHangupStr="";
	else st.nextToken();

	script= new String(st.nextToken());
	if(script.equals("|")) script="";
	else st.nextToken();

	expectString1= new String(st.nextToken());
	if(expectString1.equals("|")) expectString1="";
	else st.nextToken();

	expectString2= new String(st.nextToken());
	if(expectString2.equals("|")) expectString2="";
	else st.nextToken();

	expectString3= new String(st.nextToken());
	if(expectString3.equals("|")) expectString3="";
	else st.nextToken();

	expectString4= new String(st.nextToken());
	if(expectString4.equals("|")) expectString4="";
	else st.nextToken();

	expectString5= new String(st.nextToken());
	if(expectString5.equals("|")) expectString5="";
	else st.nextToken();

	sendString1= new String(st.nextToken());
	if(sendString1.equals("|")) sendString1="";
	else st.nextToken();

	sendString2= new String(st.nextToken());
	if(sendString2.equals("|")) sendString2="";
	else st.nextToken();

	sendString3= new String(st.nextToken());
	if(sendString3.equals("|")) sendString3="";
	else st.nextToken();

	sendString4= new String(st.nextToken());
	if(sendString4.equals("|")) sendString4="";
	else st.nextToken();

	sendString5= new String(st.nextToken());
	if(sendString5.equals("|")) sendString5="";
	else st.nextToken();

	papId= new String(st.nextToken());
	if(papId.equals("|")) papId="";
	else st.nextToken();

	papPassword= new String(st.nextToken());
	if(papPassword.equals("|")) papPassword="";
	else st.nextToken();
	
	chapName= new String(st.nextToken());
	if(chapName.equals("|")) chapName="";
	else st.nextToken();

	// Because the else branch consumes a trailing "|", a non-empty chapSecret at the very end of a
	// record with no final "|" throws instead of being accepted.
	chapSecret= new String(st.nextToken());
	if(chapSecret.equals("|")) chapSecret="";
	else st.nextToken();

    }

}
