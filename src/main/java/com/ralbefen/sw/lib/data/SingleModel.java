/*
 * Record map whose entries keep insertion order, so toString prints them in the order they were
 * put, under the bracketed name. The getters convert stored values when they are read.
 */
package com.ralbefen.sw.lib.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 한 레코드(또는 설정 묶음)를 담는 Map. iBatis의 parameterClass/resultClass로 쓰이며
 * 키는 대문자 컬럼 alias 이다.
 */
public class SingleModel extends LinkedHashMap<Object, Object> {
	private static final long serialVersionUID = 1L;

	private String name = "";

	public SingleModel() {
	}

	public SingleModel(String name) {
		this.name = name;
	}

	public void set(String key, Object value) {
		put(key, value);
	}

	/**
	 * 값을 문자열로 반환한다. 숫자도 문자열로 바꾸며, 없으면 null.
	 */
	public String getString(Object key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(Object key) {
		Object value = get(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		// A missing key becomes the text "null" and throws NumberFormatException, while " 42"
		// gives 42.
		return Integer.parseInt(String.valueOf(value).trim());
	}

	public boolean getBoolean(Object key) {
		Object value = get(key);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		// Anything other than "true" in any case, including a missing key, yields false.
		return Boolean.parseBoolean(String.valueOf(value).trim());
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("[" + name + "]");
		for (Map.Entry<Object, Object> entry : entrySet())
			sb.append("\n").append(entry.getKey()).append("=").append(entry.getValue());
		return sb.toString();
	}
}
