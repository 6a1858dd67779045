package sun.javaos.UpdateService;

import com.sun.cmf.CMF;
import com.sun.cmf.CMFentry;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javaos.javax.system.database.Entry;
import javaos.javax.system.services.ServiceException;
import javaos.javax.system.services.ServiceInstance;

import sun.javaos.ButtonDialog;
import sun.javaos.CondDebug;
import sun.javaos.Env;
import sun.javaos.Exec;
import sun.javaos.I18NMessages;
import sun.javaos.NoticeDialog;
import sun.javaos.PPP.PPP;
import sun.javaos.managers.Jbi;
import sun.javaos.managers.PlatformManager;

/**
 * The UpdateService.  We look for a CMF on the server, compare it
 * with the local manifest and, if something is different, update
 * the local storage and ask for a reboot.
 * A .dirty file marks the flash as being written, so that an
 * interrupted update (power failure or similar) can be detected.
 */
public class UpdateService implements ServiceInstance {
    private static Entry myBusinessCard = null;

    /**
     * prefix path for specific CMFs in server's JavaOS/boot
     */
    private static final String cmfPathPrefix = "/JavaOS/boot/";
    private static final String localCMF = "META-INF/MANIFEST.MF";
    private static final String dirtyFN = ".dirty";
    private static final String forcenetFN = ".force_net";
    private static final String localPrefix = System.getProperty("update.root", "/");	// ends with '/'

    private static final int BUF_SIZE = 8192;

    private boolean written;
    private File dirtyf =
	new File(localPrefix+dirtyFN); // must only live under localPrefix
    
    I18NMessages	i18N = new I18NMessages("sun.javaos.UpdateService.UpdateServiceDialogResource");
    ButtonDialog	bd   = new ButtonDialog();

    /**
     * the service constructor
     */
    public UpdateService ()
        throws IOException { 
	try {
	    LocalStorageUpdate();
	} catch (IOException ioex){

	    // create a ButtonDialog
	    ioex.printStackTrace();
	    bd.setIcon("errorsIcon.gif");
	    bd.setTitle(i18N.getString("flashupdatedialog.title.failed"));
	    bd.setMessage(i18N.getString("flashupdatedialog.message.failed"));
	    bd.setLabels(i18N.getString("flashupdatedialog.button.dismiss"));
	    bd.show();
	    
	    throw ioex;	// rethrown
	}
    }
    
    /**
     * this Method is called when a user has enrolled in an Identity
     * with .../mapping.updateURL defined.
     * It only remembers the business card and returns null.
     */
    public static ServiceInstance createInstance(Entry businessCard, String childServiceName, Object parentInst, Entry parentServiceEntry,
	Object AVPairObject) throws ServiceException {
	/* not interested on per user data */
	info("UpdateService::createInstance, businessCard="+businessCard);
        info("UpdateService::createInstance, logicalName="+childServiceName);
        info("UpdateService::createInstance, parent="+parentInst);
        info("UpdateService::createInstance, aliasEntry="+parentServiceEntry);
        info("UpdateService::createInstance, cookie="+AVPairObject);
	myBusinessCard = businessCard;
	return null;
    }

    public Object getServingParent(Entry serviceEntry) {
	return null;
    }

    public void deleteInstance(Object serviceInstance)
	throws ServiceException {
    }

    /* LocalStorage Update - The big one!*/

