/*
 * Parses one modem description from a "|"-separated string into five fields, taken in order: name,
 * init string, dial prefix, interrupt string and hangup string.
 */
package sun.javaos.PPP;

import java.util.StringTokenizer;

class ModemObj {
    String modemName;
    String initStr;
    String dialupStr;
    String interruptStr;
    String hangupStr;
    
    public ModemObj( String modemStr ) 
    {
	// StringTokenizer folds adjacent delimiters into one, so an empty field shifts later values
	// left, and a string with fewer than five fields makes nextToken throw NoSuchElementException.
	StringTokenizer parsedString = new StringTokenizer( modemStr, "|" );
	modemName = new String( parsedString.nextToken() );
	initStr = new String( parsedString.nextToken() );
	dialupStr = new String( parsedString.nextToken() );
	interruptStr = new String( parsedString.nextToken() );
	hangupStr = new String( parsedString.nextToken() );
    }
    
}
