/*
 * Answers preview requests for a servlet builder by reading a segment's stored SQL fragments from
 * NVSEGMENT and streaming the matching rows to the PrintWriter as XML record elements. xmlDisplay
 * picks a handler from the "_part" request value and hands any other part to DBtoXMLforDisplay. It
 * also loads the prop field, which the handlers and returnDisplay read later, so they rely on
 * xmlDisplay having run first on the same instance. Each handler borrows a pooled connection for
 * the "_app" key, runs a lookup query, and appends the stored body to a fixed or rewritten select.
 * It frees the connection on the normal path or, after a failure, in finally. getSendInfo and
 * getTitle return Hashtables of sender details and column titles instead of writing output.
 */
package com.ralbefen.common.preview;

import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.sql.iResultSet;
import com.ralbefen.common.xutil.pool.PooledConnection;
import com.ralbefen.common.xutil.pool.PooledDBManager;
import com.ralbefen.common.xutil.property.Property;
import com.ralbefen.common.xutil.property.PropertyManager;
import com.ralbefen.common.xutil.servlet.BuilderAdapter;
import com.ralbefen.common.xutil.servlet.ServletBeanStatus;
import com.ralbefen.common.xutil.xml.DBtoXMLforDisplay;

import java.io.PrintWriter;
import java.sql.ResultSetMetaData;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * The fields belong to the instance, so the prop loaded by one xmlDisplay call is what later
 * handler and returnDisplay calls on the same instance see.
 */
public class PreviewList extends BuilderAdapter
{
	/**
	 * Shared by all instances; the handlers write info messages only when the ConsolePrint
	 * property is "on", while errors are always logged.
	 */
	static Logger logger = Logger.getLogger(PreviewList.class);
    /**
     * Configuration for the current "_app" key, replaced on each xmlDisplay call; read for the
     * XMLEncoding line and the ConsolePrint switch.
     */
    private Property prop = null;
    private String sql = null;
    private String log_id;
    private String log_name;
    private String sitenm;

    public PreviewList() { }


	@Override
	public void xmlDisplay(PrintWriter out, Hashtable hash)throws Exception
    {
        // Loaded before dispatch so every branch, and a later returnDisplay, sees this
        // application's properties.
        prop = PropertyManager.instance().getProperty((String)hash.get("_app"));
        
        // The match ignores case, so "Preview.List" also selects this branch; a missing "_part"
        // leaves a null here and the call throws NullPointerException out of xmlDisplay.
        if(((String)hash.get("_part")).equalsIgnoreCase("preview.list" )) 
        {
    		previewDisplay(out, hash); 
    		return;
    	}
        else if(((String)hash.get("_part")).equalsIgnoreCase("Allpreview.list" )) 
    	{
    		AllpreviewDisplay(out, hash);
    		return;
    	}
        else if(((String)hash.get("_part")).equalsIgnoreCase("Allpreview.sendmail.info" )) 
    	{
    		AllpreviewSendmail(out, hash);
    		return;
    	}
        else if(((String)hash.get("_part")).equalsIgnoreCase("ecarepreview.list" )) 
    	{
    		eCarepreviewDisplay(out, hash);
    		return;
    	}
        else
    	{
	    	//처리해야할 조건이 없는 경우 파라미터로 넘어온 조회 sql을 실행하여 결과를 리턴한다.
	        DBtoXMLforDisplay dis = new DBtoXMLforDisplay((String)hash.get("_app"));
	        dis.parse(out, hash);
	        return;
    	}
    }
 	
	@Override
	public void returnDisplay(PrintWriter out, String partName, ServletBeanStatus status)
    {
 		// Writes the configured encoding line, then a records envelope holding only the status
 		// code and message; if no xmlDisplay call set prop on this instance, prop is null and this
 		// throws.
 		out.println(prop.getString("XMLEncoding", Property.CONFIG_MSG));
		out.println("<records>");
		out.println("<result_cd>" + status.getStatus() + "</result_cd>");
		out.println("<result_msg>" + status.getMessage() + "</result_msg>");
		out.println("</records>");  
		return;
    }
	
