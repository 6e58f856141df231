/*
 * Registers database connection info, targets, segments and semantic fields through a TargetDAO,
 * which must be set with setTargetDao first. Long-argument methods copy their values into a new
 * TargetVo and hand it to a VO form that performs one DAO insert. Only DB info and segments get
 * numbers from the DAO: DB info when its name is new, and segments when the number passed is -1.
 * Targets and semantic fields are inserted with the numbers the caller supplies.
 */
package com.ralbefen.common.Interface;

import com.ralbefen.common.Interface.DM.TargetDAO;
import com.ralbefen.common.Interface.DM.TargetVo;

import java.io.IOException;
import java.sql.SQLException;

/**
 * 타겟 처리 Agent
 */
public class TargetAgent {
	/**
	 * Null until setTargetDao is called; every other method dereferences it.
	 */
	private TargetDAO targetDao;
	
	public void setTargetDao(TargetDAO _targetDao) {
		targetDao = _targetDao;
	}
	
	public TargetDAO getTargetDao() {
		return targetDao;
	}

	/* ========  DBInfo  ========== */

	/**
	 * DB정보등록 (이미 등록된 이름이면 기존 seq 반환)
	 * 
	 * @return DBInfoSeq
	 * @throws SQLException
	 * @throws IOException
	 */
	public int registDbInfo(
			String DbInfoName, 
			String jdbcDriver, 
			String jdbcUrl,
			String jdbcUser,
			String jdbcPasswd,
			String jdbcEncoding,
			String jdbcDecoding,
			String testQuery) throws SQLException, IOException {
		
		// Looks the name up first. When it is found, a message is printed and the existing
		// sequence is returned with nothing inserted, so a second call with the same name inserts
		// nothing.
		if( checkRegistDbInfo(DbInfoName) ) {
			System.out.println("[DBInfoAgent] already regist :" + DbInfoName);
			// Cast directly, unlike getDbInfoSeqByName, so a null result here throws
			// NullPointerException.
			return ((Integer)  targetDao.selectDBInfoSeqByName(DbInfoName)).intValue();				
		}
		
		TargetVo vo= new TargetVo();
		vo.setServerNm(DbInfoName);
		// The max-sequence result becomes the new DbInfoSeq unchanged and is also the return
		// value. For example, 7 from the select means info 7 is inserted and 7 is returned.
		Object obj =  targetDao.selectDBInfoMaxSeq();
		vo.setDbInfoSeq(((Integer) obj).intValue());
		vo.setDriverNm(jdbcDriver);
		vo.setDriverDSN(jdbcUrl);
		vo.setDbId(jdbcUser);
		vo.setDbPass(jdbcPasswd);
		vo.setEncoding(jdbcEncoding);
		vo.setDecoding(jdbcDecoding);
		vo.setTestQuery(testQuery);	
		targetDao.insertDBInfo(vo);
		vo = null;
		
		return ((Integer) obj).intValue();
	}

	public boolean checkRegistDbInfo(String DbInfoName) throws SQLException, IOException {
		
		Object obj = targetDao.selectDBInfoByName(DbInfoName);	
		// Any non-null result counts as registered; its content is not inspected.
		return obj != null;
	}

	public int getDbInfoSeqByName(String DbInfoName) throws SQLException, IOException {
		Object obj = targetDao.selectDBInfoSeqByName(DbInfoName);
		// Returns -1 instead of failing when no row matches the name.
		return obj == null ? -1 : ((Integer) obj).intValue();
	}

	/** ======== target  Start ========== */

	public int getTargetMaxSeq() throws SQLException, IOException{
		// Not called by registTarget, so callers that need a new target number fetch it here and
		// pass it in.
		return ((Integer)targetDao.selectTargetMaxSeq()).intValue();
	}

	public void registTarget(
			int targetNo, 
			String customerId, 
			String customerNm, 
			String customerEmail,
			String customerTel, 
			String customerFax, 
			String customerSlot1, 
			String customerSlot2, 
			String callback,
			String senderNm,
			String senderEmail,
			String retmailReceiver,
			String sentence,
			String seg,
			String slot1, 
			String slot2, 
			String slot3,
			String slot4,
			String slot5,
			String slot6) throws SQLException,IOException {
		TargetVo vo = new  TargetVo();
 
		// targetNo is stored as given; -1 gets no special handling for targets.
		vo.setTargetNo(targetNo); 
		vo.setCustomerId(customerId);
		vo.setCustomerNm(customerNm);
		vo.setCustomerEmail(customerEmail);
		vo.setCustomerTel(customerTel);
		vo.setCustomerFax(customerFax);
		vo.setCustomerSlot1(customerSlot1);
		vo.setCustomerSlot2(customerSlot2);
		vo.setCallback(callback);
		vo.setSenderNm(senderNm);
		vo.setSenderEmail(senderEmail);
		vo.setRetmailReceiver(retmailReceiver);
		vo.setSentence(sentence);
		vo.setSeg(seg);
		vo.setSlot1(slot1);
		vo.setSlot2(slot2);
		vo.setSlot3(slot3);
		vo.setSlot4(slot4);
		vo.setSlot5(slot5);
		vo.setSlot6(slot6);
		registTarget( vo) ;
		vo = null;
	}
	