    /**
     * The objective of this routine is to update the Local Storage.
     * This routine:
     *    1) reads the JavaOS manifest file on the local flash
     *       (if there is one).
     *    2) reads the JavaOS manifest file from the server.
     *	note: (on the server, we check instance then platform)
     *    2b) compares all the file entries if we got a new manifest.
     *       - removes any files that are present on client but not
     *	 server
     *       - adds any files that are present on server but not
     *         client
     *       - updates any files that are different from the
     *         server manifest as noted by the digest value.
     *    3) writes out the new MANIFEST.MF file locally
     */
    private void LocalStorageUpdate()
    	throws IOException
    {
        info("Entering");
	if (!hasLocalStorage()){
	    info("we don't have local storage - bailing out");
	    return;
	}
	info("we do have local storage");

	/*
	 * if we're starting from a flash that was left in an
	 * inconsistent state (because of a power failure or
 	 * similar), we only warn about it.
	 */
	if (dirtyf.exists()){
	    System.err.println("WARNING: flash is in unstable state.");
        }
	Jbi prom = PlatformManager.getProm();

	/*
	 * the CMF is registered as the platform name,
	 * but to provide for instance-specific stuff, we allow the
	 * machine name as well.
	 */
	String machineID = prom.getMachineID();
	String platID    = prom.getPlatformID();

	// string containing the url
	String updateURLString = null;
	
	// Let's try and get it out of the businessCard.
	// This assumes userEnrollment on the UpdateService.
	
	try {
	    updateURLString = (String)myBusinessCard.getPropertyValue("updateURL");
	} catch (Exception e) {
	    info("could not get updateURL property:"+e);
	}
	if (updateURLString == null || updateURLString.equals("")) {
	    updateURLString = getDefaultURL();
	    if (updateURLString == null) {
		System.err.println("UpdateService - No updateURL: returning");
		return;
	    }
	}

	String bootURLString = updateURLString+cmfPathPrefix;
	
	String instanceURLstr = bootURLString+machineID+CMF.CMF_EXTENSION;
	String platformURLstr = bootURLString+platID+CMF.CMF_EXTENSION;

        String platformID = null;
	info("checking updates from \""+instanceURLstr+"\"");
	info(" ... and \""+platformURLstr+"\"");
	/* check if there is in fact a server possibility */
	BufferedInputStream serverIst = null;
	try {
	    serverIst = 
	      new BufferedInputStream((new URL(instanceURLstr)).openStream());
	    platformID = machineID;
	} catch (Exception nullx){ // not found etc..
	    info("failed for "+instanceURLstr+": "+nullx);
	}
	if (serverIst == null) {
	    try {
		serverIst =
		  new BufferedInputStream((new URL(platformURLstr)).openStream());
		platformID = platID;
	    } catch (Exception x) {
		info("also failed for "+platformURLstr+": "+x);
		System.err.println("\nUpdate Service: No server CMF file. Returning.");
		return;
	    }
	}
	info("URL.openStream success - using "+platformID);

	CMF.debug = true;
	// create the server-side manifest
	CMF	scm;
	scm = new CMF(serverIst); // could throw IOException 
	info("succesfully read server side manifest");
	
	// Now better have something in the manifest!
	int nsfiles;
	if ((nsfiles=scm.size()) == 0){
	    System.err.println("Server Manifest is empty!  Returning...");
	    return;
	}
	        
	File f = new File(localPrefix+localCMF);
	int	nAdd, nDel;
	int	totalSize = 0;
	Vector	toAdd = new Vector();
	Vector	toDel;

	if (f.exists()) { // there was already an established CMF
	    nAdd = 0;
	    /* create the client-side manifest */
	    BufferedInputStream lefile = 
	      new BufferedInputStream(new FileInputStream(f));
	    CMF lcm = new CMF(lefile); // could throw IOException
	    
	    int nlfs = lcm.size();
	    toDel = new Vector();
	    nDel = 0;
	    CMFentry se, le;
            
	    // find out the set of files to add/update
	    
	    for(int i=0; i<nsfiles; i++){
		se = scm.getEntry(i);
		String name = se.name;
		le = lcm.findEntry(name);
		if (le == null){
		    toAdd.addElement(se);
		    totalSize += se.size;
		    nAdd ++;
		    info("Need to add "+name+" (new)");
		} else {
		    if (!se.digest.equals(le.digest)) {
			toAdd.addElement(se);
			totalSize += se.size;
			nAdd ++;
			le.flag = true;
			info("Need to update "+name+" (different)");
		    } else {
			// keep track of those that have a match
			le.flag = true;
		    }
		}
	    } // scan server files
	    
	    // find the files that we need to remove
	    
	    for(int i=0; i<nlfs; i++){
		le = lcm.getEntry(i);
		if (le.flag) continue;
		toDel.addElement(le);
		nDel ++;
		info("Need to delete "+le.name);
	    }
	} else { // no CMF, eg, new StartupMenu install
	    nAdd = 0;
	    for(int i=0; i<nsfiles; i++){
		CMFentry se = scm.getEntry(i);
		toAdd.addElement(se);
		totalSize += se.size;
		nAdd ++;
	    }
	    toDel = null;
	    nDel = 0;
	    info("Everything needs to be added (no client manifest).....");
	}

	if (nAdd == 0 && nDel == 0){
	    info("Nothing to change (equivalent manifests)....");
	    return;
	}
	info("nAdd = "+nAdd+", nDel= "+nDel+", totalUpdateSize= "+totalSize);

        String updPol = null;
        try {
            updPol = (String)myBusinessCard.getPropertyValue("updateValue");
        } catch (Exception exOK) {
           info("can't get property value for updateValue");
        }
        if(updPol == null)
           updPol = "query";
        
        if(updPol.equals("never")) {
           info("'never' update mode!");
           return;
        }

        if(updPol.equals("query")) {
            info("asking the user...");
            bd.setIcon("questionsIcon.gif");
            bd.setTitle(i18N.getString("flashupdatedialog.title.decide"));
            bd.setMessage(i18N.getString("flashupdatedialog.message.decide"));
            String btnLabels[] = new String[2];
            btnLabels[0] =  i18N.getString("flashupdatedialog.button.yes");
            btnLabels[1] =  i18N.getString("flashupdatedialog.button.no");
            bd.setLabels(btnLabels);
            bd.show();
            int answer = bd.getButtonPressed();
            if(answer == 2) // "No" button
            {
                info("user does not want to upgrade!");
                return;
            }
        }
        // Tell user that we're working on updating them
        NoticeDialog nd = new NoticeDialog();
        nd.setIcon("errorsIcon.gif");
        nd.setTitle(i18N.getString("flashupdatedialog.title.inprogress"));
        nd.setMessage(i18N.getString("flashupdatedialog.message.inprogress"));
        nd.show();
        info("LocalStorage update in progress");

	long tRead = 0;
	long startTime = System.currentTimeMillis();


	InputStream is = null;
	FileOutputStream os = null;
	written = false;
	ByteArrayOutputStream bos[] = new ByteArrayOutputStream[nAdd];
	File df;
	try {
	    // For each name, we fetch its content into memory first
	    info("Here's what we're adding:");
	    byte[] bufr 	= new byte[BUF_SIZE];
	    int n = 0, tSize = 0;
	    for(int i=0; i<nAdd; i++){
		tSize=0;
		CMFentry se = (CMFentry)toAdd.elementAt(i);
		String fn = se.name;
		int sz = se.size;

		info(fn);
		bos[i] = new ByteArrayOutputStream(
					sz < 1 ? BUF_SIZE : // safety lock
					     sz);

		is = (new URL(updateURLString+(updateURLString.endsWith("/") ? "" : "/")+fn)).openStream();
		while ((n = is.read(bufr)) != -1) {
		    bos[i].write(bufr,0,n);
		    info("read: "+n+" "+tSize);
		    tSize += n;
		}
		is.close();
		info("read done, source closed.");

		// check that we got the entire thing

		if (sz != -1 && tSize != sz){
		    info("Trouble: Total read size ("+tSize+") !="+
				    " expected file size ("+sz+")");
		    throw new IOException("inconsistent file size:"+fn);
		}
	    }
	    info("And here's what we're deleting:");
	    for(int i=0; i<nDel; i++) {
		String fn = ((CMFentry)toDel.elementAt(i)).name;
		info(fn);
		df = new File(localPrefix+fn);
		if (df.exists()) df.delete();
		else info(df+" is not really there!");
	    }
	    for(int i=0; i<nAdd; i++) {
		String theFileName = localPrefix+((CMFentry)toAdd.elementAt(i)).name;
		setWritten();					    // named "written" to mean something is to be written
		createDirsIfNeeded(theFileName);// just in case
		os = new FileOutputStream(theFileName);
		info("opened " + theFileName+" for writing");
		bos[i].writeTo(os);		    // no point in using buffered
		os.close();
		info("write done.");
	    }
	    info("almost all done, now saving the CMF itself");
	    String theFileName = localPrefix+localCMF;
	    createDirsIfNeeded(theFileName);
	    scm.CreateManifest(theFileName);		    // localPrefix+/META-INF/MANIFEST.MF
	    
	    info ("all done");
	    if (dirtyf.exists()){
		setWritten();
		dirtyf.delete();
		info("removed dirty flag file "+ dirtyf);
	    }
	    
	} catch (Throwable t) {
	    System.err.println("General Update Error: "+t);
	    if (written) {
		info("something went wrong but something has been written... need to sync...");
		written = false;
		setWritten();
	    }
	    throw new IOException(t.getMessage());
	} finally {
	    if (is != null) is.close();
	    if (os != null) os.close();
	    nd.dispose();
	}

	long elapsedTime = System.currentTimeMillis() - startTime;
	info("LocalStorage update suceeded\n" +
	    "Update time (ms): " + elapsedTime);

	info("Booting new JavaOS");
	NoticeDialog nd2 = new NoticeDialog();
        nd2.setIcon("errorsIcon.gif");
        nd2.setTitle(i18N.getString("flashupdatedialog.title.reboot"));
        nd2.setMessage(i18N.getString("flashupdatedialog.message.reboot"));
        nd2.show();
	
	Exec.reboot();
    }

