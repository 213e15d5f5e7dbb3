package com.zalvavel.selenium.util;

import com.google.common.base.Function;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.by.ByMobileUtils;
import com.zalvavel.selenium.dom.MobileDOMElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns executeScript arguments into the values BeanToJsonConverter writes as JSON. Strings,
 * booleans, numbers and null pass unchanged; collections and arrays become lists and maps keep
 * their string keys, each converted in turn; an element becomes
 * {"ELEMENT": locator value, "by": locator type}, e.g. {"ELEMENT": "//div[1]", "by": "xpath"},
 * which the page side resolves to the DOM node.
 */
public class MobileExecuteScriptArgumentConverter implements Function<Object, Object> {

	public static final String ELEMENT_KEY = "ELEMENT";
	public static final String BY_KEY = "by";

	@Override
	public Object apply(Object arg) {
		if (arg == null || arg instanceof String || arg instanceof Boolean || arg instanceof Number) {
			return arg;
		}

		if (arg instanceof MobileDOMElement) {
			ByMobile by = ((MobileDOMElement) arg).getBy();
			Map<String, Object> element = new HashMap<String, Object>();
			element.put(ELEMENT_KEY, ByMobileUtils.getValue(by));
			element.put(BY_KEY, ByMobileUtils.getType(by));
			return element;
		}

		if (arg.getClass().isArray()) {
			arg = Arrays.asList((Object[]) arg);
		}

		if (arg instanceof Collection) {
			List<Object> converted = new ArrayList<Object>();
			for (Object item : (Collection<?>) arg) {
				converted.add(apply(item));
			}
			return converted;
		}

		if (arg instanceof Map) {
			Map<String, Object> converted = new HashMap<String, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
				if (!(entry.getKey() instanceof String)) {
					throw new IllegalArgumentException("All keys in Map script arguments must be strings: " + entry.getKey().getClass().getName());
				}
				converted.put((String) entry.getKey(), apply(entry.getValue()));
			}
			return converted;
		}

		throw new IllegalArgumentException("Argument is of an illegal type: " + arg.getClass().getName());
	}
}
