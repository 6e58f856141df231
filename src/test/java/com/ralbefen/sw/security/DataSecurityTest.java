/*
 * Tests the column ciphering classes against the settings they are given. Each sw.security test
 * loads its own copy of DataSecurity or DataSecurity2 through a class loader that reads a
 * security.properties written to a temp folder, so the class's static setup runs again for each
 * set of settings. Those copies are not the test's own classes, so calls on them go by reflection
 * through call. The common.security tests point the wiseu.home system property at a conf tree. The
 * checks cover which columns get ciphered, round trips, the off switch, and failure when the
 * cipher class or its seed is missing.
 */
package com.ralbefen.sw.security;

import static org.junit.Assert.*;

import com.ralbefen.common.xutil.cryption.aria.Aria;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** sw.security DataSecurity / DataSecurity2 by /security.properties, and the common.security DataSecurity facade. */
public class DataSecurityTest {

	/**
	 * Plain value used by every round trip; it is non-ASCII, so the ciphers are exercised on
	 * multi-byte UTF-8 text.
	 */
	private static final String NAME = "홍길동";
	/**
	 * The tests expect the listed names to match CUSTOMER_NM, customer_nm, CUSTOMERNM and the bean
	 * or map key customerEmail, so the lookup does not depend on underscores or case.
	 */
	private static final String COLUMNS = "data.security.db.columns=CUSTOMERNM:k1,CUSTOMEREMAIL\n"
			+ "data.security.xcryption.seed=seed0001\n";

	/**
	 * Each newFolder call gives a fresh folder, and JUnit deletes them all after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The bean's customerNm property is treated as the listed CUSTOMERNM column by encrypt and
	 * decrypt, which reach it through its getter and setter.
	 */
	public static class Customer {
		private String customerNm;
		public String getCustomerNm() { return customerNm; }
		public void setCustomerNm(String customerNm) { this.customerNm = customerNm; }
	}

	/**
	 * Bean whose assetNo property is matched to the ASSETNO column in
	 * onlyConfiguredColumnsAreCiphered.
	 */
	public static class Account {
		private String assetNo;
		public String getAssetNo() { return assetNo; }
		public void setAssetNo(String assetNo) { this.assetNo = assetNo; }
	}

	/** A fresh copy of the singleton class (the sw.security classes) reading /security.properties from a temp folder. */
	private Class<?> load(String cls, String props) throws Exception {
		// Each call takes a new folder, so the settings from one load can never be read by
		// another.
		File dir = tmp.newFolder();
		FileUtils.writeStringToFile(new File(dir, "security.properties"), props, "UTF-8");
		return fresh("com.ralbefen.sw.security.", cls, dir.toURI().toURL());
	}