	/********************  preview.list  ********************/
    @SuppressWarnings({"resource", "unused", "sql_database_name"})
	public void previewDisplay(PrintWriter out, Hashtable hash)throws Exception
    {
        // Each handler sets status to SUCCESS or ERROR and catches and logs every exception
        // instead of rethrowing, so records already printed to out stay in the response.
        ServletBeanStatus status = new ServletBeanStatus();
        PooledConnection pCon = null;
        iConnection con = null;
        iPreparedStatement pstmt = null;
		iResultSet rs = null;

        String cPrint = "";
        
        try {
            pCon = PooledDBManager.instance().getPooledConnection((String)hash.get("_app"));
            con = pCon.getIConnection();

            String iSID = (String)hash.get("SID");
            String category_cd  = (String)hash.get("category_cd");
            cPrint = prop.getString("ConsolePrint", Property.CONFIG_MSG);
            if(cPrint.equalsIgnoreCase("on")) logger.info("SID: " + iSID);

            String sqlBody = null;
            String result_nm = null;
            String sbSql = null;
            StringBuffer allSql = new StringBuffer();

            // Looks up the segment body for the ecare number in SID; a missing or non-numeric SID
            // makes Integer.parseInt throw NumberFormatException, which lands in the catch below.
            sbSql = "SELECT B.SQLBODY FROM NVECAREMSG A, NVSEGMENT B where A.SEGMENT_NO = B.SEGMENT_NO and A.ECARE_NO = ?";
			pstmt = con.prepareStatement(sbSql.toString());
            pstmt.setInt(1, Integer.parseInt(iSID));
            if(cPrint.equalsIgnoreCase("on")) logger.info("pstmt : " + pstmt);
			rs = pstmt.executeQuery();

            // Only the first matching row is read; with no match sqlBody stays null and the
            // toString call in either category branch throws NullPointerException.
            if(rs.next()) {
            	sqlBody = rs.getString("SQLBODY");
            }

			rs.close();
            pstmt.close();
			
            if(cPrint.equalsIgnoreCase("on")) logger.info("sqlBody : " + sqlBody);
            
            // category_cd chooses which fixed table and columns front the stored body; for any
            // other code no second query runs and no records are written, and a null category_cd
            // throws.
            if(category_cd.equals("010104")) {
            	// The body follows after a single space, so it must begin with a clause that can
            	// follow the table name, such as a WHERE clause; ROWNUM numbers the rows in fetch
            	// order.
            	allSql.append("SELECT ACCNO, PERS_HAN_NAME, ROWNUM AS RNUM, PREMIUM_YN FROM EMS_SAMPCHECK_MAIN").append(" ").append(sqlBody.toString());

                pstmt = con.prepareStatement(allSql.toString());
                if(cPrint.equalsIgnoreCase("on")) logger.info("pstmt : " + pstmt.toString());
                rs = pstmt.executeQuery();

                while(rs.next()) {
    				out.print("<record>");
    				// Each value is concatenated into CDATA, so a null column prints as the text
    				// "null".
    				out.print("<num><![CDATA["+rs.getInt("RNUM")+"]]></num>");
    				out.print("<accno><![CDATA["+rs.getString("ACCNO")+"]]></accno>");
    				out.print("<premium_yn><![CDATA["+rs.getString("PREMIUM_YN")+"]]></premium_yn>");
    				out.print("<pers_han_name><![CDATA["+rs.getString("PERS_HAN_NAME")+"]]></pers_han_name>");
    				out.print("</record>");
                }
            } else if(category_cd.equals("010101")) {
            	// SUBSTR(...,2) drops the first character of each stored image value.
            	allSql.append("SELECT ACCNO, SUBSTR(SHOP_IMG1,2) AS SHOP_IMG1, SUBSTR(SHOP_IMG2,2) AS SHOP_IMG2, SUBSTR(SHOP_IMG3,2) AS SHOP_IMG3, PREMIUM_YN, PERS_HAN_NAME, ROWNUM AS RNUM FROM EMS_SAMPCARD_SCMAIN").append(" ").append(sqlBody.toString());
                pstmt = con.prepareStatement(allSql.toString());
                if(cPrint.equalsIgnoreCase("on")) logger.info("pstmt : " + pstmt.toString());
                rs = pstmt.executeQuery();

                while(rs.next()) {
    				out.print("<record>");
    				out.print("<num><![CDATA["+rs.getInt("RNUM")+"]]></num>");
    				out.print("<accno><![CDATA["+rs.getString("ACCNO")+"]]></accno>");
    				out.print("<shop_img1><![CDATA["+rs.getString("SHOP_IMG1")+"]]></shop_img1>");
    				out.print("<shop_img2><![CDATA["+rs.getString("SHOP_IMG2")+"]]></shop_img2>");
    				out.print("<shop_img3><![CDATA["+rs.getString("SHOP_IMG3")+"]]></shop_img3>");
    				out.print("<premium_yn><![CDATA["+rs.getString("PREMIUM_YN")+"]]></premium_yn>");
    				out.print("<pers_han_name><![CDATA["+rs.getString("PERS_HAN_NAME")+"]]></pers_han_name>");
    				out.print("</record>");
                }
            }
			// Closing and nulling here, and freeing con before nulling it, keeps the finally block
			// from closing or freeing them a second time.
			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;

            pCon.freeIConnection(con);
            con = null;

            status.setStatus(ServletBeanStatus.SUCCESS);
        } catch (Exception e) {
            status.setStatus(ServletBeanStatus.ERROR);
            logger.error("", e);
        } finally {
			if(rs != null) {
				try {
					rs.close();
					rs=null;
				} catch (Exception e) { }
			}

			if(pstmt != null) {
				try {
					pstmt.close();
					pstmt=null;
				} catch (Exception e) { }
			}

			if(con != null) {
				try {
					pCon.freeIConnection(con);
					con=null;
				} catch (Exception e) { }
			}
        }
    }
    
