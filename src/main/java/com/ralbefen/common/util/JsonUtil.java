package com.ralbefen.common.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * <pre>
 * Json 데이터 처리를 위한 클래스 (jackson 사용)
 * </pre>
 * @Class Name : JsonUtil
 *
 */
public class JsonUtil {

	/**
	 * object 형태의 데이터를 json 형태의 데이터로 변환한다.
	 * @param obj
	 * @param prettyPrint
	 * @return
	 * @throws Exception
	 */
	public static String toJson(Object obj, boolean prettyPrint) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		String json = null;
		if(prettyPrint){
			json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
		} else {
			json = objectMapper.writeValueAsString(obj);
		}
		// A null object serializes to "null", which is returned as "{}" instead.
		return (json!=null&&!"null".equals(json))?json:"{}";
	}
	/**
	 * json 데이터를 object 형태로 변환한다.
	 * @param json
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> T toObject(final String json, final Class<T> clazz) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		// These two settings accept raw control characters inside strings and a backslash before
		// any character, which strict JSON rejects.
		objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		objectMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER,true);
		return objectMapper.readValue(json, clazz);
	}

	/**
	 * json 데이터를 List 형태로 변환한다.
	 *
	 * @param json
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List toList(String json, Class<?> clazz) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		// Building List<clazz> makes the elements bind to clazz, not to generic maps.
		return objectMapper.readValue(json, objectMapper.getTypeFactory().constructParametricType(List.class, clazz));
	}
}
