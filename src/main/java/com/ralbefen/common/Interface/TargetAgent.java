/*
 * Registers target data by filling TargetVo objects and passing them to a TargetDAO: database
 * connection info, target rows, segments and their field descriptions. The DAO is injected through
 * setTargetDao and must be set before any other call, or the first DAO access throws
 * NullPointerException. Overloads that take flat parameters only copy them into a fresh TargetVo
 * and delegate to the TargetVo overload. Sequence numbers come from the DAO's max-seq queries and
 * are cast to Integer, so those queries must return integers.
 */
package com.ralbefen.common.Interface;

import com.ralbefen.common.Interface.DM.TargetDAO;
import com.ralbefen.common.Interface.DM.TargetVo;

import java.io.IOException;
import java.sql.SQLException;

public class TargetAgent {

	/**
	 * Shared by every method; stays null until injected, and nothing here checks it.
	 */
	private TargetDAO targetDao = null;

	public void setTargetDao(TargetDAO _targetDao) {
		this.targetDao = _targetDao;
	}

	public TargetDAO getTargetDao() {
		return this.targetDao;
	}

	// 대상DB정보를 등록한다.
	public int registDbInfo(String DbInfoName, String jdbcDriver,
			String jdbcUrl, String jdbcUser, String jdbcPasswd,
			String jdbcEncoding, String jdbcDecoding, String testQuery)
			throws SQLException, IOException {
		// Registration is keyed by name alone: if a row with this name exists, the connection
		// settings passed in are ignored and the stored sequence is returned unchanged.
		if (checkRegistDbInfo(DbInfoName)) { // 이미 등록되어 있는경우
			System.out.println("[DBInfoAgent] " + "already regist :"
					+ DbInfoName);
			Object obj = targetDao.selectDBInfoSeqByName(DbInfoName);
			return ((Integer) obj).intValue();
		} else { // 최초 등록인 경우
			TargetVo clsDmInfo = new TargetVo();
			clsDmInfo.setServerNm(DbInfoName);
			// The max-seq result is used as the new row's sequence with no increment here, and the
			// same value is returned after the insert; a null result fails at the unboxing with
			// NullPointerException.
			Object obj = targetDao.selectDBInfoMaxSeq();
			clsDmInfo.setDbInfoSeq(((Integer) obj).intValue());
			clsDmInfo.setDriverNm(jdbcDriver);
			clsDmInfo.setDriverDSN(jdbcUrl);
			clsDmInfo.setDbId(jdbcUser);
			clsDmInfo.setDbPass(jdbcPasswd);
			clsDmInfo.setEncoding(jdbcEncoding);
			clsDmInfo.setDecoding(jdbcDecoding);
			clsDmInfo.setTestQuery(testQuery);
			targetDao.insertDBInfo(clsDmInfo);
			clsDmInfo = null;
			return ((Integer) obj).intValue();
		}
	}

	public boolean checkRegistDbInfo(String DbInfoName) throws SQLException,
			IOException {
		// Only null versus non-null matters; the row's content is not inspected.
		Object obj = targetDao.selectDBInfoByName(DbInfoName);
		if (obj == null)
			return false;
		return true;
	}

	public int getDbInfoSeqByName(String DbInfoName) throws SQLException,
			IOException {
		Object obj = targetDao.selectDBInfoSeqByName(DbInfoName);
		// Returns -1 when no database info has this name, whereas registDbInfo would register it
		// instead.
		return obj == null ? -1 : ((Integer) obj).intValue();
	}

	// 대상정보 최대값을 구한다.
	public int getTargetMaxSeq() throws SQLException, IOException {
		// Throws NullPointerException if the query returns null, and ClassCastException if it
		// returns anything other than an Integer.
		return ((Integer) targetDao.selectTargetMaxSeq()).intValue();
	}

	// 대상정보를 등록한다.
	public void registTarget(int targetNo, String customerId,
			String customerNm, String customerEmail, String customerTel,
			String customerFax, String customerSlot1, String customerSlot2,
			String callback, String senderNm, String senderEmail,
			String retmailReceiver, String sentence, String seg, String slot1,
			String slot2, String slot3, String slot4, String slot5, String slot6)
			throws SQLException, IOException {
		TargetVo clsTarget = new TargetVo();
		clsTarget.setTargetNo(targetNo);
		clsTarget.setCustomerId(customerId);
		clsTarget.setCustomerNm(customerNm);
		clsTarget.setCustomerEmail(customerEmail);
		clsTarget.setCustomerTel(customerTel);
		clsTarget.setCustomerFax(customerFax);
		clsTarget.setCustomerSlot1(customerSlot1);
		clsTarget.setCustomerSlot2(customerSlot2);
		clsTarget.setCallback(callback);
		clsTarget.setSenderNm(senderNm);
		clsTarget.setSenderEmail(senderEmail);
		clsTarget.setRetmailReceiver(retmailReceiver);
		clsTarget.setSentence(sentence);
		clsTarget.setSeg(seg);
		clsTarget.setSlot1(slot1);
		clsTarget.setSlot2(slot2);
		clsTarget.setSlot3(slot3);
		clsTarget.setSlot4(slot4);
		clsTarget.setSlot5(slot5);
		clsTarget.setSlot6(slot6);
		registTarget(clsTarget);
		clsTarget = null;
	}

