/*
 * Exercises the three file-backed repositories in a temporary folder, where each stores items as
 * files beside a <name>.rep properties index mapping keys to file names. Each test writes through
 * one instance, opens a fresh instance over the same folder, loads it with refresh or loadTable,
 * then reads, changes and removes items, checking both the item files and the index.
 */
package com.ralbefen.common.repository;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Repositories add, change, get and remove items under their .rep index. */
public class RepositoryTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads a repository's index straight from disk, so the assertions see what was saved rather
	 * than what is held in memory.
	 */
	Properties index(String name) throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(new File(tmp.getRoot(), name + ".rep"));
		p.load(in);
		in.close();
		return p;
	}

	@Test public void textRepository() throws Exception {
		String dir = tmp.getRoot().getPath();
		TextRepository rep = new TextRepository(dir, "texts");
		assertTrue(rep.setItem("a", "line1\nline2"));
		// Text comes back with every line ending in \r\n, the last one included.
		assertEquals("line1\r\nline2\r\n", rep.getItem("a"));
		assertTrue(rep.setItem("a", "changed"));      // existing key: change
		assertEquals("a.txt", index("texts").getProperty("a"));

		rep = new TextRepository(dir, "texts");      // reopen from the index
		rep.refresh();
		// The key is looked up after trimming, so " a " finds "a".
		assertEquals("changed\r\n", rep.getItem(" a "));
		assertNull(rep.getItem("missing"));
		rep.removeItem("a");
		assertNull(rep.getItem("a"));
		// Removing an item deletes its file as well as its index entry.
		assertFalse(new File(dir, "a.txt").exists());
		assertFalse(index("texts").containsKey("a"));
	}

	@Test public void objectRepository() throws Exception {
		String dir = tmp.getRoot().getPath();
		ObjectRepository rep = new ObjectRepository(dir, "objects");
		HashMap<String, Integer> v = new HashMap<String, Integer>();
		v.put("n", 1);
		rep.appendItem("o", v);
		rep.saveTable();                              // append alone does not save the index

		rep = new ObjectRepository(dir, "objects");
		rep.loadTable();
		assertEquals(v, rep.getItem("o"));
		rep.changeItem("o", "other");                 // remove (saves the index) + append
		assertEquals("other", rep.getItem("o"));
		rep.removeItem("o");
		// Object items are stored in a file named by the key itself, with no extension.
		assertFalse(new File(dir, "o").exists());
		assertTrue(index("objects").isEmpty());
	}

	@Test public void propertyRepository() throws Exception {
		String dir = tmp.getRoot().getPath();
		PropertyRepository rep = new PropertyRepository(dir, "params");
		Properties p = new Properties();
		p.setProperty("k", "v");
		assertTrue(rep.setItem("p", p));
		assertTrue(rep.setItem("s", "x = y\n# note"));   // text is stored as is, read back as properties

		rep = new PropertyRepository(dir, "params");
		rep.refresh();
		assertEquals(2, rep.getItems().length);
		assertEquals("v", ((Properties) rep.getItem("p")).getProperty("k"));
		Properties s = (Properties) rep.getItem("s");
		assertEquals("y", s.getProperty("x"));
		// The comment line is not a property, so only x = y is parsed.
		assertEquals(1, s.size());
		assertTrue(rep.setItem("p", "k=w"));
		assertEquals("w", ((Properties) rep.getItem("p")).getProperty("k"));
		rep.removeItem("s");
		assertNull(rep.getItem("s"));
		assertFalse(new File(dir, "s.txt").exists());
	}
}
