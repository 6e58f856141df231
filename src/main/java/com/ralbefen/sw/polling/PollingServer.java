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
 * Thread that accepts the peer's connection on its own server socket, connects out to the peer,
 * and exchanges ACTIVE/STANDBY polling messages. When a session ends, it picks this server's mode
 * from the DB status or from its own current mode.
 */
public class PollingServer extends Thread {
	private static final Logger logger = LoggerFactory.getLogger("failover");

	private ServerSocket serverSocket;
	private ClientSocket clientSocket = new ClientSocket();
	private SocketChannel socketChannel;

	private int gPollingWaitTime = 0;
	private int gPollingComBufferSize = 0;

	private int nPollingMsgCnt = 0;
	private boolean bPollingMsgReceive = true;

	private boolean bPollingStatus = false;
	private volatile boolean bPollingStarted = false;
	private boolean bPollingServerStarted = true;

	private String SUCCESS = "SUCCESS";
	private String ERROR = "ERROR";

	/**
	 * 페일오버 기능 Entry method
	 * @param param
	 * @return
	 */
	public String execute(String param) {
		try {
			// 0. path of config file + ";" + LTS Starting Mode
			String[] params= param == null ? null : param.trim().split(";");
			if(params == null || params.length < 2){
				log("It need path of configuragtion file and LTS' starting mode for polling[failover].");
				return ERROR;
			}else{
				if(!PollingConstDef.loadConf(params[0], params[1])){
					return ERROR;
				}
			}

			// 1. 설정 적용
			PollingConstDef.set("POLLING_IS_ACTIVE", PollingConstDef.getBoolean("POLLING_START_MODE"));
			log(PollingConstDef.viewConfig().replaceAll("\n", "\r\n"));

			// These must be set before start(), because run() reads them once at entry to size
			// buffers, timeouts and the log interval.
			gPollingWaitTime = PollingConstDef.getInt("POLLING_WAIT_TIME");
			gPollingComBufferSize = PollingConstDef.getInt("POLLING_COMM_BUFFER_SIZE");

			// 2. Open Server Socket
			this.serverSocket = new ServerSocket();
			// If the socket cannot open, it is closed and the thread is never started.
			if(!this.serverSocket.open(PollingConstDef.getString("POLLING_SERVER_IP"), PollingConstDef.getInt("POLLING_SERVER_PORT"), false, PollingConstDef.getInt("POLLING_COMM_BUFFER_SIZE"))){
				log("It couldn't start server.");
				this.serverSocket.close();
				this.serverSocket = null;
				return ERROR;
			}

			// 3. run Polling server
			start();

			// 4. waiting to start Polling
			log("waiting for contacting " + PollingConstDef.getString("POLLING_CONTACT_SERVER_ID") + " server...");
			// There is no timeout here. This returns once run() has recorded the first polling
			// message through saveServerStatus, or with ERROR once run() has ended without it.
			while(isAlive()){
				sleep(100);
				if(isStartedPolling()){
					log("Contacted to " + PollingConstDef.getString("POLLING_CONTACT_SERVER_ID") + " server...");
					break;
				}
			}
		} catch (Exception e) {
			log("[can't start]" + e);
			return ERROR;
		}
		return isStartedPolling() ? SUCCESS : ERROR;
	}

	public boolean startClient() {
		// Any non-null channel is treated as connected and reused.
		if(this.clientSocket.socketChannel != null)
			return true;

		// 1. CONTACT_IP(CL)에 접속
		if(this.clientSocket.socketChannel == null)
			this.clientSocket.connect(PollingConstDef.getString("POLLING_CONTACT_IP"), PollingConstDef.getInt("POLLING_CONTACT_PORT"), true, this.gPollingComBufferSize);

		if(this.clientSocket.socketChannel == null)
			return false;
		return true;
	}

	public int sendToServer() {
		String sMsg = ((PollingConstDef.getBoolean("POLLING_IS_ACTIVE") == true) ? "ACTIVE" : "STANDBY");
		return this.clientSocket.write(sMsg, gPollingWaitTime);
	}

	public void closeClient() {
		ClientSocket.closeQuietly(this.clientSocket);
	}