	public void registTarget(TargetVo clsTarget) throws SQLException,
			IOException {
		targetDao.insertTarget(clsTarget);
	}

	// 세그먼트 정보를 등록한다.
	public int registSegment(int segmentNo, int dbInfoSeq, String userId,
			String grpCd, String segmentNm, String segmentDesc,
			String sqlHead, String sqlBody, String sqlTail, int segmentSize,
			String lastUpdateDt, String segmentType, String fileToDbYn,
			String editorId, String shareYn, String activeYn,
			String segmentSts, int tagNo, int psegmentNo, String plinkSeq,
			String segType, String testQuery) throws SQLException, IOException {
		TargetVo clsSegment = new TargetVo();
		clsSegment.setSegmentNo(segmentNo);
		clsSegment.setDbInfoSeq(dbInfoSeq);
		clsSegment.setUserId(userId);
		clsSegment.setGrpCd(grpCd);
		clsSegment.setSegmentNm(segmentNm);
		clsSegment.setSegmentDesc(segmentDesc);
		clsSegment.setSqlHead(sqlHead);
		clsSegment.setSqlBody(sqlBody);
		clsSegment.setSqlTail(sqlTail);
		clsSegment.setSegmentSize(segmentSize);
		clsSegment.setLastUpdateDt(lastUpdateDt);
		clsSegment.setSegmentType(segmentType);
		clsSegment.setFileToDbYn(fileToDbYn);
		clsSegment.setEditorId(editorId);
		clsSegment.setShareYn(shareYn);
		clsSegment.setActiveYn(activeYn);
		clsSegment.setSegmentSts(segmentSts);
		clsSegment.setTagNo(tagNo);
		clsSegment.setPsegmentNo(psegmentNo);
		clsSegment.setPlinkSeq(plinkSeq);
		clsSegment.setSegType(segType);
		clsSegment.setTestQuery(testQuery);
		// The returned number overwrites the parameter, so a segmentNo of -1 comes back as the
		// newly assigned number, for example 42 if the max-seq query yields 42.
		segmentNo = registSegment(clsSegment);
		clsSegment = null;
		return segmentNo;
	}

	// 세그먼트 번호가 -1이면 새 번호를 받아 등록한다.
	public int registSegment(TargetVo clsSegment) throws SQLException,
			IOException {
		// Only -1 triggers assignment; any other number, including 0, is inserted as given. The
		// assigned value is written back into the passed TargetVo, so the caller's object is
		// changed too.
		if (clsSegment.getSegmentNo() == -1) {
			clsSegment.setSegmentNo(getSegmentMaxSeq());
		}
		targetDao.insertSegment(clsSegment);
		return clsSegment.getSegmentNo();
	}

	// SEGMENT 최대값을 구한다.
	public int getSegmentMaxSeq() throws SQLException, IOException {
		return ((Integer) targetDao.selectSegmentMaxSeq()).intValue();
	}

	// 세그먼트 semantic 정보를 등록한다.
	public void registSemantic(int segmentNo, int fieldSeq, String fieldNm,
			String fieldDesc, String nullYn, String fieldKey)
			throws SQLException, IOException {
		TargetVo clsSemantic = new TargetVo();
		clsSemantic.setSegmentNo(segmentNo);
		clsSemantic.setFieldSeq(fieldSeq);
		clsSemantic.setFieldNm(fieldNm);
		clsSemantic.setFieldDesc(fieldDesc);
		clsSemantic.setNullYn(nullYn);
		clsSemantic.setFieldKey(fieldKey);
		registSemantic(clsSemantic);
		clsSemantic = null;
	}

	public void registSemantic(TargetVo clsSemantic) throws SQLException,
			IOException {
		// No sequence is assigned here, unlike registSegment, so segmentNo and fieldSeq are stored
		// exactly as the caller set them.
		targetDao.insertSemantic(clsSemantic);
	}
}
