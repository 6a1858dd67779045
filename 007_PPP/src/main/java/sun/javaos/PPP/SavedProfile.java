package sun.javaos.PPP;

import java.io.File;

import sun.javaos.CondDebug;

/**
 * Reads and writes the profile as one named entry inside a zip file. A null dir means fileName is
 * resolved against the working directory.
 */
class SavedProfile {
    
    private String dir;
    private String fileName;
    private String zipName;

    /* used to determine whether we can store the PPP profile into flash */
    private boolean haveFlash = true;
    
    SavedProfile(String dir, String fileName, String zipName) {
	this.dir = dir;
	this.fileName = fileName;
	this.zipName = zipName;

	// Determine if we can use the default storage mechanism.
	if ( !(new File(".").exists()) ) {
	    dprint("Default PPP profile storage not available");
	    haveFlash = false;
	}	
    }

    SavedProfile(String f, String z) {
	this(null, f, z);
    }

    /* Used to determine whether the default storage mechanism exists */
    boolean existsFlash() {
	return haveFlash;
    }
    
    String getProfile ()  {
	String inString = null;

	if ( haveFlash ) {
	    ZipFileLoad z = new ZipFileLoad(dir, fileName);
	    inString = z.readZipFile(zipName);
	    z.close();
	}
	return inString;
    }
    
    void setProfile (String s)  {
	if ( haveFlash ) {
	    ZipFileCreate z = new ZipFileCreate(dir, fileName);
	    z.write(zipName, s);
	    z.close();
	}
    }

    public void dprint(String s) {
	CondDebug.println(2039, 3, s);
    }
}