	/**
	 * POLLING_CALL_SET_CLASS에 지정된 클래스의 POLLING_CALL_SET_FUNC 메소드를 실행해서 액티브/준거리브 모드 전환에 필요한 작업들을 처리한다.
	 * @param bActiveMode
	 * @param strData
	 */
	public void callSetFunc(boolean bActiveMode, String strData) {
		try {
			// 1. POLLING_CALL_SET_CLASS에 지정된 클래스 가져오기
			Class bizClass = Class.forName(PollingConstDef.getString("POLLING_CALL_SET_CLASS"));
			// The configured class needs a public no-argument constructor. A fresh instance is
			// created on every call.
			Object bizObj = bizClass.newInstance();

			// 2. POLLING_CALL_SET_CLASS에서 POLLING_CALL_SET_FUNC에 지정된 메소드 가져오기
			Method method = bizObj.getClass().getMethod(PollingConstDef.getString("POLLING_CALL_SET_FUNC"), new Class[] {Boolean.TYPE, String.class});

			// 3. 가져온 메소드를 실행 및 Parameter 값 세팅하기
			method.invoke(bizObj, new Object[]{new Boolean(bActiveMode), strData});

			// 4. 하드코딩된 setActiveMode 메소드 호출
			setActiveMode(bActiveMode, strData);
		} catch (Exception e) {
			log("지정된 클래스의 설정 메소드 실행(callSetFunc) : " +e);
		}
	}

	/**
	 * POLLING_CALL_GET_CLASS에 지정된 클래스의 POLLING_CALL_GET_FUNC 메소드를 실행해서 현재 모드 문자열을 얻는다.
	 * @return
	 */
	public String callGetFunc() {
		try {
			// 1. POLLING_CALL_GET_CLASS에 지정된 클래스 가져오기
			Class bizClass = Class.forName(PollingConstDef.getString("POLLING_CALL_GET_CLASS"));
			Object bizObj = bizClass.newInstance();

			// 2. POLLING_CALL_GET_CLASS에서 POLLING_CALL_GET_FUNC에 지정된 메소드 가져오기
			Method method = bizObj.getClass().getMethod(PollingConstDef.getString("POLLING_CALL_GET_FUNC"), new Class[] {});

			// 3. 가져온 메소드를 실행
			return "[Active/Standby] mode = " + (String)method.invoke(bizObj, new Object[]{});
		} catch (Exception e) {
			log("지정된 클래스의 특정 값 얻기 메소드 실행(callGetFunc) : " +e);
		}
		return null;
	}

	public boolean isStartedPolling() { return this.bPollingStarted; }

	public boolean isPolling() { return this.bPollingStatus; }

	public boolean isActiveMode() { return PollingConstDef.getBoolean("POLLING_IS_ACTIVE"); }

	public void setActiveMode(boolean bActiveMode, String strData) { PollingConstDef.set("POLLING_IS_ACTIVE", bActiveMode); }

	public String getActiveMode() { return "[Active/Standby] mode = " + ((PollingConstDef.getBoolean("POLLING_IS_ACTIVE") == true) ? "ACTIVE" : "STANDBY"); }

