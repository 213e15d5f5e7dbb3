package com.zalvavel.selenium.util;

import com.google.common.base.Function;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.dom.MobileDOMApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the plain Java form of an executeScript result (from JsonToBeanConverter) back into
 * driver objects: a map with an "ELEMENT" entry is an element of the page, whose value is its
 * xpath, and becomes an element of the application; lists and other maps are converted entry by
 * entry; other values (strings, booleans, Long, Double, null) pass unchanged.
 */
public class MobileExecuteScriptResultConverter implements Function<Object, Object> {

	private MobileDOMApplication _application;

	public MobileExecuteScriptResultConverter(MobileDOMApplication application) {
		_application = application;
	}

	@Override
	public Object apply(Object result) {
		if (result instanceof Collection) {
			List<Object> converted = new ArrayList<Object>();
			for (Object item : (Collection<?>) result) {
				converted.add(apply(item));
			}
			return converted;
		}

		if (result instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) result;
			if (map.containsKey(MobileExecuteScriptArgumentConverter.ELEMENT_KEY)) {
				String xpath = String.valueOf(map.get(MobileExecuteScriptArgumentConverter.ELEMENT_KEY));
				return _application.createWebElement(ByMobile.xpath(xpath));
			}
			Map<Object, Object> converted = new HashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				converted.put(entry.getKey(), apply(entry.getValue()));
			}
			return converted;
		}

		return result;
	}
}
