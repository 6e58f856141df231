/*
 * Static helpers that run named BaseDao queries and updates for services, segments, SQL heads and
 * ecare data. Each method either builds a small parameter model, passes its argument through
 * unchanged, or boxes an int key, then returns or casts what BaseDao gives back. findSubCampaign
 * is the only one that checks its input first: it skips the query for services that fail its
 * client and status test.
 */
package com.ralbefen.sw.tms.service;

import com.ralbefen.sw.lib.data.BaseDao;
import com.ralbefen.sw.lib.data.SingleModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceUtils {

	/**
	 * When the service is not a valid campaign, a new empty list is returned and no query runs;
	 * otherwise sub-campaigns are selected by the service number. Example: client "EM" with status
	 * "E" runs the query, while client "EC" or status "W" gives an empty list.
	 */
	public static List<SingleModel> findSubCampaign(Service service) throws SQLException {
		return isNotValidCampaign(service) 
				? new ArrayList<>()
				: BaseDao.queryForList("selectSubCampaign", createModelFindParameter(service));
	}

	/**
	 * The parameter model for selectSubCampaign carries only CAMPAIGN_NO, taken from the service
	 * number.
	 */
	private static SingleModel createModelFindParameter(Service service) {
		SingleModel model = new SingleModel();
		model.set("CAMPAIGN_NO", service.getNo());
		return model;		
	}

	/**
	 * True unless the client is exactly "EM" and the status is exactly "E". The literals sit on
	 * the left, so a null client or status counts as invalid instead of throwing.
	 */
	private static boolean isNotValidCampaign(Service service) {
		return !"EM".equals(service.getClient()) || !"E".equals(service.getStatus());
	}

	public static SingleModel findSqlHead(SingleModel model) throws SQLException {
		return (SingleModel)BaseDao.queryForObject("selectSqlHead", model);
	}
	
	public static SingleModel findSqlAll(SingleModel model) throws SQLException {
		return (SingleModel)BaseDao.queryForObject("selectSqlAll", model);
	}
	
	/**
	 * The result is cast to Integer and unboxed to int, so this query must return a non-null
	 * number.
	 */
	public static int findSegmentSize(SingleModel model) throws SQLException {
		return (Integer)BaseDao.queryForObject("selectSegmentSize", model);
	}
	
	public static int updateSqlHead(SingleModel model) throws SQLException {
		return BaseDao.update("updateSqlHead", model);
	}
	
	/**
	 * The segment number is wrapped in a model under SEGMENT_NO, the key the query reads.
	 */
	public static List<SingleModel> findFieldKeySeq(String segmentNo) throws SQLException {
		SingleModel model = new SingleModel();
		model.set("SEGMENT_NO", segmentNo);
		return BaseDao.queryForList("selectFieldKeySeq", model);
	}
	
	public static int updateSegmentSize(SingleModel model) throws SQLException {
		return BaseDao.update("updateSegmentSize", model);
	}
	
	/**
	 * The ecare number is boxed and passed as the whole parameter rather than inside a model; the
	 * ecare and template lookups below do the same.
	 */
	public static List<Map> findQueryList(int ecareNo) throws SQLException {
		return BaseDao.queryForList("selectAddQuery", new Integer(ecareNo));
	}
	
	public static List<Map> findEcareMultipartFileList(int ecareNo) throws SQLException {
		return BaseDao.queryForList("selectEcareMultipartFile", new Integer(ecareNo));
	}

	public static Map findEcareAdditionalInfo(int ecareNo) throws SQLException {
		return (Map) BaseDao.queryForObject("selectAdditionalEcareInfo", new Integer(ecareNo));
	}
	
	public static String findEcareTraceTerm(int ecareNo) throws SQLException {
		return (String) BaseDao.queryForObject("selectEcareTraceTerm", new Integer(ecareNo));
	}
	
	public static Map findAlimtalkTemplateInfo(int contsNo) throws SQLException {
		return (Map) BaseDao.queryForObject("selectAlimtalkTemplate", new Integer(contsNo));
	}
	
	/**
	 * The map is passed to the query unchanged, and the Integer result is unboxed as in
	 * findSegmentSize.
	 */
	public static int findPreviousContentsNo(Map<String, Object> map) throws SQLException {
		return (Integer) BaseDao.queryForObject("selectPreviousEcareContentsNo", map);
	}
	
	public static int findEcareContentsNo(Map<String, Object> map) throws SQLException {
		return (Integer) BaseDao.queryForObject("selectEcareContentsNo", map);
	}
	
}
