/*
 * Runs BaseService against an H2 in-memory database in Oracle mode. The table is made on a plain
 * JDBC connection. A config file in a temporary folder points sw.lib.data.BaseDao.init at the same
 * URL. The SqlMapClient that init builds then backs the common.db.BaseDao under the service. The
 * statement ids used, such as insertRow and updateB, are looked up in the sqlmap-cipher.xml map
 * passed to init.
 */
package com.ralbefen.common.db;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.util.LinkedMultiValueMap;

/**
 * BaseService over common.db.BaseDao on the client that sw.lib.data.BaseDao.init builds (H2 in memory).
 */
public class BaseServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void updateListDeleteArrayAndReads() throws Exception {
		String url = "jdbc:h2:mem:baseservice;MODE=Oracle";
		// The owner connection stays open for the whole test. An H2 in-memory database lasts only
		// while a connection to it is open, so closing it early would lose BS_ROW.
		try (Connection owner = DriverManager.getConnection(url, "sa", "")) {
			owner.createStatement().execute("CREATE TABLE BS_ROW (A NUMBER, B VARCHAR(10))");
			File conf = tmp.newFile("global.conf");
			FileUtils.writeStringToFile(conf, "jdbc.driver=org.h2.Driver\njdbc.url=" + url
					+ "\njdbc.user=sa\njdbc.password=\n", "UTF-8");
			com.ralbefen.sw.lib.data.BaseDao.init("sqlmap-cipher.xml", conf.getPath());
			BaseService service = new BaseService();
			service.setBaseDao(new BaseDao(com.ralbefen.sw.lib.data.BaseDao.getSqlMapClientInstance()));

			for (int a = 1; a <= 4; a++) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("a", a);
				row.put("b", "o");
				assertEquals(1, service.insert("insertRow", row));
			}
			LinkedMultiValueMap<String, Object> columns = new LinkedMultiValueMap<String, Object>();
			columns.put("a", Arrays.<Object>asList(1, 2, 3));
			columns.add("b", "x");
			// "a" holds three values and "b" one. The return of 3 is the rows changed across rows
			// 1 to 3, while row 4 keeps "o".
			assertEquals(3, service.updateList("updateB", columns));

			Map<String, Object> param = new HashMap<String, Object>();
			param.put("b", "x");
			assertEquals(3, service.selectOne("countB", param));
			param.put("a", 1);
			// delete runs each statement id in turn with the same param and returns the row count
			// of each. deleteByA removes the row with a=1, then deleteByB removes the two left
			// with b "x", which leaves only row 4.
			assertArrayEquals(new int[] {1, 2}, service.delete(new String[] {"deleteByA", "deleteByB"}, param));
			// A null array of ids gives an empty result rather than an exception.
			assertEquals(0, service.delete((String[]) null, param).length);
			assertEquals(Arrays.asList(4), service.selectList("listA"));
		}
	}
}
