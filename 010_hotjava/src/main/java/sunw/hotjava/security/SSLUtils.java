/*
 * Turns X.500 names into display strings, using fixed placeholder text when a field is missing or
 * cannot be read, and opens the per-user store files under the home directory in
 * .hotjava/security2.0. Both stream helpers throw when user.home is unset or is not a directory.
 * The output helper creates the directory before opening the file. The input helper returns null
 * when the file does not exist yet, which callers treat as a first run.
 */
package sunw.hotjava.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import sun.security.x509.X500Name;

public class SSLUtils
{
  /**
   * Joins organization and common name with a space; if either lookup throws, the whole result
   * becomes "Unknown Name", even when the organization was already read.
   */
  static String getName(X500Name name)
  {
    String names = null;
    try
    {
       names = name.getOrganization();
       names += " " + name.getCommonName();
    }
    catch (Exception e) {
      names = "Unknown Name";
    }
    return names;
  }
 
  static String getOrg(X500Name name) {
    String names;
    try {
      // requireNonNull turns a null organization into an exception, so it gets the same
      // placeholder as a failed lookup.
      names = Objects.requireNonNull(name.getOrganization());
    }
    catch (Exception e) {
      names = "Unknown Organization";
    }
    return names;
  }
  
  static String getOrgUnit(X500Name name) {
    String names;
    try {
      names = Objects.requireNonNull(name.getOrganizationalUnit());
    }
    catch (Exception e) {
      names = "Unknown Unit";
    }
    return names;
  }
  
  /**
   * Callers compare the result with "Unknown Name" to fall back to the organizational unit, so
   * that placeholder must match the text they test for.
   */
  static String getCommonName(X500Name name) {
    if (name == null)
      return "No certificate";

    String names;
    try {
	names = Objects.requireNonNull(name.getCommonName());
    }
    catch (Exception e) {
      names = "Unknown Name";
    }
    return names;
  }
  

  static String getLocation(X500Name name)
  {
    String loc = null;
    String str1, str2, str3;

    try { str1 = name.getLocality(); }
    catch(Exception e)           { str1 = ""; }

    try { str2 = name.getState(); }
    catch(Exception e)           { str2 = "";  }

    try { str3 = name.getCountry(); }
    catch(Exception e)           { str3 = "Unknown Location"; }

    // Each part that is present gets a trailing space, and trim removes the last one; for example
    // locality null, state "CA" and country "US" give "CA US".
    if (str1 == null) str1 = "";
    else str1 += " ";

    if (str2 == null) str2 = "";
    else str2 += " ";

    if (str3 == null) str3 = "";

    loc = str1 + str2 + str3;
    loc = loc.trim();
	
    return loc ;
  }

  private static boolean isDir(String dirname) {
      File dir = new File(dirname);
      if (dir.isDirectory()) return true;
      // A bare drive letter such as "C:" is tried again as "C:" plus the separator, because the
      // bare form may not test as a directory.
      if (dirname.length() == 2 && dirname.endsWith(":")) {
	  dir = new File(dirname+File.separator);
	  if (dir.isDirectory()) return true;
      }
      return false;
  }

  static OutputStream getOutputStream(String filename) throws Exception {
        File ccFile;
	String userHome = System.getProperty("user.home");
        if (userHome == null) {
  	    throw new Exception("user.home property not set");
        }
        if (!SSLUtils.isDir(userHome)) {
	    throw new Exception("Can't read user.home: " + userHome);
        }
	if (userHome != null && !userHome.endsWith(File.separator))
	    userHome += File.separator;
        String subDirName = userHome + ".hotjava" + File.separator + "security2.0";
	(new File(subDirName)).mkdirs();
	String ccFileName = userHome + File.separator + ".hotjava" + 
	    File.separator + SSLUtils.subDirName + File.separator + filename;
	ccFile = new File(ccFileName);
	return new BufferedOutputStream(new FileOutputStream(ccFile.getPath()));
    }

  static InputStream getInputStream(String filename) throws Exception {
        File ccFile;
	InputStream is;
	String userHome = System.getProperty("user.home");
	if (userHome == null) {
	    throw new Exception("user.home property not set");
	}
        if (!SSLUtils.isDir(userHome)) {
	    throw new Exception("Can't read user.home: " + userHome);
        }
	if (userHome != null && !userHome.endsWith(File.separator))
	   userHome += File.separator;
	String ccFileName = userHome + ".hotjava" +
	File.separator + subDirName + File.separator + filename;
        ccFile =  new File(ccFileName);
        // An existing file must be both readable and writable; otherwise an exception is thrown
        // instead of a stream being returned.
        if (ccFile.exists()) {
	    if (!ccFile.canRead() || !ccFile.canWrite()) {
	       throw new Exception("Can't read or write user.home: " + ccFile);
	   }
	} else {
	   return null;
	}
	is = new FileInputStream(ccFile.getPath());
	return new BufferedInputStream(is);
    }

  private static final String subDirName = "security2.0";
}