	public void run() {
		ClientSocket tmpSocket = null;
		int iLogWriteTimeCnt = 0;
		// Polls per hour between status logs: 5000 ms gives 3600000/5000 = 720, 500 ms gives 7200.
		int iLogWriteTime = 3600*1000/gPollingWaitTime;

		try {
			// main loop
			while(true) {
				PollingConstDef.set("POLLING_SERVER_INFO", "폴링을 위해 [서버 : "+ PollingConstDef.getString("POLLING_CONTACT_IP") +"] 접속 대기중 ");

				// 1. 서버 접속 대기 : 접속한 클라이언트를 처리하기 위한 새로운 SocketChannel 생성
				if(this.socketChannel == null) {
					// Waits at most the poll wait time and may return null. The outgoing connect
					// and the mode message still happen before the loop retries.
					this.socketChannel = this.serverSocket.accept(gPollingWaitTime, false);
				}

				// 2-1. CONTACT_IP(CL)에 접속
				if(startClient() == false) {
					// Retries connecting to the peer every 5 s until it succeeds.
					sleep(5000);
					continue;
				}

				log("connected to [" + PollingConstDef.getString("POLLING_CONTACT_SERVER_ID") + "]. wating for accepting from [" + PollingConstDef.getString("POLLING_CONTACT_SERVER_ID") + "]...");

				// 2-2. 접속된 서버(ClientSocket)에 현재 모드("ACTIVE"/"STANDBY") 전송
				sendToServer();

				// Without an accepted channel the client connection stays open and is reused on
				// the next pass.
				if(this.socketChannel == null){
					continue;
				}else{
					tmpSocket = new ClientSocket(this.socketChannel, this.gPollingComBufferSize);

					// 2-3. 접속된 서버(ClientSocket)로부터 폴링메시지를 받아 처리
					nPollingMsgCnt = 0;
					bPollingMsgReceive = true;

					try {
						String sData = null;
						while(true) {
							sData = tmpSocket.read(gPollingWaitTime);
							// A null read, from a timeout or a closed peer, ends the session and
							// moves to the failover decision below.
							if(sData == null) {
								break;
							}

							sData = sData.toUpperCase().trim();
							if(sData.equals("ACTIVE") || sData.equals("STANDBY")) {

								// 2-3-1. "ACTIVE" 혹은 "STANDBY" 폴링메시지를 받았을 때 상태를 DB에 저장
								if(iLogWriteTimeCnt++ >= iLogWriteTime) {
									log("contact server mode = " + sData);
									iLogWriteTimeCnt = 0;
								}
								// Only the first message after process start goes through
								// saveServerStatus. After a reconnect, bPollingStatus is false
								// again, so only a standby server rewrites its row once.
								if(!bPollingStarted) {
									if(!saveServerStatus(sData)) {
										break;
									}
								} else {
									if(!bPollingStatus) {
										if(!PollingConstDef.getBoolean("POLLING_IS_ACTIVE")) {
											// This branch is reached only when POLLING_IS_ACTIVE
											// is false, so the status written is always "S".
											if(!saveStatus((PollingConstDef.getBoolean("POLLING_IS_ACTIVE")==true? "A":"S"))) {
												break;
											}
										}
										bPollingStatus = true;
									}
								}
								// Each accepted poll is answered with this server's mode, which
								// keeps the exchange going in both directions.
								sendToServer();

								PollingConstDef.set("POLLING_SERVER_INFO", "정상적으로 폴링 중");
								nPollingMsgCnt = 0;
							}else{
								// 2-3-2. 폴링메시지가 들어오지 않는 경우 카운트를 증가하고
								nPollingMsgCnt++;
								// Counts consecutive unrecognised messages and resets on every
								// valid ACTIVE/STANDBY message. Going past the limit ends the
								// session as if the link were lost.
								if(nPollingMsgCnt > PollingConstDef.getInt("POLLING_MSG_CHECK_CNT")) { // 설정된 횟수를 넘도록 폴링메시지를 연속으로 받지 못한 경우
									log("[" + nPollingMsgCnt + "]폴링메시지 받지 못한 최대횟수 초과로 ACTIVE/STANDBY 모드 전환");
									nPollingMsgCnt = 0;
									bPollingMsgReceive = false;
									break;
								}
							}
						}
					} catch (Exception e) {
						log("OUT >>>>>>" + e);
					}

					// Set to false by a failed status save. It is never set back to true, so the
					// thread stops for good.
					if(!bPollingServerStarted) {
						log("폴링 상태 설정에 오류가 있었습니다. 확인 후 다시 시도해 주십시오.");
						return;
					}
				}

				closeClient();
				ClientSocket.closeQuietly(tmpSocket);
				IOUtil.closeQuietly(this.socketChannel);
				this.socketChannel = null;

				// STEP 1. 상대방이 다운되었음을 표시
				log("[" + PollingConstDef.getString("POLLING_CONTACT_SERVER_ID") + "] SERVER DISCONNECTED!!!!");

				if(PollingConstDef.getString("POLLING_CHECK_DB_CONNECT").toUpperCase().equals("ON")) {
					// STEP 2-0. POLLING_ACT_STATUS값을 가져오기위한 SingleModel 객체 생성
					SingleModel smData = new SingleModel("");
					smData.set("SERVER_ID", PollingConstDef.getString("POLLING_SERVER_ID"));

					String sPollingActStatus = null;
					boolean bDbConnectCheck = true;
					try {
						// STEP 2-1. DB 연결 여부 및 상태값 확인
						if(!bPollingMsgReceive) {
						}
						// A standby server waits 10 s before reading the DB. If both sides run
						// this loop, this gives an active peer time to mark this server "E" first.
						if(!PollingConstDef.getBoolean("POLLING_IS_ACTIVE")) { //준거리브 서버인 경우 10초 쉰 후에 DB 모드를 확인
							sleep(10000);
						}
						sPollingActStatus = (String)BaseDao.queryForObject("retrieve.dbconnect.check", smData);
					} catch(Exception e) {
						bDbConnectCheck = false;
						log("[retrieve.dbconnect.check]" + e);
					}

					if (bDbConnectCheck == true) { // DB 연결이 가능하면 정상적으로 작업을 수행
						String sUpdateTm = DateUtil.dateToString("yyyyMMddHHmmss", new java.util.Date());
						try {
							// "E" is what an active peer writes for its contact server, so this
							// server steps down. A null or any other status makes it take over as
							// active.
							if (sPollingActStatus != null && sPollingActStatus.equals("E")) { // 상대방이 액티브이면 준거리브로 SET_FUNC 메소드 실행해서 설정변경
								// 2-2-1. 준거리브로 설정
								callSetFunc(false, "");

								// 2-2-2.상태값 업데이트
								smData.set("SERVER_ID", PollingConstDef.getString("POLLING_SERVER_ID"));
								smData.set("POLLING_ACT_STATUS", (PollingConstDef.getBoolean("POLLING_IS_ACTIVE")==true? "A":"S"));
								smData.set("POLLING_ACT_STATUS_UPDATE_TM", sUpdateTm);
								BaseDao.update("update.svr.polling.status", smData);
							} else {
								//그 외에는 액티브로 SET_FUNC 메소드 실행해서 설정변경
								callSetFunc(true, "");

								// 트랜잭션 Start
								BaseDao.startTransaction();

								// 자신은 액티브, 상대방은 E 상태로 저장 (its own status is the mode callSetFunc
								// left, so a failed switch writes the old mode)
								smData.set("SERVER_ID", PollingConstDef.getString("POLLING_SERVER_ID"));
								smData.set("POLLING_ACT_STATUS", (PollingConstDef.getBoolean("POLLING_IS_ACTIVE")==true? "A":"S"));
								smData.set("POLLING_ACT_STATUS_UPDATE_TM", sUpdateTm);
								BaseDao.update("update.svr.polling.status", smData);

								smData.set("SERVER_ID", PollingConstDef.getString("POLLING_CONTACT_SERVER_ID"));
								smData.set("POLLING_ACT_STATUS", "E");
								smData.set("POLLING_ACT_STATUS_UPDATE_TM", sUpdateTm);
								BaseDao.update("update.svr.polling.status", smData);

								// 트랜잭션 commit
								BaseDao.commitTransaction();
							}
						} catch(Exception e) {
							log("["+PollingConstDef.getString("POLLING_SERVER_ID")+"][status save error when (active/standby)mode changed]" + e);
						}
						// 트랜잭션 end
						BaseDao.endTransaction();
						smData.clear();
						smData = null;
					} else if (bDbConnectCheck == false){ // DB 연결이 불가능하면 준거리브 모드로 전환
						callSetFunc(false, "");
					}
				} else {
					// 2. DB 확인 로직을 사용하지 않는 설정시.. 자신이 준거리브인 경우는 액티브 서버로 전환시킨다.
					if(!PollingConstDef.getBoolean("POLLING_IS_ACTIVE")) {
						callSetFunc(true, "");
					}
				}

				// 3. 현상태 로깅
				log(callGetFunc());

				// Cleared so the next session's first poll writes the status row again.
				bPollingStatus = false;
			}
		} catch(Exception e) {
			log("[PollingServer Loop Error]" + e);
		} finally {
			ClientSocket.closeQuietly(tmpSocket);
			ServerSocket.closeQuietly(this.serverSocket);
			this.serverSocket = null;
			this.socketChannel= null;
		}
	}


