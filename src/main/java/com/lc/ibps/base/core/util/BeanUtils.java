/*
 * Counts an object as not empty unless it is null or an empty Collection, so strings and arrays
 * always count as not empty.
 */
package com.lc.ibps.base.core.util;

import java.util.Collection;

public class BeanUtils {
	/**
	 * 对象非空：null 与空集合为空
	 */
	public static boolean isNotEmpty(Object o) {
		if(o == null){
			return false;
		}
		if(o instanceof Collection){
			return !((Collection<?>) o).isEmpty();
		}
		
		return true;
	}
}
