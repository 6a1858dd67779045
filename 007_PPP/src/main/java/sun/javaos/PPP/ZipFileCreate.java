/*
 * Writes named text entries into a new zip file, at "path/name" or at name alone when path is
 * null. Callers construct it, call write once per entry and then call close, which finishes the
 * archive. Every I/O failure is logged through CondDebug and swallowed. If opening fails, zout
 * stays null, and later write and close calls hit a NullPointerException that the same catch
 * blocks log.
 */
package sun.javaos.PPP;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sun.javaos.CondDebug;

class ZipFileCreate { 
    
    private ZipOutputStream zout;
    private FileOutputStream fout;

    ZipFileCreate(String path, String name) {

	if ( path != null ) {
	    checkPath(path);
	}

	try {
	    if ( path == null ) {
		// FileOutputStream truncates an existing file, so each ZipFileCreate replaces the earlier
		// archive instead of adding to it.
		fout = new FileOutputStream(name);
	    }
	    else {
		fout = new FileOutputStream(path + "/" + name);
	    }
	    zout = new ZipOutputStream(fout);
	} catch (Exception e) {
	    CondDebug.println(2039,1,"SavedProfile: Exception: " + e + 
			      " when creating ZipOutputStream (recoverable)");
	}
    }

    /**
     * mkdir creates only the last path element; if a parent is missing the directory is not made,
     * and the stream opened next fails and is logged.
     */
    private void checkPath(String path) {
	File f = new File(path);
	if ( !f.isDirectory() ) {
	    f.mkdir();
	}
    }

    public void write(String name, String contents) {
	byte buf[] = new byte[contents.length()];
	// The text is encoded with the platform default charset, which ZipFileLoad also uses when
	// decoding it.
	byte bytes[] = contents.getBytes();

	try {
	    ZipEntry ze = new ZipEntry(name);
	    zout.putNextEntry(ze);
	    zout.write(bytes, 0, bytes.length);
	    zout.closeEntry();
	} catch (Exception e) {
	    CondDebug.println(2039,1,"SavedProfile: Exception: " + e + 
			      " when writing zip file (recoverable)");
	}
    }

    public void close() {
	try {
	    // Closing the ZipOutputStream writes the zip central directory and also closes the
	    // underlying FileOutputStream.
	    zout.close();
	} catch (Exception e) {
	    CondDebug.println(2039,1,"SavedProfile: Exception: " + e + 
			      " when closing zip output file (recoverable)");
	}
    }
}
