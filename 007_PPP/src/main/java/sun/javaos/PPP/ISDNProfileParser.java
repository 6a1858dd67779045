package sun.javaos.PPP;

import java.util.StringTokenizer;

public class ISDNProfileParser {

    protected ISDNProfileParser() {
    }

    /**
     * Returns the leading run of letters and digits, so "5ESS profile" gives "5ESS"; a token that
     * starts with a space or other sign gives "".
     */
    private String get(String profileItem) {
	char dest []    = new char[profileItem.length()];
	profileItem.getChars(0,profileItem.length(),dest,0);

	StringBuffer  strb = new StringBuffer();
	int i=0;
	while (i < dest.length && Character.isLetterOrDigit(dest[i]))
	    strb.append(dest[i++]);

	return strb.toString();
    }

    /**
     * Only the first digit is read, so "l:profile 12" gives 1; -1 when the string has no digit.
     */
    public int getCurrentProfileNumber(String currentProfile) {
	char dest []    = new char[currentProfile.length()];
	currentProfile.getChars(0,currentProfile.length(),dest,0);

	for (int i=0; i<dest.length; i++) {
	    if ( Character.isDigit(dest[i]) ) {
		try {
		    return Integer.parseInt(String.valueOf(dest[i]));
		} catch(Exception ex) {
		    ex.printStackTrace();
		    return -1;
		}
	    }
	}
        return -1;  
    }

    public ISDNConnectionParams parseCurrentProfile(String currentProfile) {

	// Split on '=' only, so each value token also holds the next key's name, which get() cuts off.
	// Fields are read in a fixed order; too few '=' throws NoSuchElementException.
	StringTokenizer st = new StringTokenizer(currentProfile, "="); 
	st.nextToken(); // this is to eat off l:profile
	ISDNConnectionParams param = new ISDNConnectionParams();
	param.switchType = get(st.nextToken()); 
	st.nextToken(); //This is to eat off the word profile.
	param.spid_number[0]=get(st.nextToken()); 
	param.nimode[0] = get(st.nextToken()); 
	param.isdn_number[0]=get(st.nextToken()); 
	param.subaddress[0]=get(st.nextToken()); 
	param.spid_number[1]=get(st.nextToken()); 
	param.nimode[1] = get(st.nextToken()); 
	param.isdn_number[1]=get(st.nextToken()); 
	param.subaddress[1]=get(st.nextToken()); 
	param.protControl=get(st.nextToken()); 
	
	// These five tokens are skipped, so their values are never stored.
	st.nextToken(); // to eat off the word cpu and send
	st.nextToken(); // to eat off the word parity and parity
	st.nextToken(); // to eat off the word bits and stopbits
	st.nextToken(); // to eat the words data bits
	st.nextToken(); // to eat the words buadrate and flow
	param.escape=get(st.nextToken()); 
	param.carriage=get(st.nextToken()); 
	param.linefeed=get(st.nextToken()); 
	param.backspace=get(st.nextToken()); 
	// encoding and defaultCallType are always "0", whatever the profile holds.
	param.encoding="0"; 
	param.defaultCallType="0";
	return param;
    }


    public ISDNConnectionParams parseProfile(String prof) {
	// Throws StringIndexOutOfBoundsException when prof has no ':'.
	String profile = prof.substring(0,prof.indexOf(":"));
	StringTokenizer st0=new StringTokenizer(profile);
	st0.nextToken();
	st0.nextToken();
	st0.nextToken();
	// the profile number must be numeric; the value itself is not used
	Integer.parseInt(st0.nextToken());
  
	StringTokenizer st = new StringTokenizer(prof, "=");
	st.nextToken(); // this is to eat off profile

	ISDNConnectionParams param = new ISDNConnectionParams();
	param.switchType = get(st.nextToken());
	st.nextToken(); // to eat off the word profile.
	param.spid_number[0]=get(st.nextToken());
	param.nimode[0] = get(st.nextToken());
	param.isdn_number[0]=get(st.nextToken());
	param.subaddress[0]=get(st.nextToken());
	param.spid_number[1]=get(st.nextToken());
	param.nimode[1] = get(st.nextToken());
	param.isdn_number[1]=get(st.nextToken());
	param.subaddress[1]=get(st.nextToken());
	param.protControl=get(st.nextToken());

	st.nextToken(); // to eat off the word cpu and send
	st.nextToken(); // to eat off the word parity and recieve
	st.nextToken(); // to eat off the word bits and stopbits
	st.nextToken(); // to eat the words data bits
	st.nextToken(); // to eat the words baudrate and flow
	param.escape=get(st.nextToken());
	param.carriage=get(st.nextToken());
	param.linefeed=get(st.nextToken());
	param.backspace=get(st.nextToken());
	param.encoding="0";
	param.defaultCallType="0";
	return param;
    }



}
