/*
 * Empties a collection or map in place, and does nothing when given null.
 */
package com.ralbefen.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Collection, Map 관련 유틸리티. null에 안전하다.
 */
public class CollectionUtil {

	public static void clear(Collection<?> collection) {
		if (collection != null)
			collection.clear();
	}

	/**
	 * Map does not extend Collection, so maps need this separate overload.
	 */
	public static void clear(Map<?, ?> map) {
		if (map != null)
			map.clear();
	}
}