	/********************  Allpreview.list  ********************/
    @SuppressWarnings({"resource", "unused", "sql_database_name"})
	public void AllpreviewDisplay(PrintWriter out, Hashtable hash)throws Exception
    {
        ServletBeanStatus status = new ServletBeanStatus();
        PooledConnection pCon = null;
        iConnection con = null;
        iPreparedStatement pstmt = null;
		iResultSet rs = null;
		ResultSetMetaData rsmd = null;
		String cPrint = "";
		
        try {
            pCon = PooledDBManager.instance().getPooledConnection((String)hash.get("_app"));
            con = pCon.getIConnection();

            String iSID = (String)hash.get("SID");
            String category_cd  = (String)hash.get("category_cd");
            String sType  = (String)hash.get("sType");
            String searchkey  = (String)hash.get("searchkey");
            String searchvalue  = (String)hash.get("searchvalue");
            cPrint = prop.getString("ConsolePrint", Property.CONFIG_MSG);
            if(cPrint.equalsIgnoreCase("on")) logger.info("SID: " + iSID);

            String sqlHead = null;
            String sqlBody = null;
            int sqlSegment = 0;
            String result_nm = null;
            String sbSql = null;
            StringBuffer allSql = new StringBuffer();

            // sType "campaign" reaches the segment through NVCAMPAIGN by campaign number, and any
            // other value through NVECAREMSG by ecare number; a null sType throws
            // NullPointerException.
            if(sType.equals("campaign"))
				sbSql = "SELECT B.SQLHEAD, B.SQLBODY, B.SEGMENT_NO FROM NVCAMPAIGN A, NVSEGMENT B where A.SEGMENT_NO = B.SEGMENT_NO and A.CAMPAIGN_NO = ?";
            else
				sbSql = "SELECT B.SQLHEAD, B.SQLBODY, B.SEGMENT_NO FROM NVECAREMSG A, NVSEGMENT B where A.SEGMENT_NO = B.SEGMENT_NO and A.ECARE_NO = ?";
            
			pstmt = con.prepareStatement(sbSql.toString());
			pstmt.setInt(1, Integer.parseInt(iSID));
			
            if(cPrint.equalsIgnoreCase("on")) logger.info("pstmt : " + pstmt);
            
			rs = pstmt.executeQuery();
			if(rs.next()) {
				sqlHead = rs.getString("SQLHEAD");
				sqlBody = rs.getString("SQLBODY");
				sqlSegment = rs.getInt("SEGMENT_NO");
			}

			rs.close();
            pstmt.close();
			
            if(cPrint.equalsIgnoreCase("on")) logger.info("sqlHead : " + sqlHead);
            if(cPrint.equalsIgnoreCase("on")) logger.info("sqlBody : " + sqlBody);
            
            // A null body, an empty one, or the literal text "null" becomes a bare 20-row cap;
            // otherwise the cap is ANDed onto the stored clause, so "WHERE AGE > 30" becomes
            // "WHERE AGE > 30 AND ROWNUM <= 20".
            sqlBody = sqlBody == null ? "" : sqlBody;
			
            if(sqlBody.equals("") || sqlBody.equals("null"))
                sqlBody = "WHERE ROWNUM <= 20";
            else {
            	sqlBody += " AND ROWNUM <= 20";
            }
			
            // To filter, the head query runs once only to read its metadata; searchkey is a
            // 1-based column position whose name is spliced into the SQL, while the search text is
            // bound later. Example: searchkey "2" on "SELECT ID, NAME FROM T" adds " AND NAME like
            // ?".
            if(searchvalue != null) {
				pstmt = con.prepareStatement(sqlHead.toString());
				rs = pstmt.executeQuery();
				rsmd = rs.getMetaData();
				sqlBody += " AND "+rsmd.getColumnName(Integer.parseInt(searchkey))+" like ?";
				rs.close();
				pstmt.close();
            }
			
            String addsql = "SELECT /*+ index (EMS_CPMS_CAMPTARGET PK_EMS_CPMS_CAMPTARGET) */ ";
            sqlHead = sqlHead.replaceFirst("(?i)^\\s*SELECT\\s", "");
            sqlHead = addsql + sqlHead;
            sqlHead = sqlHead.replaceFirst("(?i)\\sFROM\\s", ", ROWNUM RNUM FROM ");

            allSql.append(sqlHead.toString()).append(" ").append(sqlBody.toString());

			pstmt = con.prepareStatement(allSql.toString());
			// The only parameter, set only when a search value was given; the % wrapping makes it
			// a substring match.
			if(searchvalue != null) pstmt.setString(1, "%"+searchvalue+"%");
            if(cPrint.equalsIgnoreCase("on")) logger.info("pstmt : " + pstmt.toString());
			rs = pstmt.executeQuery();
			rsmd = rs.getMetaData();

   			String fData=null;
			// Per row, RNUM goes into num, then columns 1 to count minus one become getString1,
			// getString2 and so on. The loop stops before the last column, which is the RNUM added
			// above, so it is not printed twice. Example: three head columns plus RNUM give a
			// count of 4 and elements getString1 to getString3.
			do {
				if(!rs.next()) {
					break;
				}
				out.print("<record>");
				out.print("<num><![CDATA["+rs.getInt("RNUM")+"]]></num>");
				int i = 1;
				do {
					if(i >= rsmd.getColumnCount()) {
						break;
					}
					
					fData = rs.getString(i);
						
						out.print("<getString"+i+"><![CDATA["+fData
								+"]]></getString"+i+">");
					i++;
                } while(true);
				
                out.print("</record>");
            } while(true);
			
			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;

            pCon.freeIConnection(con);
            con = null;

            status.setStatus(ServletBeanStatus.SUCCESS);
        } catch (Exception e) {
            status.setStatus(ServletBeanStatus.ERROR);
            logger.error("", e);
        } finally {
			if(rs != null) {
				try {
					rs.close();
					rs=null;
				} catch (Exception e) { }
			}

			if(pstmt != null) {
				try {
					pstmt.close();
					pstmt=null;
				} catch (Exception e) { }
			}

			if(con != null) {
				try {
					pCon.freeIConnection(con);
					con=null;
				} catch (Exception e) { }
			}
        }
    }
    
