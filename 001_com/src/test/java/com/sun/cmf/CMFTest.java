/*
 * Tests CMF manifests in three ways. FixCMF rebuilds a manifest from the files under a directory.
 * The parser keeps the first entry of a repeated name and marks a bad size. An entry list is built
 * from paths, where a missing file either throws or is left out. Each test works in its own JUnit
 * temporary directory, and read parses raw bytes through a buffered stream.
 */
package com.sun.cmf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CMFTest {
	@TempDir
	Path dir;

	static CMF read(byte[] text) throws Exception {
		return new CMF(new BufferedInputStream(new ByteArrayInputStream(text)));
	}

	static String md5(Path p) throws Exception {
		// Base64 of the file's MD5 digest, the form an entry's digest is compared against.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(p)));
	}

	@Test
	void fixCMFRebuildsSizesAndDigestsFromTheFiles() throws Exception {
		Files.createDirectories(dir.resolve("lib"));
		Files.write(dir.resolve("lib/a.txt"), "hello\n".getBytes());
		Files.write(dir.resolve("lib/b.bin"), new byte[3000]);
		// The input mixes CRLF and LF line ends, gives a stale size and digest, has a section with
		// no Name, and lists lib/a.txt twice; the output must still hold just two entries.
		String in = "Name: lib/a.txt\r\nSize: 1\r\nMD5-Digest: stale\r\n\r\n"
			+ "Origin: nowhere\r\n\r\n"
			+ "Name: lib/b.bin\n\n"
			+ "Name: lib/a.txt\n\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FixCMF.FixIt(new BufferedInputStream(new ByteArrayInputStream(in.getBytes())), out, dir.toString());

		assertTrue(out.toString().startsWith("Manifest-Version: 1.0\r\nCMF-Version: 1.1\r\nEntries: 2\r\n\r\n"));
		CMF cmf = read(out.toByteArray());
		assertEquals(2, cmf.size());
		assertEquals("lib/a.txt", cmf.getEntry(0).name);
		CMFentry a = cmf.findEntry("lib/a.txt");
		// "hello\n" is six bytes, so the stale Size of 1 was replaced from the file itself.
		assertEquals(6, a.size);
		assertEquals(md5(dir.resolve("lib/a.txt")), a.digest);
		// The origin expected is the file's path joined under dir.
		assertEquals(new File(dir.toFile(), "lib/a.txt").getPath(), a.origin);
		CMFentry b = cmf.findEntry("lib/b.bin");
		assertEquals(3000, b.size);
		assertEquals(md5(dir.resolve("lib/b.bin")), b.digest);
	}

	@Test
	void readingKeepsTheFirstOfARepeatedNameAndMarksABadSize() throws Exception {
		// The second x section is ignored, so x keeps size 12; "big" is no number and reads as -1.
		CMF cmf = read("Name: x\nSize: 12\n\nName: x\nSize: 99\n\nName: y\nSize: big\n".getBytes());
		assertEquals(2, cmf.size());
		assertEquals(12, cmf.findEntry("x").size);
		assertEquals(-1, cmf.findEntry("y").size);
		assertNull(cmf.findEntry("z"));
	}

	@Test
	void missingFilesThrowOrAreSkippedAndDirectoriesAreSkipped() throws Exception {
		Files.write(dir.resolve("f"), "x".getBytes());
		Files.createDirectories(dir.resolve("d"));
		Vector paths = new Vector();
		paths.addElement("f");
		paths.addElement("d");
		paths.addElement("gone");
		// With true, the missing "gone" makes the constructor throw FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> new CMF(paths, dir.toString(), true));

		// With false, Create writes set.cmf into dir and leaves out both the directory d and the
		// missing gone, so only f is listed.
		CMF.Create(dir + File.separator, "set", paths, false);
		CMF cmf = new CMF(new BufferedInputStream(new FileInputStream(dir.resolve("set.cmf").toFile())));
		assertEquals(1, cmf.size());
		assertEquals("f", cmf.getEntry(0).name);
	}
}
