/*
 * Builds the modem list: two localized built-in entries first, then each non-blank, non-'#' line
 * of modemDB.dat under the system.home directory. Each line is parsed into a ModemObj, and add
 * keeps names and parsed entries in step, replacing any entry whose name already exists.
 */
package sun.javaos.PPP;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Vector;

import sun.javaos.CondDebug;
import sun.javaos.I18NMessages;

class ModemDB {

	/**
	 * Parallel to modemStr: index i here names the entry at index i there, so every change must
	 * touch both.
	 */
	Vector modemName;
	Vector modemStr;

	public ModemDB() {
		modemName = new Vector();
		modemStr = new Vector();
		// Built-ins go in first, so a file line with the same modem name replaces them.
		add(getMsg("ppp.modem.string.others"));
		add(getMsg("ppp.modem.string.direct"));

		FileInputStream  file= null;
		try{
		  java.lang.String path = System.getProperty("system.home");
		  path+="/lib/templates/modemDB.dat";
		  file = new FileInputStream(path);
		  DataInputStream dtype= new DataInputStream(file);
		  String s;
		  while((s = dtype.readLine()) != null){
		    if((s.length() == 0) || (s.charAt(0) == '#')){
			continue;
		    }
		    add(s);
		  }
		} catch (IOException ee ) {
		  // Entries read before the error stay in the list.
		  CondDebug.println(2039,2,"ModemDB Error: "+ee);
		} finally {
		  try { if (file != null) file.close(); } catch (IOException ee) {}
		}
	}

	private I18NMessages i18N = new I18NMessages("sun.javaos.PPP.PPPResource");
	String getMsg(String key) {
		return i18N.getLocalMessage(key);
	}

	// Parses a modem entry and adds it, replacing any entry
	// with the same modem name

	public synchronized void add(String s) {
		ModemObj l;
		try {
			l =  new ModemObj(s); 
		}
		catch (NoSuchElementException e) {
			// A line that ModemObj cannot parse is skipped.
			CondDebug.println(2039,2,"ModemDB: no such element exception");
			return; 
		}
		// check to see if modem type exists.
		int pos = modemName.indexOf(l.modemName);

		if (pos < 0) {
			// it does not.  Add the entries.
			modemName.addElement(l.modemName);
			modemStr.addElement(l);
		}
		else {
			modemName.setElementAt(l.modemName,pos);
			modemStr.setElementAt(l,pos);
		}
	
	}

	public synchronized void remove(String theName) {
		// theName must be present; indexOf returns -1 otherwise, and removeElementAt then throws.
		int pos = modemName.indexOf(theName);
		modemName.removeElementAt(pos);
		modemStr.removeElementAt(pos);
	}



}
