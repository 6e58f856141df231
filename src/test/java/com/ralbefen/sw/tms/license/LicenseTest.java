/*
 * Checks that License.checkLicense returns false for a key file that does not exist and for two
 * malformed key files written into a temporary folder.
 */
package com.ralbefen.sw.tms.license;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** License.checkLicense refuses what is not a valid key (no key is made here). */
public class LicenseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String keyFile(String text) throws Exception {
		File f = tmp.newFile();
		// For this ASCII text, ISO-8859-1 writes exactly one byte per character.
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
		return f.getPath();
	}

	@Test
	public void refusesMissingAndMalformedKeys() throws Exception {
		License license = new License();
		// Nothing creates license.key in the temporary root, so this path names a missing file.
		assertFalse(license.checkLicense(new File(tmp.getRoot(), "license.key").getPath(), "LTS1", "127.0.0.1"));
		assertFalse(license.checkLicense(keyFile("product.id=\"seed\"\nlicense.key=\"MzGiAAECAwQFBgcICQ==\"\n"), "LTS1", "127.0.0.1"));
		assertFalse(license.checkLicense(keyFile("license.key=MzGiAAECAwQFBgc=\n"), "LTS1", "127.0.0.1"));
	}
}
