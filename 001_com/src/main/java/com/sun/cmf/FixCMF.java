/*
 * Rebuilds a component manifest. It reads an existing one, then recomputes each listed entry's
 * origin, size and digest from the file found under a prefix directory, and writes the new
 * manifest to an output stream.
 */
package com.sun.cmf;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * quick (and child's) way to manually rebuild a CMF
 */
public class FixCMF {
    static void usage(String s){
	System.err.println(s+"\nusage: FixCMF prefix [<] inputCMF > outputCMF");
	System.exit(1);
    }
    public static void FixIt(BufferedInputStream is, OutputStream os, String prefix)
     throws IOException
    {
	CMF icmf = new CMF(is);
	CMF ocmf = new CMF();
	int n = icmf.size();
	for(int i=0; i<n; i++){
	    CMFentry ent = icmf.getEntry(i);
	    // A missing file aborts the rebuild, since throwNotFoundEx defaults to true.
	    ocmf.addFile(ent.name, new File(prefix, ent.name));
	}
	ocmf.CreateManifest(os);
    }
    public static void main(String args[]) throws IOException {
	int n= args.length;
	if (n <= 0 || n > 2) usage("wrong # of arguments");
	String prefix = args[0];
	BufferedInputStream is;
	if (n == 2) is = new BufferedInputStream(new FileInputStream(args[1]));
	else is = new BufferedInputStream(System.in);
	FixIt(is, System.out, prefix);
    }
}
