/*
 * Example: null and "" give false, while " " gives true, since whitespace is not trimmed.
 */
package com.kg.kgj.lock;

public class StringUtil {

	/**
	 * 字符串不为null且不为空串
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
