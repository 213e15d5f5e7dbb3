package com.zalvavel.httpclient.utils;

import com.zalvavel.httpclient.HttpClientException;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Turns the cloud's XML replies into values. A value's key is the path of element names below the
 * skipped levels, joined with "."; with one level skipped, &lt;response&gt;&lt;reservation&gt;&lt;id&gt;
 * gives "reservation.id". A leaf within the skipped levels is keyed by its own name.
 */
public class XmlUtils {

	public static Document read(InputStream input) throws DocumentException {
		return new SAXReader().read(input);
	}

	private static Document read(String xml) throws HttpClientException {
		try {
			return new SAXReader().read(new StringReader(xml));
		} catch (DocumentException e) {
			throw new HttpClientException("Failed to parse XML document: " + xml, e);
		}
	}

	/**
	 * @param xpath the element to read from, or null for the document's root.
	 * @param requiredProperties if not null, only these keys are returned.
	 * @param nLevelsToSkip how many outer levels, the root being the first, are left out of keys.
	 */
	public static Map<String, String> parseResponse(String xml, String xpath, Set<String> requiredProperties, int nLevelsToSkip) throws HttpClientException {
		Map<String, String> values = new HashMap<String, String>();
		for (Element element : selectElements(read(xml), xpath)) {
			addValues(element, 1, null, nLevelsToSkip, requiredProperties, values);
		}
		return values;
	}

	/**
	 * @param childName if not null, the text of this child of each node is taken instead of the node's own.
	 */
	public static List<String> parseListResponse(String xml, String xpath, String childName) throws HttpClientException {
		List<String> values = new LinkedList<String>();
		for (Element element : selectElements(read(xml), xpath)) {
			values.add(childName == null ? element.getTextTrim() : element.elementTextTrim(childName));
		}
		return values;
	}

	/**
	 * Each node the xpath selects gives one map, with the node itself as the first level.
	 */
	public static List<Map<String, String>> parseListMapResponse(String xml, String xpath, Set<String> requiredItems, int nLevelsToSkip) throws HttpClientException {
		List<Map<String, String>> values = new LinkedList<Map<String, String>>();
		for (Element element : selectElements(read(xml), xpath)) {
			Map<String, String> map = new HashMap<String, String>();
			addValues(element, 1, null, nLevelsToSkip, requiredItems, map);
			values.add(map);
		}
		return values;
	}

	private static List<Element> selectElements(Document document, String xpath) {
		List<Element> elements = new LinkedList<Element>();
		if (xpath == null) {
			elements.add(document.getRootElement());
		} else {
			for (Node node : document.selectNodes(xpath)) {
				if (node instanceof Element) {
					elements.add((Element)node);
				}
			}
		}
		return elements;
	}

	private static void addValues(Element element, int level, String path, int nLevelsToSkip, Set<String> required, Map<String, String> values) {
		String elementPath = path;
		if (level > nLevelsToSkip) {
			elementPath = path == null ? element.getName() : path + "." + element.getName();
		}
		List<Element> children = element.elements();
		if (children.isEmpty()) {
			String key = elementPath == null ? element.getName() : elementPath;
			if (required == null || required.contains(key)) {
				values.put(key, element.getText());
			}
		}
		for (Element child : children) {
			addValues(child, level + 1, elementPath, nLevelsToSkip, required, values);
		}
	}
}
