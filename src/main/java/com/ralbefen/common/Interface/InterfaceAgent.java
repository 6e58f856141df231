package com.ralbefen.common.Interface;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * SqlMapClient 를 관리하는 DAO Agent
 *
 */
public class InterfaceAgent {
	/**
	 * Shared by all callers. Once built, later init calls return this instance and ignore their
	 * own reader or file.
	 */
	private static SqlMapClient sqlMapClient = null;

	/**
	 * 디폴트생성자
	 */
	private InterfaceAgent() {
	}
	
	/**
	 * @return SqlMapClient
	 * @throws IOException
	 */
	public static SqlMapClient getSqlMapClient() throws IOException{
		// The first call loads the classpath config InterfaceSqlMapConfig.xml.
		if(sqlMapClient == null){
			init();
		}
		return sqlMapClient;
	}
		
	/**
	 * 초기화 메소드
	 * @return SqlMapClient
	 * @throws IOException
	 */
	public static SqlMapClient init() throws IOException{
		Reader reader = Resources.getResourceAsReader("com/ralbefen/common/Interface/InterfaceSqlMapConfig.xml");
		try {
			return init(  reader );
		} finally {
			reader.close();
		}
	}
	
	/**
	 * 초기화 메소드
	 * @param reader 
	 * @return SqlMapClient
	 * @throws IOException
	 */
	public static synchronized SqlMapClient init(Reader reader) throws IOException{
		// When a client already exists, the given reader is neither read nor closed here.
		if (sqlMapClient != null) return sqlMapClient;
		sqlMapClient = SqlMapClientBuilder.buildSqlMapClient(  reader );
		return sqlMapClient;
	}

	/**
	 * 초기화 메소드
	 * @param conffile 
	 * @return SqlMapClient
	 * @throws IOException
	 */
	public static SqlMapClient init(File conffile) throws IOException {
		Reader reader = new FileReader(conffile);
		try {
			return init(reader);
		} finally {
			reader.close();
		}
	}

}
