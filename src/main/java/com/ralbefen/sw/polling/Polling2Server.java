/*
 * Runs a failover heartbeat between two servers by exchanging "ACTIVE" or "STANDBY" text with a
 * peer, each side reporting its mode from the POLLING_IS_ACTIVE value held in PollingConstDef.
 * execute loads the configuration, opens the listening socket, starts this thread and waits until
 * run has saved the first status. Each pass of run accepts the peer's inbound connection, opens an
 * outbound one, sends this side's mode, then reads peer messages and answers each one. When the
 * link drops or too many unrecognised messages arrive, run closes both connections and picks a new
 * mode, either from a database status row or by becoming active. Mode changes go through a class
 * and method named in the configuration, called by reflection, and status rows are written through
 * BaseDao.
 */
package com.ralbefen.sw.polling;

import com.ralbefen.common.io.IOUtil;
import com.ralbefen.common.util.DateUtil;
import com.ralbefen.sw.lib.comm.sock.ClientSocket;
import com.ralbefen.sw.lib.comm.sock.ServerSocket;
import com.ralbefen.sw.lib.data.BaseDao;
import com.ralbefen.sw.lib.data.SingleModel;

import java.lang.reflect.Method;
import java.nio.channels.SocketChannel;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 모니터링 서버
 * 
 */
public class Polling2Server extends Thread {

	private static final Logger logger = LoggerFactory.getLogger("failover");

	private ServerSocket serverSocket;
	private ClientSocket clientSocket = new ClientSocket();
	private SocketChannel socketChannel;
	/**
	 * Set from POLLING_WAIT_TIME in execute and used as the accept, read and write timeout. run
	 * divides by it before its try block, so a zero value ends the thread at once and execute then
	 * returns ERROR.
	 */
	private int gPollingWaitTime = 0;
	private int gPollingComBufferSize = 0;

	/**
	 * Counts consecutive messages that are neither ACTIVE nor STANDBY. It is reset by each valid
	 * message and at the start of each session.
	 */
	private int nPollingMsgCnt = 0;
	private boolean bPollingMsgReceive = true;
	/**
	 * True once this side's status has been handled for the current session. It is cleared at the
	 * end of every session, so the next one handles it again.
	 */
	private boolean bPollingStatus = false;
	/**
	 * Volatile because execute polls it from the caller's thread while run sets it on the polling
	 * thread.
	 */
	private volatile boolean bPollingStarted = false;
	/**
	 * Cleared when a status save fails, which makes run return and end the thread.
	 */
	private boolean bPollingServerStarted = true;

	private String SUCCESS = "SUCCESS";
	private String ERROR = "ERROR";

	public String execute(String param) {
		try {
			// Expects "configPath;startMode"; any parts after the second are ignored.
			String[] params = (param == null) ? null: param.trim().split(";");

			if (params == null || params.length < 2) {
				log("It need path of configuragtion file and LTS' starting mode for polling[failover].");
				return ERROR;
			}
			
			if (!PollingConstDef.loadConf(params[0], params[1])) {
				return ERROR;
			}
			// The starting mode comes from the second parameter: loadConf sets POLLING_START_MODE
			// only when it equals "ACTIVE", ignoring case.
			PollingConstDef.set("POLLING_IS_ACTIVE", PollingConstDef.getBoolean("POLLING_START_MODE"));

			log(PollingConstDef.viewConfig().replaceAll("\n", "\r\n"));
			gPollingWaitTime = PollingConstDef.getInt("POLLING_WAIT_TIME");
			gPollingComBufferSize = PollingConstDef.getInt("POLLING_COMM_BUFFER_SIZE");
			serverSocket = new ServerSocket();

			if (!serverSocket.open(
					PollingConstDef.getString("POLLING_SERVER_IP"),
					PollingConstDef.getInt("POLLING_SERVER_PORT"),
					false,
					PollingConstDef.getInt("POLLING_COMM_BUFFER_SIZE"))) { 
				log("It couldn't start server.");
				serverSocket.close();
				serverSocket = null;
				return ERROR;
			}

			// The configuration and the open serverSocket must be in place first, because run
			// reads both.
			this.start();
			log("waiting for contacting "+PollingConstDef.getString("POLLING_CONTACT_SERVER_ID")+" server...");
			// Blocks until the first ACTIVE/STANDBY message from the peer has gone through
			// saveServerStatus, or the polling thread has ended without it. There is no time
			// limit, so this waits as long as the peer stays silent.
			do { sleep(100); } while(!isStartedPolling() && isAlive());
			if (!isStartedPolling()) return ERROR;
			log("Contacted to "+PollingConstDef.getString("POLLING_CONTACT_SERVER_ID")+" server...");
		} catch (Exception e) {
			log("[can't start]" + e);
			return ERROR;
		}
		return SUCCESS;
	}