    private static void info(String m){
        CondDebug.println(
            2000,
            CondDebug.WARNING,
            "UpdateService: "+m
        );
    }

    
    private String getDefaultURL() {

	// get the PPP Dialer device driver associated at /dev/net. If this
	// does not exist, return with nothing.
        PPP myPPP;
	// check if the device is availiable or not
	try {
	    myPPP = (PPP)Env.resolve("/dev/net");
	} catch (NoClassDefFoundError nGF) {
	    info("No PPP!!! returning..."+nGF.getMessage());
	    return null;
	}

	URL url_default = null;
	try {
	    url_default = myPPP.getCfgSvrUrl();
	} catch (Exception e) {
	    info("Exception getting URL from PPP: "+e);
	    return null;
	}

	// If the PPP Dialer has no setting for cfgSvrURL, return with nothing.

	if (url_default != null) {
	    info("Will use Update URL from PPP Dialer Screen. "+url_default.toString());
	    return url_default.toString();

	} else {
		info("Update URL from Dialer is null.  Returning.");
		return null;
	}
	
    }

    /**
     * returns true iff we have flash storage on this machine
     * we check that "/" exists.
     */
    public static boolean hasLocalStorage(){
	return (new File("/")).exists();
    }
    /**
     * called every time we are about to write something
     * that needs to survive a reboot etc.
     * We create a dirty file first, then the client relies
     * only on that file to check whether the flash was
     * consistent at the end of last use.
     */
    void setWritten(){
	if (written) return;
	written = true;
	try {
	    info("about to set dirty flag");
	    (new FileOutputStream(dirtyf)).close();
	    info("successfully created dirty flag (and synced)");
	} catch (Exception ex){
	    info("error creating dirty flag: "+ex);
	}
    }
    /**
     * recursively create the directory to store f if needed
     */
    void createDirsIfNeeded(String name){
	File f = new File(name);
	if (f.exists()) return;
	File pdir = new File(f.getParent());
	if (pdir.exists()) return;
	if (pdir.mkdirs()){
	    setWritten();
	    info("successfully mkdirs "+pdir);
	} else
	    info("failed mkdirs on "+pdir);
    }
}
