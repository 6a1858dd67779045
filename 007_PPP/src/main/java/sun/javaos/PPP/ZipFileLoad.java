/*
 * Reads one named text entry back from a zip file, at "path/name" or at name alone when path is
 * null. Callers construct it, call readZipFile and then close. Failures are logged through
 * CondDebug and never thrown. If the file cannot be opened, zin stays null and readZipFile returns
 * null.
 */
package sun.javaos.PPP;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sun.javaos.CondDebug;

class ZipFileLoad { 
    
    private ZipInputStream zin;
    private String zipName;

    ZipFileLoad(String path, String name) {
	try {
	    if ( path == null ) {
		zin = new ZipInputStream(new FileInputStream(name));
	    }
	    else {
		zin = new ZipInputStream(new FileInputStream(path + "/" + name));
	    }
	} catch (Exception e) {
	    CondDebug.println(2039,1,"SavedProfile: Exception: " + e + 
			      " when creating ZipInputStream (recoverable)");
	}
    }

    /**
     * Scans every entry and keeps the text of each one named zipName, so if the name occurs twice
     * the later entry wins. null is returned when no entry matches or an error comes before a
     * match.
     */
    public String readZipFile(String zipName) {
	String inString = null;
				     
	try {
	    ZipEntry ze;
	    while (( ze = zin.getNextEntry() ) != null ) {
		if ( ze.getName().equals(zipName) ) {
		    // readLine stops at the end of the current entry, because ZipInputStream reports end
		    // of stream there.
		    BufferedReader l = 
			new BufferedReader(new InputStreamReader(zin));
		    StringBuffer sb = new StringBuffer();

		    while ((inString = l.readLine()) != null) {
			// Line terminators are dropped, so an entry holding "a\nb" is returned as "ab".
			sb.append(inString);
		    }
		    inString = sb.toString();
		}
		zin.closeEntry();
	    }
	} catch (Exception e) {
	    CondDebug.println(2039,1,"SavedProfile: Exception: " + e + 
			      " when reading zip file (recoverable)");
	}
	return inString;
    }

    public void close() {
	try {
	    zin.close();
	} catch (Exception e) {
	    CondDebug.println(2039,1,"SavedProfile: Exception: " + e + 
			      " when closing zip input file (recoverable)");
	}
    }
}