	public boolean startClient() {

		// Keeps an existing outbound connection and connects only when there is no channel. The
		// result says whether a channel exists afterwards.
		if (clientSocket.socketChannel != null) {
			return true;
		}

		if (clientSocket.socketChannel == null) {
			clientSocket.connect(
					PollingConstDef.getString("POLLING_CONTACT_IP"),
					PollingConstDef.getInt("POLLING_CONTACT_PORT"),
					true,
					gPollingComBufferSize);
		}

		if (clientSocket.socketChannel == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns whatever ClientSocket.write returns; run ignores it.
	 */
	public int sendToServer() {

		String sMsg = null;

		sMsg = PollingConstDef.getBoolean("POLLING_IS_ACTIVE")? "ACTIVE" : "STANDBY";

		return clientSocket.write(sMsg, gPollingWaitTime);
	}

	public void closeClient() {
		ClientSocket.closeQuietly(clientSocket);
	}

	/**
	 * Creates a new instance of the configured class on each call and invokes its public (boolean,
	 * String) method. The stored mode changes only if that call succeeds. On any exception the
	 * error is logged and the old mode stays.
	 */
	public void callSetFunc(boolean bActiveMode, String strData) {
		Class bizClass;
		Object bizObj;

		try {
			bizClass = Class.forName(PollingConstDef.getString("POLLING_CALL_SET_CLASS"));
			bizObj = bizClass.newInstance();

			Method method = bizObj.getClass().getMethod(PollingConstDef.getString("POLLING_CALL_SET_FUNC"),
						new Class[] { boolean.class, String.class }
					);

			method.invoke(bizObj, new Object[] { bActiveMode, strData });
			setActiveMode(bActiveMode, strData);
		} catch (Exception e) {
			log("지정된 클래스의 설정 메소드 실행(callSetFunc) : " + e);
		}
	}

	/**
	 * Calls the configured no-argument getter and prefixes its String result. It returns null if
	 * loading or invoking fails.
	 */
	public String callGetFunc() {
		Class bizClass;
		Object bizObj;

		try {
			bizClass = Class.forName(PollingConstDef.getString("POLLING_CALL_GET_CLASS"));
			bizObj = bizClass.newInstance();

			Method method = bizObj.getClass().getMethod(PollingConstDef.getString("POLLING_CALL_GET_FUNC"),
						new Class[] {}
					);
			return "[Active/Standby] mode = " + (String) method.invoke(bizObj, new Object[] {});
		} catch (Exception e) {
			log("지정된 클래스의 특정 값 얻기 메소드 실행(callGetFunc) : " + e);
		}

		return null;
	}

	public boolean isStartedPolling() {
		return bPollingStarted;
	}
	
	public boolean isPolling() {
		return bPollingStatus;
	}

	public boolean isActiveMode() {
		return PollingConstDef.getBoolean("POLLING_IS_ACTIVE");
	}
	
	public void setActiveMode(boolean bActiveMode, String strData) {
		PollingConstDef.set("POLLING_IS_ACTIVE", bActiveMode);
	}
	/**
	 * Reports the locally stored flag, not the value returned by the configured getter.
	 */
	public String getActiveMode() {
		return "[Active/Standby] mode = " + (PollingConstDef.getBoolean("POLLING_IS_ACTIVE")  ? "ACTIVE" : "STANDBY");
	}

	public void run() {
		ClientSocket tmpSocket = null;
		
		String sData;
		int iLogWriteTimeCnt = 0;
		// Throttles the mode log to about once an hour. POLLING_WAIT_TIME is in milliseconds: 5000
		// ms gives 3600000/5000 = 720 messages between log lines.
		int iLogWriteTime = 3600*1000/gPollingWaitTime;
		try {
			while (true) {
				PollingConstDef.set("POLLING_SERVER_INFO",
								"폴링을 위해 [서버 : " + PollingConstDef.getString("POLLING_CONTACT_IP")
										+ "] 접속 대기중 ");
				
				// accept may return null after gPollingWaitTime. A channel it has accepted is kept
				// across passes that retry the outbound connection.
				if (socketChannel == null) {
					socketChannel =  serverSocket.accept(gPollingWaitTime, false);
				}

				// Retries the outbound connection every 5 seconds until it succeeds.
				if (!startClient()) {
					sleep(5000);
					continue;
				}

				log("connected to [" + PollingConstDef.getString("POLLING_CONTACT_SERVER_ID")
								+ "]. wating for accepting from [" + PollingConstDef.getString("POLLING_CONTACT_SERVER_ID")
								+ "]...");

				// The mode is sent even when nothing was accepted. The outbound connection stays
				// open and is reused on the next pass.
				sendToServer();

				if(socketChannel == null) continue;

				tmpSocket = new ClientSocket(socketChannel, gPollingComBufferSize);
				nPollingMsgCnt = 0;
				bPollingMsgReceive = true;
				try {
					while (true) {
						// A null read ends the session.
						sData = tmpSocket.read(gPollingWaitTime);
						if (sData != null) {

							sData = sData.toUpperCase().trim();
							// Input is upper-cased and trimmed first, so " active\n" counts as
							// ACTIVE.
							if (sData.equals("ACTIVE") || sData.equals("STANDBY")) {
								// Post-increment: with a limit of 720, the log line appears on the
								// 721st valid message, and the count then restarts. The counter
								// carries over between sessions.
								if (iLogWriteTimeCnt++ >= iLogWriteTime) {
									log("contact server mode = " + sData);
									iLogWriteTimeCnt = 0;
								}

								// Only the first valid message seen while the process runs goes
								// through saveServerStatus.
								if (!bPollingStarted) {
									if (!saveServerStatus(sData)) {
										break;
									}
								} else {
									// On a later session, a standby node rewrites its row as "S".
									// An active node only marks the status as handled.
									if (!bPollingStatus) {
										if (!PollingConstDef.getBoolean("POLLING_IS_ACTIVE")) {
											if (!saveStatus(PollingConstDef.getBoolean("POLLING_IS_ACTIVE") ? "A": "S")) {
												break;
											}											
										}
										bPollingStatus = true;
									}
								}

								// Every valid message gets a reply, so each side's next read is
								// fed by the other side's answer.
								sendToServer();
								PollingConstDef.set("POLLING_SERVER_INFO", "정상적으로 폴링 중");

								nPollingMsgCnt = 0;

							} else {
								nPollingMsgCnt++;
								// With POLLING_MSG_CHECK_CNT set to 3, the fourth unrecognised
								// message in a row ends the session.
								if (nPollingMsgCnt > PollingConstDef.getInt("POLLING_MSG_CHECK_CNT")) {
									log("[" + nPollingMsgCnt
													+ "]폴링메시지 받지 못한 최대횟수 초과로 ACTIVE/STANDBY 모드 전환");
									nPollingMsgCnt = 0;
									bPollingMsgReceive = false;
									break;
								}
							}
						} else {
							break;
						}
					}
				} catch (Exception e) {
					log("OUT >>>>>>" + e);
				}

				// A failed status save stops the thread here; the finally block closes the
				// sockets.
				if (!bPollingServerStarted) {
					log("폴링 상태 설정에 오류가 있었습니다. 확인 후 다시 시도해 주십시오.");
					return;
				}

				closeClient();

				ClientSocket.closeQuietly(tmpSocket);
				IOUtil.closeQuietly(socketChannel);
				// Clearing the channel forces a fresh accept on the next pass.
				socketChannel = null;
				log("[" + PollingConstDef.getString("POLLING_CONTACT_SERVER_ID")
								+ "] SERVER DISCONNECTED!!!!");

				//db 접속상태 체크가 ON이면 DB에 저장된 상태에 따라 모드를 전환한다.
				if(PollingConstDef.getString("POLLING_CHECK_DB_CONNECT").toUpperCase().equals("ON")) {
					
					SingleModel smData = new SingleModel("");
					smData.set("SERVER_ID", PollingConstDef.getString("POLLING_SERVER_ID"));
	
					String sPollingActStatus = null;
					boolean bDbConnectCheck = true;
					
					try {
						// standby 상태이면 조회 전에 잠시 대기한다.
						if (!PollingConstDef.getBoolean("POLLING_IS_ACTIVE")) {
							// A standby node waits 10 seconds before reading the status row.
							sleep(10000);
						}
		
						//시스템 상태를 먼저 가져온다.
						sPollingActStatus = (String) BaseDao.queryForObject("retrieve.dbconnect.check", smData);
					} catch (Exception e) {
						// If the query fails, the node falls back to standby below.
						bDbConnectCheck = false;
						log("[retrieve.dbconnect.check]" + e);
					}
					
					if(bDbConnectCheck) {
						
						String sUpdateTm = DateUtil.dateToString("yyyyMMddHHmmss", new Date());
		
						try {
							//해당 시스템의 상태가 E이면 'STDBY' 모드로
							if (sPollingActStatus != null && sPollingActStatus.equals("E")) {
		
								// A stored status of "E" for this server makes it go standby and
								// record "S", or "A" if the switch failed.
								callSetFunc(false, "");
		
								//표준미들웨어 환경에 대하여 액티브/스탠바이 설정 update
								smData.set("SERVER_ID", PollingConstDef.getString("POLLING_SERVER_ID"));
								smData.set("POLLING_ACT_STATUS", (PollingConstDef.getBoolean("POLLING_IS_ACTIVE")==true? "A":"S"));
								smData.set("POLLING_ACT_STATUS_UPDATE_TM", sUpdateTm);
								BaseDao.update("update.svr.polling.status", smData);
							} else {
								//현재상태에 대하여 표준미들웨어 환경의 데이터를 액티브 모드로 설정
								// (the status written is the mode callSetFunc left, so a failed switch writes the old mode)
								callSetFunc(true, "");
					
								// This server's row and the peer's "E" row are written in one
								// transaction.
								BaseDao.startTransaction();
								smData.set("SERVER_ID", PollingConstDef.getString("POLLING_SERVER_ID"));
								smData.set("POLLING_ACT_STATUS", (PollingConstDef.getBoolean("POLLING_IS_ACTIVE")==true? "A":"S"));
								smData.set("POLLING_ACT_STATUS_UPDATE_TM", sUpdateTm);
								BaseDao.update("update.svr.polling.status", smData);
								
								// 원 액티브서버는 E 로 저장
								smData.set("SERVER_ID", PollingConstDef.getString("POLLING_CONTACT_SERVER_ID"));
								smData.set("POLLING_ACT_STATUS", "E");
								smData.set("POLLING_ACT_STATUS_UPDATE_TM", sUpdateTm);
								BaseDao.update("update.svr.polling.status", smData);
								BaseDao.commitTransaction();
							}
						} catch (Exception e) {
							log("["+ PollingConstDef.getString("POLLING_SERVER_ID") +"][status save error when (active/standby)mode changed]" + e);
						}
						// Runs after a commit or a caught failure.
						BaseDao.endTransaction();
						smData.clear();
						smData = null;
					}
					// db 연결이 될 때만 모드전환 동작이 될 수 있게 한다.
					else if(!bDbConnectCheck) {
						// 현재모드를 Standby 로 모드전환한다.
						callSetFunc(false, "");
					}
				}else if(!PollingConstDef.getBoolean("POLLING_IS_ACTIVE")){
					// With the database check off, a standby node becomes active whenever the peer
					// link drops. An active node stays active.
					callSetFunc(true, "");
				}
				log(callGetFunc());

				bPollingStatus = false;
			}
		} catch (Exception e) {
			log("[PollingServer Loop Error]" + e);
		} finally {
			ClientSocket.closeQuietly(tmpSocket);
			ServerSocket.closeQuietly(serverSocket);
			serverSocket = null;
			socketChannel = null;
		}
	}


	/**
	 * If the peer reports ACTIVE and this node also started as active, this node steps down to
	 * standby; otherwise the mode is kept. The current mode is then saved as an upsert. On failure
	 * it clears bPollingServerStarted and returns false.
	 */
	private boolean saveServerStatus(String strData) {
		try {
			if (strData.equals("ACTIVE")) {
				if(PollingConstDef.getBoolean("POLLING_START_MODE")) {
					callSetFunc(false, "");
					log(callGetFunc());
				} else {
					log(getActiveMode());
				}
				
			} else {
				log(getActiveMode());
			}

			String sUpdateTm = DateUtil.dateToString("yyyyMMddHHmmss", new Date());
			SingleModel smData = new SingleModel("");
			
			BaseDao.startTransaction();
			 
			smData.set("SERVER_ID", PollingConstDef.getString("POLLING_SERVER_ID"));
			smData.set("POLLING_ACT_STATUS", (PollingConstDef.getBoolean("POLLING_IS_ACTIVE")) ? "A" : "S");
			smData.set("POLLING_ACT_STATUS_UPDATE_TM", sUpdateTm);
			log(smData.toString().replaceAll("\n", "\r\n"));
			// If the update matches no row, a new one is inserted.
			if (BaseDao.update("update.svr.polling.status", smData) < 1) {
				BaseDao.insert("insert.svr.polling.status", smData);
			}
			BaseDao.commitTransaction();
			// Set only once the status is saved, so a failed save does not count as started.
			bPollingStarted = true;
			bPollingStatus = true;
		} catch (Exception e) {
			log("[Active/standby initialized error]" + e);
			bPollingServerStarted = false;
			return false;
		} finally {
			try {
				BaseDao.endTransaction();
			} catch(Exception e) {
				log("[saveServerStatus] BaseDao.endTransaction error\r\n" + e);
				// A return inside finally replaces an earlier true result, so a failed
				// endTransaction makes the method return false.
				return false;
			}
		}
		return true;
	}

	/**
	 * Saves the given status with the same update-then-insert steps, and clears
	 * bPollingServerStarted on failure.
	 */
	private boolean saveStatus(String strStatus) {
		try {
			String sUpdateTm = DateUtil.dateToString("yyyyMMddHHmmss", new Date());
			SingleModel smData = new SingleModel("");
			smData.set("SERVER_ID", PollingConstDef.getString("POLLING_SERVER_ID"));
			smData.set("POLLING_ACT_STATUS", strStatus);
			smData.set("POLLING_ACT_STATUS_UPDATE_TM", sUpdateTm);
			log(smData.toString().replaceAll("\n", "\r\n"));
			
			BaseDao.startTransaction();
			if (BaseDao.update("update.svr.polling.status", smData) < 1) {
				BaseDao.insert("insert.svr.polling.status", smData);
			}
			BaseDao.commitTransaction();
		} catch (Exception e) {
			log("[Standby initialized error]" + e);
			bPollingServerStarted = false;
			return false;
		} finally {
			try {
				BaseDao.endTransaction();
			} catch(Exception e) {
				log("[saveStatus] BaseDao.endTransaction error\r\n" + e);
				return false;
			}
		}
		return true;
	}

	private void log(String strLog) {
		DateUtil.dateToString("yyyy-MM-dd HH:mm:ss", new Date());
		logger.info("\r\n" + strLog);
	}

	//***********************************
	// Main
	//***********************************
	public static void main(String[] args) {
		ClientSocket tmpSocket = null;

		// BaseDao must be initialised before execute, because run writes status rows through it.
		BaseDao.init("ralbefenModel.xml", System.getProperty("wiseu.home") + "/conf/tms/global.conf");
		try {
			Polling2Server server = new Polling2Server();
			// The arguments are joined with ";" to build the "path;mode" string that execute
			// splits. The polling thread is not a daemon, so the JVM keeps running after main
			// returns.
			if (server.execute(String.join(";", args)).equals("SUCCESS")) {
				System.out.println("START "+ PollingConstDef.getString("POLLING_SERVER_ID"));
			}
		} catch (Exception e) {
			System.out.println("오류...>>>>>>>>>>>>>>>" + e);
			return;
		} finally {
			ClientSocket.closeQuietly(tmpSocket);
		}
	}
}