	/** A fresh copy of cls, with its own copies of the classes under prefix; dir URLs come first for resources. */
	private Class<?> fresh(final String prefix, String cls, URL... dirs) throws Exception {
		// The given folders come first and the location of the compiled DataSecurity class comes
		// last, so this loader can define its own copies of those classes.
		URL[] urls = Arrays.copyOf(dirs, dirs.length + 1);
		urls[dirs.length] = DataSecurity.class.getProtectionDomain().getCodeSource().getLocation();
		// The test's loader is the parent, so every class outside the prefix, including Aria and
		// the JDK, is shared with the test.
		return new URLClassLoader(urls, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Names under the prefix are loaded child-first and never delegated, so static
				// state in one copy is independent of the test's classes and of other copies.
				if (!name.startsWith(prefix))
					return super.loadClass(name, resolve);
				// Holding the class-loading lock and checking findLoadedClass first stops the same
				// name being defined twice in this loader, which would throw LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}

			@Override
			public URL getResource(String name) {
				// Resources are looked up child-first, so the temp security.properties hides any
				// file of that name on the parent classpath.
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		}.loadClass(cls);
	}

	/**
	 * Invokes the first public static method with that name and argument count that getMethods
	 * returns. Method.invoke wraps an exception thrown by the method in InvocationTargetException,
	 * but it throws a failed class initialisation as ExceptionInInitializerError.
	 */
	private static Object call(Class<?> c, String name, Object... args) throws Exception {
		for (Method m : c.getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length && Modifier.isStatic(m.getModifiers()))
				return m.invoke(null, args);
		throw new NoSuchMethodException(name);
	}

	@Test
	public void columnsAreCipheredByTheConfiguredClass() throws Exception {
		// Each implementation gets a separately loaded DataSecurity, so the cipher chosen at class
		// setup is the one named here.
		for (String impl : new String[] { "ralbefen.AriaDataSecurity", "ralbefen.XcryptionDataSecurity", "initech.InitechDataSecurity" }) {
			Class<?> ds = load(DataSecurity.class.getName(), "data.security.run=on\ndata.security.class=com.ralbefen.sw.security." + impl + "\n" + COLUMNS);
			Object enc = call(ds, "encryptData", NAME, "CUSTOMER_NM");
			assertNotEquals(impl, NAME, enc);
			assertEquals(impl, NAME, call(ds, "decryptData", enc, "CUSTOMER_NM"));
			// OTHER is not a listed column, so it passes through unchanged.
			assertEquals("x", call(ds, "encryptData", "x", "OTHER"));
		}

		Class<?> ds2 = load(DataSecurity2.class.getName(), "data.security.run=on\ndata.security.class=com.ralbefen.sw.security.ralbefen.AriaDataSecurity\n" + COLUMNS);
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("CUSTOMER_NM", NAME);
		row.put("customerEmail", "a@mail.example");
		row.put("OTHER", "x");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		call(ds2, "encryptListValue", rows);
		// The stored value must equal Aria with the configured seed.
		assertEquals(Aria.encrypt(NAME, "seed0001"), row.get("CUSTOMER_NM"));
		assertEquals("x", row.get("OTHER"));
		// The proxy answers every call with "customer_nm", so decryptData finds the column name
		// from the metadata for column 1.
		ResultSetMetaData md = (ResultSetMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ResultSetMetaData.class }, (proxy, method, args) -> "customer_nm");
		assertEquals(NAME, call(ds2, "decryptData", md, 1, row.get("CUSTOMER_NM")));
		call(ds2, "decryptMapValue", row);
		assertEquals("a@mail.example", row.get("customerEmail"));

		Customer bean = new Customer();
		bean.setCustomerNm(NAME);
		call(ds2, "encrypt", bean);
		assertNotEquals(NAME, bean.getCustomerNm());
		call(ds2, "decrypt", bean);
		assertEquals(NAME, bean.getCustomerNm());

		// With run=off, even a listed column comes back as given.
		Class<?> off = load(DataSecurity.class.getName(), "data.security.run=off\n" + COLUMNS);
		assertEquals(NAME, call(off, "encryptData", NAME, "CUSTOMERNM"));
	}

	@Test
	public void facadeUsesHomeConf() {
		System.setProperty("wiseu.home", new File("home").getAbsolutePath());
		// getInstance here uses the test's own copy of the facade, so its settings come from the
		// home folder's conf.
		com.ralbefen.common.security.DataSecurity ds = com.ralbefen.common.security.DataSecurity.getInstance();
		String enc = ds.securityWithColumn(NAME, "cust_nm", "ENCRYPT");
		// The expected texts show a per-column key from the home conf: cust_nm under "wiseU" and
		// CUSTKEY under "custkey".
		assertEquals(Aria.encrypt(NAME, "wiseU"), enc);
		assertEquals(NAME, ds.securityWithColumn(enc, "CUSTNM", "DECRYPT"));
		assertEquals(Aria.encrypt(NAME, "custkey"), ds.securityWithColumn(NAME, "CUSTKEY", "ENCRYPT"));
		assertEquals(NAME, ds.securityWithColumn(NAME, "OTHER", "ENCRYPT"));

		Map<String, Object> row = new HashMap<String, Object>();
		row.put("CUST_EMAIL", "a@mail.example");
		// securityMap rewrites the map's values in place, key by key.
		ds.securityMap(row, "ENCRYPT");
		assertNotEquals("a@mail.example", row.get("CUST_EMAIL"));
		ds.securityMap(row, "DECRYPT");
		assertEquals("a@mail.example", row.get("CUST_EMAIL"));
		// a value the cipher cannot read (plain text) fails instead of coming back empty
		try {
			ds.securityWithColumn(NAME, "CUSTNM", "DECRYPT");
			fail("decrypted plain text");
		} catch (IllegalStateException expected) {
		}
	}
	/** A settings file missing at the first call is read once it is there. */
	@Test
	public void securityConfigReadsTheFileAfterAFailedFirstCall() throws Exception {
		// A fresh copy, so no settings cached by an earlier read in this JVM can answer.
		Class<?> sc = fresh("com.ralbefen.common.security.", "com.ralbefen.common.security.SecurityConfig");
		String home = System.getProperty("wiseu.home");
		try {
			// A folder that does not exist, so the first read has no file.
			System.setProperty("wiseu.home", new File(tmp.getRoot(), "none").getAbsolutePath());
			try {
				call(sc, "getProperty", "data.security.run");
				fail("no settings file");
			} catch (InvocationTargetException expected) {
				// The IOException comes from inside getProperty, so invoke wraps it.
				assertTrue(expected.getCause() instanceof IOException);
			}
			System.setProperty("wiseu.home", new File("home").getAbsolutePath());
			// The second call reads the file, so the failed first read was not cached.
			assertEquals("on", call(sc, "getProperty", "data.security.run"));
		} finally {
			if (home == null) System.clearProperty("wiseu.home"); else System.setProperty("wiseu.home", home);
		}
	}

