package com.ralbefen.common.jeonmun;

import com.ralbefen.common.util.JsonUtil;
import com.ralbefen.common.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * @description json 형태의 전문을 파싱하기 위한 클래스 "name":"name1"             ex)
 *              jsonJeonmun.getString("name") "name":["name1","name2"]
 *              jsonJeonmun.getString("name[0]") "nameInfo":{"name":"name1"}
 *              jsonJeonmun.getString("nameInfo.name")
 *              "nameInfo":{"name":["name1","name2"]}
 *              jsonJeonmun.getString("nameInfo.name[0]")
 *              "nameInfoList":[{"name":"name1"},{"name":"name2"}]
 *              jsonJeonmun.getString("nameInfoList[0].name") jsonJeonmun.getSize("nameInfoList")
 *              ===> 2
 * @packageName com.ralbefen.common.jeonmun
 * @fileName JsonJeonmun.java
 */
public class JsonJeonmun {
	private static final int NORMAL_TYPE = 1;
	private static final int ARRAY_TYPE = 2;
	private static final int OBJECT_TYPE = 3;
	private static final int OBJECT_ARRAY_TYPE = 4;

	private Map<String, Object> jsonMap;

	public JsonJeonmun(String data) throws Exception {
		// Null or blank input is parsed as an empty object.
		jsonMap = JsonUtil.toObject(StringUtil.defaultIfBlank(data, "{}"), Map.class);
		if (jsonMap == null) throw new IllegalArgumentException(data);
	}

	/**
	 * @description Get String Value
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		int dataType = getDataType(key);

		switch (dataType) {
			case NORMAL_TYPE: return getNomalString(key);
			case ARRAY_TYPE: return getArrayString(key);
			case OBJECT_TYPE: return getObjectString(key);
			case OBJECT_ARRAY_TYPE: return getObjectArrayString(key);
			default: return getNomalString(key);
		}
	}

	/**
	 * @description get Data Type
	 * @param key
	 * @return
	 */
	private int getDataType(String key) {
		// The type comes only from whether '.', '[' and ']' appear. "a.b" is OBJECT_TYPE, "a[0].b"
		// is OBJECT_ARRAY_TYPE, and "a[0]" is ARRAY_TYPE.
		if (key.indexOf('.') > -1) {
			// Object, Object Array Type
			if (key.indexOf('[') > -1 && key.indexOf(']') > -1) {
				return OBJECT_ARRAY_TYPE;
			} else {
				return OBJECT_TYPE;
			}
		} else {
			// Nomal, Array Type
			if (key.indexOf('[') > -1 && key.indexOf(']') > -1) {
				return ARRAY_TYPE;
			} else {
				return NORMAL_TYPE;
			}
		}
	}

	/**
	 * @description 일반 타입 String Data get
	 * @param key
	 * @return
	 */
	public String getNomalString(String key) {
		Object obj = jsonMap.get(key);
		// A missing key and a JSON null both throw here.
		if (obj == null) throw new NullPointerException("value of \"" + key + "\" is null");
		return String.valueOf(obj);
	}

	/**
	 * @description 일반 배열 타입 String Data get
	 * @param data
	 * @return
	 */
	public String getArrayString(String data) {
		String dataNm = data.substring(0, data.indexOf('['));
		Object object = jsonMap.get(dataNm);
		if (object == null) throw new NullPointerException("value of \"" + data + "\" is null");
		List itemList = (List) object;
		// The index is the text between the first '[' and the first ']', so "name[1]" gives 1.
		// Non-numeric text throws NumberFormatException, and an index out of range throws
		// IndexOutOfBoundsException.
		int index = Integer.parseInt(data.substring(data.indexOf('[') + 1, data.indexOf(']')));
		return String.valueOf(itemList.get(index));
	}

	/**
	 * @description Object type String Data get
	 * @param data
	 * @return
	 */
	public String getObjectString(String data) {
		// Splits on a literal dot and uses only the first two parts, so "a.b.c" reads "b" inside
		// "a".
		String[] array = data.split("[.]");
		String dataNm = array[0];
		String itemNm = array[1];

		Object object = jsonMap.get(dataNm);
		if (object == null) throw new NullPointerException("value of \"" + dataNm + "\" is null");
		Map map = (Map) object;

		Object val = map.get(itemNm);
		if (val == null) throw new NullPointerException("value of \"" + dataNm + "." + itemNm + " is null");
		return String.valueOf(val);
	}

	/**
	 * @description Object Array type String Data get
	 * @param data
	 * @return
	 */
	public String getObjectArrayString(String data) {
		int dotIdx = data.indexOf('.');
		if (dotIdx > -1 && dotIdx < data.indexOf('[')) {
			// object.field[index]: read the array "field" inside "object".
			String parentNm = data.substring(0, dotIdx);
			Object parent = jsonMap.get(parentNm);
			if (parent == null) throw new NullPointerException("value of \"" + parentNm + "\" is null");
			Object items = ((Map) parent).get(data.substring(dotIdx + 1, data.indexOf('[')));
			if (items == null) throw new NullPointerException("value of \"" + data + "\" is null");
			int itemIdx = Integer.parseInt(data.substring(data.indexOf('[') + 1, data.indexOf(']')));
			return String.valueOf(((List) items).get(itemIdx));
		}
		String dataNm = data.substring(0, data.indexOf('['));
		Object object = jsonMap.get(dataNm);
		if (object == null) throw new NullPointerException("value of \"" + dataNm + "\" is null");
		List list = (List) object;

		int index = Integer.parseInt(data.substring(data.indexOf('[') + 1, data.indexOf(']')));

		// Skips the two characters "]." so that "list[0].name" gives "name".
		String itemNm = data.substring(data.indexOf(']') + 2, data.length());

		// The list element must be a map, or the cast fails.
		Map map = (Map) list.get(index);
		Object val = map.get(itemNm);
		if (val == null) throw new NullPointerException("value of \"" + data + "\" is null");
		return String.valueOf(val);
	}

	/**
	 * @description 배열의 사이즈를 구한다.
	 * @param dataNm
	 * @return
	 */
	public int getSize(String dataNm) {
		Object object = jsonMap.get(dataNm);
		if (object == null) throw new NullPointerException("value of \"" + dataNm + "\" is null");
		// The value must be a JSON array, or the cast fails.
		return ((List) object).size();
	}

}