	/**
	 * 최초 폴링메시지 수신 시 상대방이 ACTIVE이고 액티브로 기동한 경우 준거리브로 전환(callSetFunc)한 후, 현재 상태를 DB에 저장한다.
	 *
	 * @param strData
	 */
	private boolean saveServerStatus(String strData) {
		try {
			// 1. initialize standby mode
			if(strData.equals("ACTIVE") && PollingConstDef.getBoolean("POLLING_START_MODE")) {
				callSetFunc(false, "");
				log(callGetFunc());
			} else {
				log(getActiveMode());
			}

			// DB상태 설정
			String sUpdateTm = DateUtil.dateToString("yyyyMMddHHmmss", new java.util.Date());
			SingleModel smData = new SingleModel("");

			// 트랜잭션 Start
			BaseDao.startTransaction();

			smData.set("SERVER_ID", PollingConstDef.getString("POLLING_SERVER_ID"));
			smData.set("POLLING_ACT_STATUS", (PollingConstDef.getBoolean("POLLING_IS_ACTIVE")==true? "A":"S"));
			smData.set("POLLING_ACT_STATUS_UPDATE_TM", sUpdateTm);
			log(smData.toString().replaceAll("\n", "\r\n"));

			// 로컬 DB 테이블에 update
			if(BaseDao.update("update.svr.polling.status", smData) < 1) {
				BaseDao.insert("insert.svr.polling.status", smData);
			}

			// 트랜잭션 commit
			BaseDao.commitTransaction();

			// 3. server status flag setting
			this.bPollingStarted = true;
			this.bPollingStatus = true;
		} catch(Exception e) {
			System.out.println("[Active/standby initialized error]" + e);
			log("[Active/standby initialized error]" + e);
			// Makes run() stop after the current session.
			this.bPollingServerStarted = false;
			return false;
		} finally {
			try {
				BaseDao.endTransaction();
			} catch (Exception e1) {
				log("[saveServerStatus] BaseDao.endTransaction error\r\n" + e1);
				// A return inside finally replaces the try's result, so a failed endTransaction
				// yields false even after a successful commit.
				return false;
			}
		}
		return true;
	}

