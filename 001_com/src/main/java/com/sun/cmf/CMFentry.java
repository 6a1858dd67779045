package com.sun.cmf;

import sun.net.www.MessageHeader;

/**
 * One single Component Manifest File entry
 * An entry *MUST* have a Name.
 * If Origin, Size, and MD5-Digest are present,
 * we convert them to their native format
 *
 */
public class CMFentry 
{
    /**
     * global name. Allows to refer to the "same" file
     * even though the names may differ from one machine
     * to the other, typically because origin is not
     * absolute.
     */
    public String name;
    /**
     * pathname to the file on the current server
     */
    public String origin;
    /**
     * MD5 digest (base64 encoded)
     */
    public String digest;
    /**
     * size of component archive
     */
    public int size = -1;
    /**
     * flag bit for general purpose use
     * by callers
     */
    public boolean flag = false;
    
    /**
     * creates an empty entry
     */
    public CMFentry(){
    }

    MessageHeader msghdr;

    /**
     * constructor from a MessageHeader
     */
    CMFentry(MessageHeader msghdr) {
	this.msghdr = msghdr;
	name = msghdr.findValue("Name");
	origin = msghdr.findValue("Origin");
	digest = msghdr.findValue(CMF.DIGESTHDR);
	String ssiz = msghdr.findValue("Size");
	if (ssiz != null) {
	    try {
		size = Integer.parseInt(ssiz);
	    } catch (NumberFormatException nfx){
		CMF.debug("invalid size : "+ssiz);
	    }
	}
    }
    
    /**
     * human reading functions
     */
    public String toString(){
	return "name="+name+", digest="+digest+", size="+size+
	    ", origin="+origin+" ("+super.toString()+")";
    }
}