	/********************  ecarepreview.list  ********************/
    @SuppressWarnings({"resource", "unused", "sql_database_name"})
	public void eCarepreviewDisplay(PrintWriter out, Hashtable hash)throws Exception
    {
        ServletBeanStatus status = new ServletBeanStatus();
        PooledConnection pCon = null;
        iConnection con = null;
        iPreparedStatement pstmt = null;
		iResultSet rs = null;
		ResultSetMetaData rsmd = null;

        try {
            pCon = PooledDBManager.instance().getPooledConnection((String)hash.get("_app"));
            con = pCon.getIConnection();

            String iSID = (String)hash.get("SID");
            String sqlHead = null;
            String sqlBody = null;
            String sbSql = null;
            
            StringBuffer allSql = new StringBuffer();
            
            // If no row matches, sqlHead stays null and replaceFirst throws NullPointerException,
            // which the catch below logs.
            sbSql = "SELECT SQLHEAD, SQLBODY FROM NVECAREMSG A, NVSEGMENT B WHERE A.ECARE_NO= ? AND A.SEGMENT_NO=B.SEGMENT_NO";
            pstmt = con.prepareStatement(sbSql.toString());
            pstmt.setInt(1, Integer.parseInt(iSID));
            rs = pstmt.executeQuery();

            if(rs.next()) {
            	sqlHead = rs.getString("SQLHEAD");
            	sqlBody = rs.getString("SQLBODY");
            }

            rs.close();
            pstmt.close();
            
            // Unlike AllpreviewDisplay, no hint, row cap or search filter is added; the stored
            // body runs as stored after RNUM is inserted before the first FROM.
            sqlHead = sqlHead.replaceFirst("(?i)\\sFROM\\s", ", ROWNUM RNUM FROM ");
            allSql.append(sqlHead.toString()).append(" ").append(sqlBody.toString());
            
            pstmt = con.prepareStatement(allSql.toString());
            rs = pstmt.executeQuery();
            rsmd = rs.getMetaData();
   			
            String fData=null;
			
            // Same record layout as AllpreviewDisplay: RNUM is written as num and the loop omits
            // the final RNUM column.
            do {
				if(!rs.next()) {
					break;
				}
				out.print("<record>");
				out.print("<num><![CDATA["+rs.getInt("RNUM")+"]]></num>");
				
				int i = 1;
				do {
					if(i >= rsmd.getColumnCount()) {
						break;
					}
					
					fData = rs.getString(i);
						
					out.print("<getString"+i+"><![CDATA["+fData+"]]></getString"+i+">");
					i++;
                } while(true);
				
				out.print("</record>");
            } while(true);

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            pCon.freeIConnection(con);
            con = null;

            status.setStatus(ServletBeanStatus.SUCCESS);
        } catch (Exception e) {
            status.setStatus(ServletBeanStatus.ERROR);
            logger.error("", e);
        } finally {
            if(rs != null) {
            	try {
            		rs.close();
            		rs=null;
            	} catch (Exception e) { }
            }

            if(pstmt != null) {
            	try {
            		pstmt.close();
            		pstmt=null;
            	} catch (Exception e) { }
            }

            if(con != null) {
            	try {
            		pCon.freeIConnection(con);
            		con=null;
            	} catch (Exception e) { }
            }
        }
    }
	