	public void registTarget(TargetVo vo) throws SQLException,IOException {
		targetDao.insertTarget(vo);
	}

	/** ======== target  End ========== */

	/** ======== segment  Start ========== */
	
	public int registSegment(int segmentNo, 
		                     int dbInfoSeq, 
		                     String userId, 
		                     String grpCd, 
		                     String segmentNm,
			                 String segmentDesc, 
			                 String sqlHead, 
			                 String sqlBody, 
			                 String sqlTail,
			                 int segmentSize, 
			                 String lastUpdateDt, 
			                 String segmentType,
			                 String fileToDbYn, 
			                 String editorId, 
			                 String shareYn, 
			                 String activeYn, 
			                 String segmentSts,
			                 int tagNo, 
			                 int psegmentNo, 
			                 String plinkSeq, 
			                 String segType, 
			                 String testQuery) throws SQLException,IOException {
		
		TargetVo vo = new  TargetVo();

		vo.setSegmentNo(segmentNo);
		vo.setDbInfoSeq(dbInfoSeq);
		vo.setUserId(userId);
		vo.setGrpCd(grpCd);
		vo.setSegmentNm(segmentNm);
		vo.setSegmentDesc(segmentDesc);
		vo.setSqlHead(sqlHead);
		vo.setSqlBody(sqlBody);
		vo.setSqlTail(sqlTail);
		vo.setSegmentSize(segmentSize);
		vo.setLastUpdateDt(lastUpdateDt);
		vo.setSegmentType(segmentType);
		vo.setFileToDbYn(fileToDbYn);
		vo.setEditorId(editorId);
		vo.setShareYn(shareYn);
		vo.setActiveYn(activeYn);
		vo.setSegmentSts(segmentSts);
		vo.setTagNo(tagNo);
		vo.setPsegmentNo(psegmentNo);
		vo.setPlinkSeq(plinkSeq);
		vo.setSegType(segType);
		vo.setTestQuery(testQuery);
		
		// Returns the assigned number when segmentNo was -1, otherwise the given one.
		segmentNo = registSegment( vo ) ;		
		vo = null;
		
		return segmentNo;
	}
	
	public int registSegment(TargetVo vo) throws SQLException,IOException {
		
		// -1 is the auto-numbering sentinel: the segment max-sequence value replaces it and is
		// written into the VO before the insert.
		if(vo.getSegmentNo() == -1){
			vo.setSegmentNo(getSegmentMaxSeq());
		}
		
		targetDao.insertSegment(vo);
		// Read back from the VO, so the caller's VO also holds the final number.
		return vo.getSegmentNo();
	}
	
	

	public int getSegmentMaxSeq() throws SQLException, IOException {
		// The DAO result must be a non-null Integer; otherwise the cast or the unboxing throws.
		return ((Integer) targetDao.selectSegmentMaxSeq()).intValue();
	}

	/**
	 * 시멘틱 등록
	 * @throws SQLException
	 * @throws IOException
	 */
	public void registSemantic(
					int segmentNo,
					int fieldSeq,
					String fieldNm,
					String fieldDesc,
					String nullYn,
					String fieldKey ) throws SQLException,IOException {
		
		TargetVo vo = new  TargetVo();
		
		// segmentNo and fieldSeq are stored as supplied, with no numbering and no check here that
		// the segment exists.
		vo.setSegmentNo(segmentNo);
		vo.setFieldSeq(fieldSeq);
		vo.setFieldNm(fieldNm);
		vo.setFieldDesc(fieldDesc);
		vo.setNullYn(nullYn);
		vo.setFieldKey(fieldKey);
		registSemantic(vo);
		vo = null;
	}
	
	public void registSemantic(TargetVo vo) throws SQLException,IOException {
		targetDao.insertSemantic(vo);
	}

}