	/** Security on with a cipher class that cannot be loaded fails instead of handing out plain or empty text. */
	@Test
	public void facadeFailsWithoutItsCipherClass() throws Exception {
		File home = tmp.newFolder();
		// writeStringToFile creates the missing conf folder under the temp home.
		FileUtils.writeStringToFile(new File(home, "conf/security.properties"),
				"data.security.run=on\ndata.security.class=com.ralbefen.sw.security.NoSuchCipher\ndata.security.db.columns=CUSTNM\n", "UTF-8");
		// A fresh copy, so getInstance builds its instance from this home and does not return one
		// already made.
		Class<?> ds = fresh("com.ralbefen.common.security.", "com.ralbefen.common.security.DataSecurity");
		String old = System.getProperty("wiseu.home");
		try {
			System.setProperty("wiseu.home", home.getAbsolutePath());
			// The error comes wrapped in InvocationTargetException, so the facade fails inside
			// getInstance rather than in its static setup.
			call(ds, "getInstance");
			fail("security on without a cipher");
		} catch (InvocationTargetException expected) {
			assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof IllegalStateException);
		} finally {
			if (old == null) System.clearProperty("wiseu.home"); else System.setProperty("wiseu.home", old);
		}
	}

	/** Security on with a cipher class that cannot be loaded, or without its seed, fails instead of nulling or using a built-in key. */
	@Test
	public void swClassesFailWithoutTheirCipherOrSeed() throws Exception {
		// Two bad settings: an unknown class with columns and seed, and the Xcryption class
		// without any seed line.
		String[] ciphers = { "com.ralbefen.sw.security.NoSuchCipher\n" + COLUMNS,
				"com.ralbefen.sw.security.ralbefen.XcryptionDataSecurity\ndata.security.db.columns=CUSTOMERNM\n" };
		for (String cls : new String[] { DataSecurity.class.getName(), DataSecurity2.class.getName() })
			for (String cipher : ciphers)
				try {
					// Each class fails in its static setup, which invoke throws as
					// ExceptionInInitializerError.
					call(load(cls, "data.security.run=on\ndata.security.class=" + cipher), "encryptData", NAME, "CUSTOMERNM");
					fail(cls + " " + cipher);
				} catch (ExceptionInInitializerError expected) {
					assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof IllegalStateException);
				}
	}

	@Test
	public void onlyConfiguredColumnsAreCiphered() throws Exception {
		String props = "data.security.run=on\ndata.security.class=com.ralbefen.sw.security.ralbefen.AriaDataSecurity\n"
				+ "data.security.db.columns=ASSETNO\ndata.security.xcryption.seed=seed0001\n";
		for (String cls : new String[] { DataSecurity.class.getName(), DataSecurity2.class.getName() }) {
			Class<?> ds = load(cls, props);
			// LENGTH is not listed, so the value is not ciphered.
			assertEquals(cls, "12", call(ds, "encryptData", "12", "LENGTH"));
			Account bean = new Account();
			bean.setAssetNo("A-1");
			call(ds, "encrypt", bean);
			// Only ASSETNO is listed, and the bean's assetNo property is ciphered with the
			// configured seed.
			assertEquals(cls, Aria.encrypt("A-1", "seed0001"), bean.getAssetNo());
		}
	}
}
