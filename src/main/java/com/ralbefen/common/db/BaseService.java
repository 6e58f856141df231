package com.ralbefen.common.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.MultiValueMap;

/**
 * Thin facade over BaseDao. setBaseDao must be called before any query method.
 */
public class BaseService {
	private static final Logger log = LoggerFactory.getLogger(BaseService.class);
	
	private BaseDao baseDao;
	
	public void setBaseDao(BaseDao baseDao) {
		this.baseDao = baseDao;
	}
	
	/**
	 * parameterObject에 들어있는 값을 id에 해당하는 쿼리문 실행 후 결과 리턴
	 * @param id 
	 * @param obj
	 * @return
	 */
	public int insert(String id, Object obj) {
		return this.baseDao.insert(id, obj);
	}
	
	/**
	 * parameterObject에 들어있는 값을 id에 해당하는 쿼리문 실행 후 결과 리턴
	 * @param id
	 * @param paramMap
	 * @return
	 */
	public int insert(String id, Map<String, Object> paramMap) {
		return this.baseDao.insert(id, paramMap);
	}
	
	/**
	 * parameterObject에 들어있는 값을 id에 해당하는 쿼리문 실행 후 결과 리턴
	 * @param id
	 * @param paramMap
	 * @return
	 */
	public int update(String id, Map<String, Object> paramMap) {
		return this.baseDao.update(id, paramMap);
	}
	
	/**
	 * parameterObject에 들어있는 값을 id에 해당하는 쿼리문 실행 후 결과 리턴
	 * @param id
	 * @param paramMap
	 * @return
	 */
	@Transactional
	public int updateList(String id, MultiValueMap<String, Object> paramMap) {
		// Turns column lists into one update per row. The row count is the longest list, and a key
		// with a single value is reused on every row. For example, {a:[1,2,3], b:[x]} runs three
		// updates: (1,x), (2,x), (3,x). Lists with more than one value must all have that same
		// length.
		int result = 0;
		int maxSize = 0;
		Set<String> keySet = paramMap.keySet();
		for(String key : keySet) {
			int size = paramMap.get(key).size();
			if(maxSize < size) maxSize = size;
		}
		Map<String, Object> insertMap = new HashMap<String, Object> ();
		List<Object> tempList = null;
		for(int i=0; i<maxSize; i++) {
			for(String key : keySet) {
				tempList = paramMap.get(key);
				if(tempList.size() > 1) {
					insertMap.put(key, tempList.get(i));
				} else {
					insertMap.put(key, tempList.get(0));
				}
			}
			// Returns the total rows affected. With @Transactional, when called through a Spring
			// proxy, all the updates commit or roll back together.
			result += baseDao.update(id, insertMap);
			// The map is reused for every row, so it is cleared to keep one row's values out of
			// the next.
			insertMap.clear();
		}
		return result;
	}
	
	/**
	 * parameterObject에 들어있는 값을 id에 해당하는 쿼리문 실행 후 결과 리턴
	 * @param id
	 * @param paramMap
	 * @return
	 */
	public int delete(String id, Map<String, Object> paramMap) {
		return this.baseDao.delete(id, paramMap);
	}
	

	/**
	 * parameterObject에 들어있는 값을 id에 해당하는 쿼리문 실행 후 결과 리턴
	 * @param idArray
	 * @param paramMap
	 * @return
	 */ 
	public int[] delete(String[] idArray, Map<String, Object> paramMap) {
		// A null idArray gives an empty result and runs no deletes. Each id runs its own delete
		// with the same paramMap, and its row count goes in the matching slot.
		int length = idArray == null ? 0 : idArray.length;
		int[] rowCountArray = new int[length];
		Arrays.fill(rowCountArray, 0);
		for(int i=0; i<length; i++) {
			rowCountArray[i] = this.baseDao.delete(idArray[i], paramMap);
		}
		return rowCountArray;
	}
	
	/**
	 * parameterObject에 들어있는 값을 id에 해당하는 쿼리문 실행 후 결과를 리턴한다.
	 * @param id
	 * @return
	 */
	public Object selectOne(String id) {
		return this.baseDao.selectOne(id);
	}
	
	/**
	 * parameterObject에 들어있는 값을 id에 해당하는 쿼리문 실행 후 결과를 리턴한다.
	 * @param id
	 * @param paramMap
	 * @return
	 */
	public Object selectOne(String id, Map<String, Object> paramMap) {
		return this.baseDao.selectOne(id, paramMap);
	}

	/**
	 * parameterObject에 들어있는 값을 id에 해당하는 쿼리문 실행 후 결과 List를 리턴한다.
	 * @param id
	 * @return
	 */
	public List selectList(String id) {
		return this.baseDao.selectList(id);
	}

	/**
	 * parameterObject에 들어있는 값을 id에 해당하는 쿼리문 실행 후 결과 List를 리턴한다.
	 * @param id
	 * @param paramMap
	 * @return
	 */
	public List selectList(String id, Map<String, Object> paramMap) {
		return this.baseDao.selectList(id, paramMap);
	}
	
}
