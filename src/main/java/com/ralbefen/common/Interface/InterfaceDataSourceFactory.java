package com.ralbefen.common.Interface;

import com.ibatis.sqlmap.engine.datasource.SimpleDataSourceFactory;
import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.security.aria.Aria;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * InterfaceSqlMapConfig.xml 의 dataSource.
 * 접속 정보는 리소스가 아니라 공용 설정 파일 {wiseu.home}/conf/tms/global.conf 의
 * jdbc.driver, jdbc.url, jdbc.user, jdbc.password 에서 읽어 iBatis SIMPLE 데이터소스로 넘긴다
 * (cipher=on 이면 jdbc.password 를 복호화한다).
 */
public class InterfaceDataSourceFactory extends SimpleDataSourceFactory {

	public void initialize(Map map) {
		String confFile = System.getProperty("wiseu.home") + "/conf/tms/global.conf";
		Properties conf = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(confFile);
			conf.load(in);
		} catch (IOException e) {
			throw new RuntimeException("Error loading " + confFile + ". Cause: " + e, e);
		} finally {
			IOUtil.closeQuietly(in);
		}
		Map props = new HashMap(map);
		props.put("JDBC.Driver", conf.getProperty("jdbc.driver"));
		props.put("JDBC.ConnectionURL", conf.getProperty("jdbc.url"));
		props.put("JDBC.Username", conf.getProperty("jdbc.user"));
		String password = conf.getProperty("jdbc.password", "");
		// cipher=on: the password is stored encrypted, as for the TMS Conn and BaseDao
		if (conf.getProperty("cipher", "off").trim().equalsIgnoreCase("on")) {
			try {
				password = Aria.wiseuDecrypt(password);
			} catch (Exception e) {
				throw new RuntimeException("Error decrypting jdbc.password of " + confFile + ". Cause: " + e, e);
			}
		}
		props.put("JDBC.Password", password);
		super.initialize(props);
	}
}