	/********************  Allpreview.sendmail.info  ********************/
    @SuppressWarnings({"resource", "unused", "sql_database_name"})
	public void AllpreviewSendmail(PrintWriter out, Hashtable hash)throws Exception
    {
        ServletBeanStatus status = new ServletBeanStatus();
        PooledConnection pCon = null;
        iConnection con = null;
        iPreparedStatement pstmt = null;
		iResultSet rs = null;

		String cPrint = "";

        try {
            pCon = PooledDBManager.instance().getPooledConnection((String)hash.get("_app"));
            con = pCon.getIConnection();

            String iSID = (String)hash.get("SID");
            String cl  = (String)hash.get("cl");
            
            cPrint = prop.getString("ConsolePrint", Property.CONFIG_MSG);
            if(cPrint.equalsIgnoreCase("on")) logger.info("SID: " + iSID);

            String sbSql = null;
            // Always reads the campaign table by SID; at most one record with sender name and
            // email is written, and no match writes nothing.
            sbSql = "SELECT SENDER_NM, SENDER_EMAIL FROM NVCAMPAIGN WHERE CAMPAIGN_NO = ?";
			pstmt = con.prepareStatement(sbSql.toString());
            pstmt.setInt(1, Integer.parseInt(iSID));
            if(cPrint.equalsIgnoreCase("on")) logger.info("pstmt : " + pstmt);
			rs = pstmt.executeQuery();

            if(rs.next()) {
            	out.print("<record>");
            	out.print("<SENDER_NM><![CDATA["+rs.getString("SENDER_NM")+"]]></SENDER_NM>");
            	out.print("<SENDER_EMAIL><![CDATA["+rs.getString("SENDER_EMAIL")+"]]></SENDER_EMAIL>");
            	out.print("</record>");
            }
			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;

            pCon.freeIConnection(con);
            con = null;

            status.setStatus(ServletBeanStatus.SUCCESS);
        } catch (Exception e) {
            status.setStatus(ServletBeanStatus.ERROR);
            logger.error("", e);
        } finally {
			if(rs != null) {
				try {
					rs.close();
					rs=null;
				} catch (Exception e) { }
			}

			if(pstmt != null) {
				try {
					pstmt.close();
					pstmt=null;
				} catch (Exception e) { }
			}

			if(con != null) {
				try {
					pCon.freeIConnection(con);
					con=null;
				} catch (Exception e) { }
			}
        }
    }

