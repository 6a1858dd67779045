package com.sun.cmf;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

import sun.net.www.MessageHeader;

/**
 * Code to create/parse Component Manifest Files
 *
 */
public class CMF {
    public static final String CMF_EXTENSION = ".cmf";
    public static final String DIGEST = "MD5";
    public static final String DIGESTHDR="MD5-Digest";
    public static final String MFVERS="1.0";
    public static final String CMFVERS="1.1";

    /**
     * whether we throw FileNotFoundException or simply skip
     * entries for which we cannot add a corresponding file.
     * Defaults to true
     */
    public boolean throwNotFoundEx = true;
    private Vector entries = new Vector();
    /* entries by name, used to skip duplicates and for lookups */
    private Hashtable htEntries = new Hashtable();
    private Base64.Encoder enc = Base64.getEncoder();
    private MessageDigest dig;
    private static final int BUF_SIZE = 4096;
    private byte tmpbuf[] = new byte[BUF_SIZE];
    public static boolean debug = true;

    /**
     * trace tool when debugging
     */
    static final void debug(String msg){
	if (debug){
	    System.err.println("cmf> "+msg);
	}
    }

    /**
     * the constructor used to create an empty CMF
     */
    public CMF() {
	commonInit();
    }

    /**
     * Create a manifest from a list of filenames and a base directory.
     * Also flag whether we throw FileNotFoundException when the
     * file cannot be read. Note that it performs no validation
     * on the pathnames.
     */
    public CMF(Vector paths, String prefix, boolean chk) throws IOException {
	commonInit();
	throwNotFoundEx = chk;
	int n=paths.size();
	for(int i=0; i<n; i++) {
	    String rp = (String)paths.elementAt(i);
	    addFile(rp, new File(prefix, rp));
	}
    }

    /**
     * returns true iff the stream has reached EOF
     * (or an I/O error occurred while peeking at it)
     */
    static boolean feof(BufferedInputStream is) {
        int b = '@';
        try {
            // peek one byte and put it back
            is.mark(1); 
            b = is.read();
            is.reset();
        } catch (EOFException eofx) {
           return true;
        } catch (IOException iox){
            debug("other io ex in feof: "+iox);
            return true;
        }
        if (b == -1) return true;
        return false;
    }


    /**
     * the constructor used to read a manifest
     *
     * Note that it skips entries that are already present in the CMF
     * and entries without a Name.
     */
    public CMF(BufferedInputStream is) throws IOException {
	commonInit();
	while(!feof(is)){
	    MessageHeader msghdr = new MessageHeader(is);
	    CMFentry ent = new CMFentry(msghdr);
	    String key = ent.name;
	    if (key == null){
		debug("skipping manifest entry without Name: "+
		      msghdr.getKey(0)+": "+ msghdr.getValue(0));
		continue;
	    }
	    debug("new entry for "+key);
	    if (htEntries.get(key) != null){
	    	debug("skipping \""+key+"\" (was already added)");
		continue;
	    }
	    entries.addElement(ent);
	    htEntries.put(key, ent);
	}
	debug("reached eof");
    }

    /**
     * initialize the MD5 tools
     */
    private void commonInit(){
            try {
	    dig = MessageDigest.getInstance(DIGEST);
	    debug("succesfully got digest algorithm "+dig);
	} catch (NoSuchAlgorithmException nsax){
	    System.err.println("Can't access Digest algorithm for "+ DIGEST +
			       " : "+nsax);
        }
    	if (dig == null) throw new NullPointerException("no digest algorithm found");
    }

    /**
     * add a file, computing its checksum and adding an entry with the
     * name, size, origin, and checksum
     * NOTE: we work with some platform-independent, GLOBAL name
     * and with the path to the file (origin) on the current machine.
     */
    public void addFile(String name, File f) throws IOException {
	if (htEntries.get(name) != null){ // name is the key (not origin)
	    debug("\""+name+"\" was already added");
	    return;
	}
        String path = f.getPath(); // how we find the file
	debug("new entry: \""+name+"\" ("+path+")");

        if (f.isDirectory()){
            // directories are not added to the manifest
	    debug("skipping \""+path+"\": directory");
	    return;
	}
	if (!f.exists()){
	    if (throwNotFoundEx) throw new FileNotFoundException(path);
	    debug("skipping non existent \""+path+"\"");
	    return;
	}
	MessageHeader msghdr = new MessageHeader();
	msghdr.add("Name", name);
	msghdr.add("Origin", path);
	msghdr.add("Size", String.valueOf(f.length()));

	try (InputStream in = new FileInputStream(f)) {
	dig.reset(); // MUST be called
	int n;
	while ((n = in.read(tmpbuf,0,BUF_SIZE)) != -1) {
	    dig.update(tmpbuf, 0, n);
	}
	}
	msghdr.set(DIGESTHDR, enc.encodeToString(dig.digest()));
	CMFentry ent = new CMFentry(msghdr);
	entries.addElement(ent);
	htEntries.put(name, ent);
    }

    /**
     * creates a manifest from its in-memory description
     */
    public void CreateManifest(OutputStream os) throws IOException {
        PrintStream ps;
	if (os instanceof PrintStream) ps = (PrintStream)os;
	else ps = new PrintStream(os);
	int nentries = entries.size();

	ps.print(
	    "Manifest-Version: "+MFVERS+"\r\n"+
	    "CMF-Version: "+CMFVERS+"\r\n"+
	    "Entries: "+ nentries +"\r\n"+
	    "\r\n");

	for(int i=0; i<nentries; i++) {
	    CMFentry ent = (CMFentry)entries.elementAt(i);
	    ent.msghdr.print(ps);
	}
	ps.close();
	if (ps.checkError())
	    throw new IOException("the manifest could not be written");
    }

    /**
     * creates a manifest file from the in-memory description
     */
    public void CreateManifest(String output) throws IOException {
	debug("writing to \""+output+"\"");
	CreateManifest(new FileOutputStream(output));
    }

    /**
     * Static method to create a manifest file from an in-memory
     * descriptor. Also flags whether we throw FileNotFoundException
     * when we cannot access a file.
     */
    public static void Create(String prefix, String name, Vector pathes,
			      boolean chk) throws IOException {
	CMF jm = new CMF(pathes, prefix, chk);
	jm.CreateManifest(prefix+name+CMF_EXTENSION);
	jm = null;
    }

    /**
     * return the number of entries in the CMF
     */
    public int size(){
	return entries.size();
    }

    /**
     * return the entry with the given rank
     */
    public CMFentry getEntry(int rank){
	return (CMFentry) entries.elementAt(rank);
    }

    /**
     * return the entry with the given name
     */
    public CMFentry findEntry(String key){
	return (CMFentry) htEntries.get(key);
    }

}