	private boolean saveStatus(String strStatus) {
		try {
			// 1. 갱신 시각
			String sUpdateTm = DateUtil.dateToString("yyyyMMddHHmmss", new java.util.Date());

			// 2. DB상태 설정
			SingleModel smData = new SingleModel("");
			smData.set("SERVER_ID", PollingConstDef.getString("POLLING_SERVER_ID"));
			smData.set("POLLING_ACT_STATUS", strStatus);
			smData.set("POLLING_ACT_STATUS_UPDATE_TM", sUpdateTm);
			log(smData.toString().replaceAll("\n", "\r\n"));

			// 3. 트랜잭션 Start
			BaseDao.startTransaction();

			// 4. 로컬 DB 테이블에 update
			if(BaseDao.update("update.svr.polling.status", smData) < 1) {
				BaseDao.insert("insert.svr.polling.status", smData);
			}

			// 5. 트랜잭션 commit
			BaseDao.commitTransaction();
		} catch(Exception e) {
			log("[Standby initialized error]" + e);
			this.bPollingServerStarted = false;
			return false;
		}finally {
			try {
				BaseDao.endTransaction();
			} catch (Exception e1) {
				log("[saveStatus] BaseDao.endTransaction error\r\n" + e1);
				return false;
			}
		}
		return true;
	}

	/**
	 * failover 로거에 로그를 남긴다.
	 *
	 * @param strLog
	 */
	private void log(String strLog) {
		DateUtil.dateToString("yyyy-MM-dd HH:mm:ss", new java.util.Date());
	
		logger.info("\r\n" + strLog);
	}

	/**
	 * 폴링 서버 시작: PollingServer &lt;conf resource&gt; &lt;ACTIVE|STANDBY&gt; (-Dwiseu.home, DB는 conf/tms/global.conf)
	 */
	public static void main(String args[]) {
		ClientSocket tmpSocket = null;
		
		BaseDao.init("ralbefenModel.xml", System.getProperty("wiseu.home") + "/conf/tms/global.conf");
		
		try {
			PollingServer ca = new PollingServer();
			if(ca.execute(String.join(";", args)).equals("SUCCESS")) {
				System.out.println("START "+PollingConstDef.getString("POLLING_SERVER_ID"));
			}
		} catch(Exception e) {
			System.out.println("오류...>>>>>>>>>>>>>>>" + e);
		} finally {
			ClientSocket.closeQuietly(tmpSocket);
		}
	}

}
