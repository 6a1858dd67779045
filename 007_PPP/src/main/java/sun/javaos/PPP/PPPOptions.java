package sun.javaos.PPP;

import java.net.URL;

/**
 * Plain holder of dial settings; the package reads fields directly, e.g. PPPUpap reads remotePapID
 * and remotePapPassword.
 */
class PPPOptions {

    /**
     * Local user name for PAP authentication when the peer demands authentication.  
     */
    String papID = "";

    /**
     * Local password for PAP authentication when the peer demands authentication.  
     */
    String papPassword = "";

    /**
     * Remote user name for PAP authentication if we demand authentication
     */
    String remotePapID = "";

    /**
     * Remote password for PAP authentication if we demand authentication
     */
    String remotePapPassword = "";

    /**
     * Local user name for CHAP authentication when the peer demands authentication.  
     */
    String chapOurName = "";

    /**
     * Remote user name for CHAP authentication when we demand authentication.  
     */
    String chapServerName = "";

    /**
     * Local password for CHAP authentication when the peer demands authentication.  
     */
    String chapOurSecret = "";

    /**
     *  Static IP address for our end of the connection.
     */
    public int staticIPAddr;

    /**
     *  The primary DNS Server IP address.
     */
    public int primaryDNS;

    /**
     *  The secondary DNS Server IP address.
     */
    public int secondaryDNS;

    /**
     *  DNS Domain Name.
     */
    public String domainName;

    /**
     *  Internet Configuration Update Server URL.
     */
    public URL CfgSvrUrl;

    /**
     *  Maximum Receive Unit we want to use.
     */
    int wantMru;

    
    /**
     * Specifies that we also demand that the peer authenticates by
     * PAP before we'll accept packets from them.
     * @param id The name we expect from the peer.
     * @param pw The password we expect from the peer.
     */
    void requireRemotePAP(String id, String pw) {
	// Null is stored as "" so readers such as PPPUpap can call length() and compareTo() without a
	// null check.
	if (id != null)
	    remotePapID = id;
	else
	    remotePapID = "";

	if (pw != null)
	    remotePapPassword = pw;
	else
	    remotePapPassword = "";
	// The only place shown that sets authRequired; nothing here clears it again.
	authRequired = true;
    }

    boolean authRequired = false;

    /**
     * Sets PAP identification. 
     * @param id  PAP user name
     * @param pw  PAP password
     */
    void setPAP(String id, String pw) {
	if (id != null)
	    papID = id;
	else
	    papID = "";

	if (pw != null)
	    papPassword = pw;
	else
	    papPassword = "";
    }

    /**
     * Sets CHAP identification.
     * @param id    CHAP user name known by the remote side.
     * @param ourid CHAP user name known by us.
     * @param pw    CHAP password
     */
    void setCHAP(String id, String ourid, String pw) {
	// The mapping is crossed: ourid goes to chapOurName and id goes to chapServerName.
	if (ourid != null)
	    chapOurName = ourid;
	else
	    chapOurName = "";

	if (id != null)
	    chapServerName = id;
	else
	    chapServerName = "";

	if (pw != null)
	    chapOurSecret = pw;
	else
	    chapOurSecret = "";
    }

    /**
     * Sets the user name for both the PAP and CHAP identification.
     * @param id  user name
     */
    void setUsername(String id) {
	// Unlike setPAP and setCHAP, the argument is stored unchanged, null included.
	papID = id;
	chapOurName = id;
    }

    /**
     * Sets the password for both the PAP and CHAP identification.
     * @param pw  password
     */
    void setPassword(String pw) {
	// As in setUsername, PAP and CHAP share one value and null is stored as is.
	papPassword = pw;
	chapOurSecret = pw;
    }


}