    @SuppressWarnings({"resource", "unused", "sql_database_name"})
	public Hashtable getSendInfo(int SID, String cl) {
    	Hashtable infotable = new Hashtable();
        PooledConnection pCon = null;
        iConnection con = null;
        iPreparedStatement pstmt = null;
		iResultSet rs = null;

        try {
            // Takes the pool's no-argument connection rather than one chosen by an "_app" key.
            pCon = PooledDBManager.instance().getPooledConnection();
            con = pCon.getIConnection();

            String sbSql = null;
            // cl "EM" reads the campaign table and any other value reads the ecare table; a null
            // cl throws inside the try, and the catch leaves the table empty.
            if(cl.equals("EM"))
				sbSql = "SELECT SENDER_NM, SENDER_EMAIL, RETMAIL_RECEIVER FROM NVCAMPAIGN WHERE CAMPAIGN_NO = ?";
            else
				sbSql = "SELECT SENDER_NM, SENDER_EMAIL, RETMAIL_RECEIVER FROM NVECAREMSG WHERE ECARE_NO = ?";
			
			pstmt = con.prepareStatement(sbSql.toString());
            pstmt.setInt(1, SID);
            rs = pstmt.executeQuery();

            // Hashtable.put throws on a null value, so a null column ends the fill early; after
            // the catch, only the keys put before it are returned.
            if(rs.next()) {
        		infotable.put("SENDER_NM", rs.getString(1));
            	infotable.put("SENDER_EMAIL", rs.getString(2));
            	infotable.put("RETMAIL_RECEIVER", rs.getString(3));
            }
            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            pCon.freeIConnection(con);
            con = null;
        } catch (Exception e) {
            logger.error("", e);
        } finally {
			if(rs != null) {
				try {
					rs.close();
					rs=null;
				} catch (Exception e) { }
			}

			if(pstmt != null) {
				try {
					pstmt.close();
					pstmt=null;
				} catch (Exception e) { }
			}

			if(con != null) {
				try {
					pCon.freeIConnection(con);
					con=null;
				} catch (Exception e) { }
			}
        }
        return infotable;
    }
    
	@SuppressWarnings({"resource", "unused", "sql_database_name"})
	public Hashtable getTitle(int segment) {
    	Hashtable table = new Hashtable();
        PooledConnection pCon = null;
        iConnection con = null;
        iPreparedStatement pstmt = null;
		iResultSet rs = null;
		
        try {
            pCon = PooledDBManager.instance().getPooledConnection();
            con = pCon.getIConnection();
            
            int idx = 0;
            // Field descriptions for the segment, in FIELD_SEQ order.
            String Sql = "SELECT FIELD_DESC FROM NVSEMANTIC WHERE SEGMENT_NO = ? ORDER BY FIELD_SEQ ASC";
            pstmt = con.prepareStatement(Sql.toString());
            pstmt.setInt(1, segment);
            rs = pstmt.executeQuery();
            
            String pTitle = "";
            String pre_title = "";
            
            // Builds both title strings and a count: descriptions "Name" and "Age" give pTitle
            // "^Name   |^Age   |", pre_title "Name, Age, " and pre_cnt "2"; no rows give empty
            // strings and "0".
            do {
				if(!rs.next()) {
					break;
				}
				
				idx++;
				pTitle += "^"+rs.getString(1)+"   |";
				pre_title += rs.getString(1)+", ";
            } while(true);
            
            // If the query fails before these puts, the catch lets the method return an empty
            // table.
            table.put("pTitle", pTitle);
            table.put("pre_title", pre_title);
			String pre_cnt = String.valueOf(idx);
			table.put("pre_cnt", pre_cnt);

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            pCon.freeIConnection(con);
            con = null;
        } catch (Exception e) {
            logger.error("", e);
        } finally {
        	if(rs != null) {
        		try {
        			rs.close();
        			rs=null;
        		} catch (Exception e) { }
        	}

			if(pstmt != null) {
				try {
					pstmt.close();
					pstmt=null;
				} catch (Exception e) { }
			}

			if(con != null) {
				try {
					pCon.freeIConnection(con);
					con=null;
				} catch (Exception e) { }
			}
        }
        return table;
    }

    public static void main(String[]args)throws Exception {
    }

}
