/*
 * Treats a null list and a list with no elements alike as empty.
 */
package com.brasanix.lowest.base.utils;

import java.util.List;

public class MCListUtils {

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
