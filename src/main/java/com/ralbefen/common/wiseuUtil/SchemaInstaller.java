package com.ralbefen.common.wiseuUtil;

import com.ibatis.common.resources.Resources;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * SchemaInstaller class<br/>
 * 각각의 DataBase에 대한 option들을 설정하고, sql file을 실행시킨다.
 * <p>
 * 
 */
public class SchemaInstaller
{
	/*
	 * DataBase connection
	 */
	public Connection conn = null;

	/*
	 * global.conf file에 설정된 DB Server 속성
	 */
	public String m_sDbServer = null;
	
	public String m_sJdbcDriver = null;
	public String m_sJdbcUrl = null;
	public String m_sJdbcUser = null;
	public String m_sJdbcPassword = null;
	
	
	/*
	 * Server Root
	 */
	public String m_sServerRoot = null;
	
	
	/**
	 * set Server Root<br>
	 * System Environment variables, <SERVER_ROOT> 설정<br/>
	 * <i>setServerRoot("/www/myserver");</i>
	 * 
	 * @param SERVER_ROOT : Server Root 디렉토리
	 */
	public void setServerRoot(String SERVER_ROOT)
	{
		this.m_sServerRoot = SERVER_ROOT;
	}
	
	/**
	 * global.conf 파일의 내용을 읽어 사용할 Database Connection의 속성을 설정 및 커넥션을 설정<br/>
	 * 
	 * @param globalConfFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public void init(String globalConfFile)
	throws FileNotFoundException, IOException, ClassNotFoundException, SQLException
	{
		Properties prop = new Properties();
		
		FileInputStream confIn = new FileInputStream(globalConfFile);
		try { prop.load(confIn); }
		finally { confIn.close(); }
		
		this.m_sDbServer 		= prop.getProperty("db.server");
		
		this.m_sJdbcDriver 		= prop.getProperty("jdbc.driver");
		this.m_sJdbcUrl 		= prop.getProperty("jdbc.url");
		this.m_sJdbcUser 		= prop.getProperty("jdbc.user");
		this.m_sJdbcPassword 	= prop.getProperty("jdbc.password");
		
		Class.forName(this.m_sJdbcDriver);
		
		this.conn = DriverManager.getConnection(
			this.m_sJdbcUrl, this.m_sJdbcUser, this.m_sJdbcPassword);
		this.conn.setAutoCommit(false);

		return;
	}
	
	
	/**
	 * 설정된 DB Server에 따라, SchemaInstaller.properties를 Loading하고,<br> 
	 * DB에 따라 설정되어진 SQL 파일에 대한 SQL문의 내용을 StringBuffer에 저장한다.<p>
	 * 
	 * @return SchemaInstaller.properties에 설정된 SQL 파일들의 SQL문 내용
	 * 
	 * @throws Exception
	 */
	public String sqlFileLoading()
	throws Exception
	{
		Properties sqlFileList = new Properties();
		InputStream listIn = Resources.getResourceAsStream("com/ralbefen/common/wiseuUtil/SchemaInstaller.properties");
		try { sqlFileList.load(listIn); }
		finally { listIn.close(); }
		
		int sqlFileListCount = 0;
		try
		{
			sqlFileListCount = Integer.parseInt(sqlFileList.getProperty(this.m_sDbServer+".sqlFileCount"));
		}
		catch (Exception e)
		{
			System.out.println("[ERR] "+this.m_sDbServer+".sqlFileCount Loading Failed!!");
			throw e;
		}

		
		StringBuffer sb = new StringBuffer();
		for ( int i=0; i < sqlFileListCount; i++ )
		{
			String sqlFile = 
				this.m_sServerRoot+sqlFileList.getProperty(this.m_sDbServer+".sqlFile."+(i+1));
			
			System.out.println("[LOG] "+this.m_sDbServer+".sqlFile."+(i+1)+" file loading!");
			FileInputStream fis = new FileInputStream(sqlFile);
			BufferedReader	br = new BufferedReader( new InputStreamReader(fis) );
			
			try {
			String temp = null;
			while ( (temp = br.readLine()) != null )
			{
				if ( temp.trim().startsWith("--") )
				{
					continue;
				}
				sb.append(temp).append("\r\n");
			}
			
			} finally {
			br.close();
			fis.close();
			}
		}
		
		return sb.toString();
	}

	
	/**
	 * SQL문 읽기 성공시 실행.<br>
	 * DB에 맞게 member변수 설정시 실행.
	 * 
	 * @throws Exception SQL문 실행시 에러 (rollback 후 전달)
	 */	
	public void execute(String sql)
	throws Exception
	{
		Statement	st = null;
		
		try
		{
			st = conn.createStatement();
			String _sql[] = sql.split(";");
			
			for ( String tmp : _sql )
			{
				if ( tmp.trim().length() == 0 )
				{
					continue;
				}
				System.out.println(tmp);
				st.execute( tmp );
			}
			
			st.close();
			return;
		}
		catch (Exception e)
		{
			try { if (st != null) st.close(); }
			catch (SQLException e2) {}

			try { conn.rollback(); }
			catch (SQLException e2) {}
			throw e;
		}
	}
	
	/**
	 * COMMIT 실행. Connection 객체 종료
	 *
	 */
	public void close()
	{
		try {
			conn.setAutoCommit(true);
		} catch (SQLException e) {
		}
		
		try { conn.commit(); }
		catch (SQLException e2) {}

		try { conn.close(); }
		catch (SQLException e2) {}
	}
	
	
	/**
	 * Static main()
	 * 
	 * @param argv
	 */
	public static void main(String[] argv)
	{
		if( argv.length == 0 )
		{
			System.out.println("Usage: java <Classpath> SchemaInstaller <{server.root}/conf/tms/global.conf>");
			System.exit(-1);
		}
		
		if(System.getenv("SERVER_ROOT") == null || System.getenv("SERVER_ROOT").trim().length() == 0){
			System.out.println("[ERR] System environment variables, not have <SERVER_ROOT>");
			System.exit(-1);
		}
		
		SchemaInstaller installer = new SchemaInstaller();
		installer.setServerRoot(System.getenv("SERVER_ROOT"));
		
		try { installer.init(argv[0]); }
		catch (Exception e)
		{
			System.err.println(" * Database Connection init failed");
			System.err.println(" * db.server     : " + installer.m_sDbServer);
			System.err.println(" * jdbc.driver   : " + installer.m_sJdbcDriver);
			System.err.println(" * jdbc.url      : " + installer.m_sJdbcUrl);
			System.err.println(" * jdbc.user     : " + installer.m_sJdbcUser);
			System.err.println(" * jdbc.password : " + (installer.m_sJdbcPassword == null ? null : "********"));
			e.printStackTrace();
			System.exit(-1);
		}
		
		try {
			String tmp = installer.sqlFileLoading();
			installer.execute(tmp);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		} finally {
			installer.close();
		}
	}
	
}
