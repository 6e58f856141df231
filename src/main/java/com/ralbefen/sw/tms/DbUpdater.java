/*
 * Writes finished send results to the database from a background thread. Callers hand in jobs
 * through addJob. Each job is kept in a table keyed by service id and appended to a serialization
 * file, which the constructor reads back before starting the thread, so pending jobs survive a
 * restart. After each pass, run waits up to 20 seconds. In each pass, work sends each job to
 * either the campaign path or the ecare path by client, then empties the table. addJob and work
 * are both synchronized on the instance, so no job is added while a pass is running.
 */
package com.ralbefen.sw.tms;

import com.ralbefen.common.file.SerializationFile;
import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.sql.iConnection;
import com.ralbefen.common.sql.iPreparedStatement;
import com.ralbefen.common.util.Sprintf;

import java.io.EOFException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbUpdater extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(DbUpdater.class);

	/**
	 * Pending jobs keyed by service id. A later job with the same id replaces the earlier one, so
	 * only the latest result for a service is written.
	 */
	private Hashtable<String, DbUpdateInfo> m_hJobs = new Hashtable<>();
	/**
	 * Monitor used only to time the pause between passes in run.
	 */
	private Object m_lockWait = new Object();

	/**
	 * On-disk copy of the pending jobs: addJob appends to it and the constructor reads it back.
	 */
	private SerializationFile m_sUpdateFs = null;
	
	/**
	 * Field initializers run in textual order, so this must stay above the statements that splice
	 * it in. The text must fit between "result_desc=? " and " WHERE" and add no "?" placeholders,
	 * because indexes 14 and 15 are bound to the WHERE columns.
	 */
	private String sendResultFailCntUpdate = Config.getSendResultFailCntUpdate();
	private final String UpdateNVCAMPAIGN = "UPDATE nvcampaign SET campaign_sts=? WHERE campaign_no=?";
	private final String UpdateNVSENDRESULT  = "UPDATE nvsendresult SET "
		+"result_sts=?, end_dt=?, end_tm=?, send_cnt=?, success_cnt=?, unknown_user_cnt=?, "
		+"unknown_host_cnt=?, smtp_except_cnt=?, no_route_cnt=?, refused_cnt=?, etc_except_cnt=?, "
		+"invalid_address_cnt=?, result_desc=? " +sendResultFailCntUpdate
		+" WHERE campaign_no=? AND result_seq=?";
	private final String SelectNVECAREMSG = "SELECT channel_type FROM nvecaremsg WHERE ecare_no=?";
	private final String UpdateNVECARESENDRESULT  = "UPDATE nvecaresendresult SET "
		+"result_sts=?, end_dt=?, end_tm=?, send_cnt=?, success_cnt=?, unknown_user_cnt=?, "
		+"unknown_host_cnt=?, smtp_except_cnt=?, no_route_cnt=?, refused_cnt=?, etc_except_cnt=?, "
		+"invalid_address_cnt=?, result_desc=? " +sendResultFailCntUpdate
		+" WHERE ecare_no=? AND result_seq=?";
	private final String UpdateNVSENDRESULT_SSFN  = "UPDATE nvsendresult SET "
		+"result_sts=?, end_dt=?, end_tm=?, send_cnt=?, result_desc=? "
		+"where campaign_no=? and result_seq=?"; 
	private final String UpdateNVECARESENDRESULT_SSFN  = "UPDATE nvecaresendresult SET "
		+"result_sts=?, end_dt=?, end_tm=?, send_cnt=?, result_desc=? "
		+"where ecare_no=? and result_seq=?";
	private final String UpdateXVCAMPAIGN = "UPDATE xvcampaign SET campaign_sts=? WHERE campaign_no=?";
	private final String UpdateXVSENDRESULT  = "UPDATE xvsendresult SET "
		+"result_sts=?, end_dt=?, end_tm=?, send_cnt=?, success_cnt=?, unknown_user_cnt=?, "
		+"unknown_host_cnt=?, smtp_except_cnt=?, no_route_cnt=?, refused_cnt=?, etc_except_cnt=?, "
		+"invalid_address_cnt=?, result_desc=? WHERE campaign_no=? and result_seq=?";
    private final String updateNVECAREMSG = "UPDATE nvecaremsg SET ecare_sts=? WHERE ecare_no=?";

	public DbUpdater(String sFileName) throws IOException, ClassNotFoundException {
		/*
		 * fail-safe
		 */
		DbUpdateInfo dbUpdateInfo = null;
		m_sUpdateFs = new SerializationFile();
		// The jobs file name is the given name with ".fs" appended.
		m_sUpdateFs.init(sFileName + ".fs");
		logger.info("Initializing " + sFileName + ".fs");
		if (m_sUpdateFs.exists()) {
			// Reads records until a null, end of file or any read error. A corrupt record ends the
			// replay, but the records read before it are kept.
			while (true) {
				try {
					dbUpdateInfo = (DbUpdateInfo) m_sUpdateFs.readObject();
					if (dbUpdateInfo != null) {
						// Keyed by service id, so a later record in the file overrides an earlier
						// one for the same service.
						m_hJobs.put(dbUpdateInfo.getServiceId(), dbUpdateInfo);
					} else {
						break;
					}
				} catch (EOFException exs) {
					break;
				} catch (Exception e) {
					break;
				}
			}
		}

		// Started only after the replay, so the first pass already sees the recovered jobs.
		this.start();
	}
	
	/**
	 * A null job is ignored. Because this shares the instance lock with work, a call blocks while
	 * a pass is talking to the database.
	 */
	public synchronized void addJob(DbUpdateInfo dbUpdateInfo) {
		if (dbUpdateInfo != null) {
			if ( logger.isDebugEnabled()) {
				logger.debug("addJob:" + dbUpdateInfo.toString());
			}
			m_hJobs.put(dbUpdateInfo.getServiceId(), dbUpdateInfo);

			/*
			 * save to file
			 */
			try {
				// Written after the table update. If the write fails, the failure is only logged
				// and the job stays in memory, but it will not be replayed after a restart.
				m_sUpdateFs.writeObject(dbUpdateInfo);
			} catch (Exception e) {
				logger.error(dbUpdateInfo.toString(), e);
			}
		}
	}

	@Override
	public void run() {
		while (true) {
			work();
			try {
				synchronized (m_lockWait) {
					// Any exception here is swallowed, including an interrupt, and the loop goes
					// on to the next pass.
					m_lockWait.wait(20000);
				}
			} catch (Exception e) {}
		} // while(true)
	}

	private synchronized void work() {
		DbUpdateInfo dbUpdateInfo = null;
		Enumeration<DbUpdateInfo> eJobs;

		iConnection con = null;
		try {
			// An empty table returns before a connection is taken.
			if (m_hJobs.isEmpty())
				return;
			
			try {
				con=Conn.get();
			}
			catch(Exception e)
			{
				logger.error("error on db connection", e);
				// All jobs stay in the table and are retried on the next pass.
				return;
			}

			eJobs = m_hJobs.elements();
			int iUpdateCount=0;
			while (eJobs.hasMoreElements()) {
				dbUpdateInfo = eJobs.nextElement();
				try {
					String client = dbUpdateInfo.getClient();
					// Only the exact client "EM" takes the campaign path. Any other value, null
					// included, takes the ecare path.
					if("EM".equals(client))
						iUpdateCount = updateSENDRESULT(con, dbUpdateInfo);
					else{
						iUpdateCount = updateECARESENDRESULT(con, dbUpdateInfo);
						if(Config.isSuspendUse() && dbUpdateInfo.getServiceType().equalsIgnoreCase("S")){
							// The status from its second character decides the ecare message
							// status: for example "AS" gives "S" and "AV" gives "V", and anything
							// else gives "R". An empty status throws
							// StringIndexOutOfBoundsException, which is caught below.
							if(dbUpdateInfo.getResultSts().substring(1).equalsIgnoreCase("S"))
								updateNVECAREMSG(con, dbUpdateInfo, "S");
							else if(dbUpdateInfo.getResultSts().substring(1).equalsIgnoreCase("V"))
								updateNVECAREMSG(con, dbUpdateInfo, "V");
							else
								updateNVECAREMSG(con, dbUpdateInfo, "R");
						}
					}
				} catch (SQLException | NumberFormatException | IndexOutOfBoundsException e) {
					logger.error(null, e);
					// The job is only logged and is not retried, because the clear after the loop
					// removes it along with the others.
					continue;
				}

				// A count other than one is logged as a warning, but the job is still cleared
				// after the loop.
				if ( iUpdateCount != 1 ) {
					logger.error( "[WARNING] db update count="+iUpdateCount+" for job '" + dbUpdateInfo.toString() + "'" );
				} else {
					// Log.job stays null until Log.init() has run, so that call must come before
					// the first successful update.
					Log.job.info(dbUpdateInfo.toString());
				}
			}

			// Reached only if no job threw an exception not caught above. Otherwise the outer catch keeps
			// every job, including the failing one, for the next pass.
			m_hJobs.clear();
			m_sUpdateFs.init(); // fail-safe
		} catch (Exception e) {
			logger.error(null, e);
		} finally {
			Conn.free(con);
		}
	}

	/**
	 * Service id layout: the first 15 characters are the number and the rest is the result
	 * sequence, e.g. "000000000001234" + "7" gives 1234 and 7. A leading part above 2147483647 or
	 * a non-digit throws NumberFormatException, which work() logs and skips like an SQL error.
	 */
	public int updateSENDRESULT(iConnection con, DbUpdateInfo dbUpdateInfo) throws SQLException {
		iPreparedStatement ipstmt = null;
		String channel_type = null;
		int iUpdateCount = 0;

		String sServiceId = dbUpdateInfo.getServiceId();
		int iNo = Integer.parseInt(sServiceId.substring(0, 15));
		long lResultSeq = Long.parseLong(sServiceId.substring(15));

		try{
		    // Server mode "U" writes to the nv tables, and any other mode writes to the xv tables.
		    if(Config.getTmsServerMode().equals("U"))
		    {
			ipstmt = con.prepareStatement(UpdateNVCAMPAIGN);
			ipstmt.setString(1,dbUpdateInfo.getResultSts().substring(1));
			ipstmt.setInt(2, iNo);
			iUpdateCount = ipstmt.executeUpdate();
		    }
		    else
		    {
			ipstmt = con.prepareStatement(UpdateXVCAMPAIGN);
			ipstmt.setString(1,dbUpdateInfo.getResultSts().substring(1));
			ipstmt.setInt(2, iNo);
			iUpdateCount = ipstmt.executeUpdate();
		    }
		} catch (SQLException e) {
			logger.error( null, e);
		} finally {
			IOUtil.closeQuietly(ipstmt);
		}


		try {
			if (channel_type != null
					&& channel_type.equalsIgnoreCase("S")) {
					ipstmt = con.prepareStatement(UpdateNVSENDRESULT_SSFN);
					ipstmt.setString(1, dbUpdateInfo.getResultSts());
					ipstmt.setString(2, dbUpdateInfo.getEndDt());
					ipstmt.setString(3, dbUpdateInfo.getEndTm());
					ipstmt.setInt(4, dbUpdateInfo.getSendCnt());
					ipstmt.setString(5, dbUpdateInfo.getErrorMsg());
					ipstmt.setInt(6, iNo);
					ipstmt.setLong(7, lResultSeq);

					iUpdateCount = ipstmt.executeUpdate();
					logger.info(sServiceId + "(" + dbUpdateInfo.getResultSts()
									+ ") SMS NVSENDRESULT update count: " + iUpdateCount);
			} else {
				if(Config.getTmsServerMode().equals("U")) {
					ipstmt = con.prepareStatement(UpdateNVSENDRESULT);
					ipstmt.setString(1, dbUpdateInfo.getResultSts());
					ipstmt.setString(2, dbUpdateInfo.getEndDt());
					ipstmt.setString(3, dbUpdateInfo.getEndTm());
					ipstmt.setInt(4, dbUpdateInfo.getSendCnt());
					ipstmt.setInt(5, dbUpdateInfo.getSuccessCnt());
					ipstmt.setInt(6, dbUpdateInfo.getUnknownUserCnt());
					ipstmt.setInt(7, dbUpdateInfo.getUnknownHostCnt());
					ipstmt.setInt(8, dbUpdateInfo.getSmtpExceptCnt());
					ipstmt.setInt(9, dbUpdateInfo.getNoRouteCnt());
					ipstmt.setInt(10, dbUpdateInfo.getRefusedCnt());
					ipstmt.setInt(11, dbUpdateInfo.getEtcExceptCnt());
					ipstmt.setInt(12, dbUpdateInfo.getInvalidAddressCnt());
					// The nv statement binds the error message unchanged.
					ipstmt.setString(13, dbUpdateInfo.getErrorMsg());
					ipstmt.setInt(14, iNo);
					ipstmt.setLong(15, lResultSeq);

					iUpdateCount = ipstmt.executeUpdate();
					logger.info(sServiceId + "(" + dbUpdateInfo.getResultSts()
							+ ") NVSENDRESULT update count: " + iUpdateCount);
				}
				else {
					ipstmt = con.prepareStatement(UpdateXVSENDRESULT);
					ipstmt.setString(1, dbUpdateInfo.getResultSts());
					ipstmt.setString(2, dbUpdateInfo.getEndDt());
					ipstmt.setString(3, dbUpdateInfo.getEndTm());
					ipstmt.setInt(4, dbUpdateInfo.getSendCnt());
					ipstmt.setInt(5, dbUpdateInfo.getSuccessCnt());
					ipstmt.setInt(6, dbUpdateInfo.getUnknownUserCnt());
					ipstmt.setInt(7, dbUpdateInfo.getUnknownHostCnt());
					ipstmt.setInt(8, dbUpdateInfo.getSmtpExceptCnt());
					ipstmt.setInt(9, dbUpdateInfo.getNoRouteCnt());
					ipstmt.setInt(10, dbUpdateInfo.getRefusedCnt());
					ipstmt.setInt(11, dbUpdateInfo.getEtcExceptCnt());
					ipstmt.setInt(12, dbUpdateInfo.getInvalidAddressCnt());
					// The xv statement binds the message after Sprintf.format with width -250 and
					// trim.
					ipstmt.setString(13, Sprintf.format(dbUpdateInfo.getErrorMsg(), -250).trim());
					ipstmt.setInt(14, iNo);
					ipstmt.setLong(15, lResultSeq);
					iUpdateCount = ipstmt.executeUpdate();
					logger.info(sServiceId + "(" + dbUpdateInfo.getResultSts()
							+ ") XVSENDRESULT update count: " + iUpdateCount);
				}
			}
		} finally {
			IOUtil.closeQuietly(ipstmt);
		}
		return iUpdateCount;
	}

	/**
	 * Parses the service id like updateSENDRESULT, and a NumberFormatException or
	 * IndexOutOfBoundsException propagates to work. It updates only the ecare send-result row and
	 * returns that row count.
	 */
	public int updateECARESENDRESULT(iConnection con,
			DbUpdateInfo dbUpdateInfo) throws SQLException {
		iPreparedStatement ipstmt = null;
		int iUpdateCount = 0;
		String channel_type = null;

		String sServiceId = dbUpdateInfo.getServiceId();
		int iNo = Integer.parseInt(sServiceId.substring(0, 15));
		long lResultSeq = Long.parseLong(sServiceId.substring(15));

		try {
			
			if(channel_type !=null && channel_type.equalsIgnoreCase("S"))
			{
					ipstmt = con.prepareStatement(UpdateNVECARESENDRESULT_SSFN);
					ipstmt.setString(1, dbUpdateInfo.getResultSts());
					ipstmt.setString(2, dbUpdateInfo.getEndDt());
					ipstmt.setString(3, dbUpdateInfo.getEndTm());
					ipstmt.setInt(4, dbUpdateInfo.getSendCnt());
					ipstmt.setString(5, dbUpdateInfo.getErrorMsg());
					ipstmt.setInt(6, iNo);
					ipstmt.setLong(7, lResultSeq);
		
					iUpdateCount = ipstmt.executeUpdate();
				
			}
			else
			{
				ipstmt = con.prepareStatement(UpdateNVECARESENDRESULT);
				ipstmt.setString(1, dbUpdateInfo.getResultSts());
				ipstmt.setString(2, dbUpdateInfo.getEndDt());
				ipstmt.setString(3, dbUpdateInfo.getEndTm());
				ipstmt.setInt(4, dbUpdateInfo.getSendCnt());
				ipstmt.setInt(5, dbUpdateInfo.getSuccessCnt());
				ipstmt.setInt(6, dbUpdateInfo.getUnknownUserCnt());
				ipstmt.setInt(7, dbUpdateInfo.getUnknownHostCnt());
				ipstmt.setInt(8, dbUpdateInfo.getSmtpExceptCnt());
				ipstmt.setInt(9, dbUpdateInfo.getNoRouteCnt());
				ipstmt.setInt(10, dbUpdateInfo.getRefusedCnt());
				ipstmt.setInt(11, dbUpdateInfo.getEtcExceptCnt());
				ipstmt.setInt(12, dbUpdateInfo.getInvalidAddressCnt());
				// Unlike the nv campaign statement, the message goes through Sprintf.format with
				// width -250 and trim before binding.
				ipstmt.setString(13, Sprintf.format(dbUpdateInfo.getErrorMsg(), -250).trim());
				ipstmt.setInt(14, iNo);
				ipstmt.setLong(15, lResultSeq);
	
				iUpdateCount = ipstmt.executeUpdate();
	
				logger.info(sServiceId + "(" + dbUpdateInfo.getResultSts() + ") NVECARESENDRESULT update count: " + iUpdateCount);
			}
		} finally {
			IOUtil.closeQuietly(ipstmt);
		}

		return iUpdateCount;
	}

    /**
     * Catches every exception itself, including a bad service id, and returns 0, so work never
     * sees a failure here. work also ignores the returned count.
     */
    public int updateNVECAREMSG(iConnection con, DbUpdateInfo dbUpdateInfo, String status){
		iPreparedStatement ipstmt = null;
		int iUpdateCount = 0;
        
        try{
            int iNo = Integer.parseInt(dbUpdateInfo.getServiceId().substring(0, 15));
            ipstmt = con.prepareStatement(updateNVECAREMSG);
            ipstmt.setString(1, status);
            ipstmt.setInt(2, iNo);
            System.out.println(ipstmt.toString());
            iUpdateCount = ipstmt.executeUpdate();
            // Logs the job's result status, not the status argument that was actually written.
            logger.info(" * " + iNo + " update to ecare_sts: " + dbUpdateInfo.getResultSts() + ", update count: " + iUpdateCount);
        } catch(Exception ex) {
            logger.error(null, ex);
        } finally {
            IOUtil.closeQuietly(ipstmt);
        }
	    return iUpdateCount;
    }

}
