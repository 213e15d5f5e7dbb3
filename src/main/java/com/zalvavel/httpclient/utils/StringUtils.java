package com.zalvavel.httpclient.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtils {

	private static final String ITEM_SEPARATOR = ",";
	private static final String KEY_VALUE_SEPARATOR = "=";

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * Example: "a, b,c" gives [a, b, c]. A null or empty string gives null.
	 */
	public static List<String> asList(String value) {
		if (isEmpty(value)) {
			return null;
		}
		List<String> items = new ArrayList<String>();
		for (String item : value.split(ITEM_SEPARATOR)) {
			String trimmedItem = item.trim();
			if (!trimmedItem.isEmpty()) {
				items.add(trimmedItem);
			}
		}
		return items;
	}

	/**
	 * Example: "wifi=true, data=false" gives {wifi=true, data=false}. An item without "=" is
	 * skipped.
	 */
	public static Map<String, String> asMap(String value) {
		Map<String, String> map = new HashMap<String, String>();
		List<String> items = asList(value);
		if (items != null) {
			for (String item : items) {
				int index = item.indexOf(KEY_VALUE_SEPARATOR);
				if (index != -1) {
					map.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
				}
			}
		}
		return map;
	}

	/**
	 * Splits on runs of white space, leading white space giving no empty first token.
	 */
	public static String[] split(String value) {
		return org.apache.commons.lang3.StringUtils.split(value);
	}
}
