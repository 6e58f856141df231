/*
 * Sends notices by SMS and mail on one background thread. init builds the single manager once: it
 * loads the SMS sender class named in Config and the recipient lists, then starts the thread.
 * sendServerInfo and sendServiceInfo filter by Config, queue "title///msg" on the shared static
 * queue and wake the thread. The thread drains the queue and passes each job to sendSms and
 * sendMail.
 */
package com.ralbefen.sw.tms.notice;

import com.ralbefen.common.util.Queue;
import com.ralbefen.sw.tms.Config;
import com.ralbefen.sw.tms.sms.SmsSend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.mail.SimpleEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoticeManager extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(NoticeManager.class);
	private static NoticeManager manager;
	private static Queue m_qJobs = new Queue();
	private static Object m_lock = new Object();
	/**
	 * Set by senders and cleared by the worker under m_lock. A signal that arrives while work() is
	 * draining leaves this true, so the worker skips the wait and drains again instead of missing
	 * it.
	 */
	private static boolean m_bRun = false;
	private SmsSend _SmsSendClass;
	private List<SmsInfo>  _lSmsRecipients = new ArrayList<>();
	private List<MailInfo> _lMailRecipients = new ArrayList<>();

	public static synchronized void init() throws Exception {
		if (manager != null) {
			return;
		}
		manager = new NoticeManager();
		manager._SmsSendClass = (SmsSend)Class.forName(Config.getNoticeSmsClass()).newInstance();
		StringTokenizer st = null;
		String[] tmp = null;
		if (!Config.getNoticeSenderMailInfo().equals("")) { 
			tmp = Config.getNoticeSenderMailInfo().split("/");
			MailInfo.senderName = tmp[0];
			MailInfo.senderEmail = tmp[1];
		}
		if (!Config.getNoticeRecipientMailInfo().equals("")) {
			st = new StringTokenizer(Config.getNoticeRecipientMailInfo(), ",");
			while (st.hasMoreTokens()) {
				String data   = st.nextToken();
				manager._lMailRecipients.add(new MailInfo(data));
			}
		}
		if (!Config.getNoticeRecipientSmsInfo().equals("")) {
			st = new StringTokenizer(Config.getNoticeRecipientSmsInfo(), ",");
			while (st.hasMoreTokens()) {
				String data =  st.nextToken();
				manager._lSmsRecipients.add(new SmsInfo(data));
			}
		}
		manager.start();
		logger.info("Initializing NoticeManager startup");
	}
	@Override
	public void run() {
		while(true) {
			try {
				work();
				synchronized(m_lock) {
					while (!m_bRun) {
						m_lock.wait();
					}
					m_bRun = false;
				}
			} catch (Exception e) {
				// An exception from work() drops the job being sent. The loop then calls work()
				// again before waiting, so the remaining queued jobs still go out.
				logger.error(null, e);
			}
		}
	}
	private void work() {
		Object obj = null;
		while ((obj = m_qJobs.deQueue()) != null) {
			// A title or message containing "///" splits into extra parts, and only the first two
			// are used. An empty message leaves one part and throws.
			String[] tmp = ((String)obj).split("///");
			sendSms(tmp[0], tmp[1]);
			sendMail(tmp[0], tmp[1]);
		}
	}
	public static void sendServerInfo(String title, String msg) {
		if (!Config.useNotice() || !Config.useNoticeServerInfo()) {
			return;
		}
		m_qJobs.enQueue(title + "///" + msg);
		synchronized (m_lock) {
			if (!m_bRun) {
				m_bRun = true;
				m_lock.notify();
			}
		}
	}

	public static void sendServiceInfo(String clientType, String serviceNo, String title, String msg) {
		if (!Config.useNotice() || !Config.useNoticeServiceInfo() || Config.useNoticeTestSendmode()) {
			return;
		}
		// This is a substring match: clientType passes if it appears anywhere in the configured
		// client type string.
		if (Config.getUseNoticeClientType().indexOf(clientType) == -1) {
			return;
		}
		// Ecare서비스 확인
		if (clientType.equalsIgnoreCase("EC")) {
			// An empty Ecare number map lets every EC service through; otherwise serviceNo must be
			// one of its keys.
			if (!Config.getNoticeEcareNo().isEmpty() && !Config.getNoticeEcareNo().containsKey(serviceNo)) {
				return;
			}
		}
		m_qJobs.enQueue(title + "///" + msg);
		synchronized (m_lock) {
			if (!m_bRun) {
				m_bRun = true;
				m_lock.notify();
			}
		}
	}

	private void sendSms(String title,String msg) {
		String returnCode = null; 
		String smsInfo = Config.getNoticeRecipientSmsInfo();
		// The simple class name after the last '.' picks the send mode. Any other class name sends
		// no SMS.
		if (Config.getNoticeSmsClass().substring(Config.getNoticeSmsClass().lastIndexOf(".") + 1, Config.getNoticeSmsClass().length()).equalsIgnoreCase("KtSmsSend")) {
			try {
				Iterator<SmsInfo> i = _lSmsRecipients.iterator();
				while(i.hasNext()) {
					SmsInfo si = i.next();
					returnCode = _SmsSendClass.smsSend(si.receivePhoneNumber, "", msg);
					// Any code other than SSR005 is logged as a failure. An exception, including
					// one from a null code, stops the remaining recipients.
					if(!returnCode.equals("SSR005")){
						logger.error(si.receivePhoneNumber + " " + msg + " 전송실패");
					}
				}
			} catch(Exception ex) {
				logger.error(ex.getMessage());
			}
		} else if (Config.getNoticeSmsClass().substring(Config.getNoticeSmsClass().lastIndexOf(".") + 1, Config.getNoticeSmsClass().length()).equalsIgnoreCase("KTCommerceSmsSend")) {
			if (!smsInfo.equals("")) {
				try {
					if (smsInfo.substring(smsInfo.length() - 1, smsInfo.length()).equals(",")) {
						smsInfo = smsInfo.substring(0, smsInfo.length() - 1);
					}
					// Sends the raw config list in one call: "n1/p1,n2/p2," loses its trailing
					// comma and becomes "n1^p1|n2^p2".
					returnCode = _SmsSendClass.smsSend(smsInfo.replaceAll(",", "|").replaceAll("/", "^"), title, msg);
					logger.info(returnCode);
				} catch(Exception ex) {
					logger.error(ex.getMessage());
				}
			}
		}
	}
	/**
	 * Send a mail using Commons Email, class SimpleEmail
	 */
	private void sendMail(String title, String msg) {
		Iterator<MailInfo> i = _lMailRecipients.iterator();
		while(i.hasNext()) {
			MailInfo mi = i.next();
			// Each recipient has its own try, so one failed send does not stop the rest. The
			// recipient's receiveServer is used as the mail host.
			try {
				SimpleEmail  email = new SimpleEmail();
				email.setHostName(mi.receiveServer);
				email.setFrom(MailInfo.senderEmail, MailInfo.senderName);
				email.addTo(mi.receiveEmail, mi.receiveName);
				email.setSubject(title);
				email.setCharset("euc-kr");
				email.setMsg(msg);
				email.send();
				logger.info(mi.toString());
			}catch(Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}
}
