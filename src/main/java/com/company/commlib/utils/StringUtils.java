/*
 * toInt trims first, so " 42 " gives 42, while null, "" and "4.2" give defValue.
 */
package com.company.commlib.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 字符串转int，为空或格式不对时返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
