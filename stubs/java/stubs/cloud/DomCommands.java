/*
 * STAND-IN, NOT THE REAL SERVICE: part of the cloud stand-in (see CloudStandIn).
 *
 * The browser of a device (Device.state "browser"): whether it is open, the URLs it visited (for
 * back and forward) and the page in front. The page for a URL is a small XHTML document naming
 * that URL (PAGE below): a heading, a hidden note, two links, a login form and an iframe, whose
 * own page is that of its src resolved against the page's URL. What is typed into fields and
 * which boxes are checked stays until the page is loaded again. Finds turn the locator into an
 * XPath on the document in scope and answer each match by its absolute path (a CSS path for CSS
 * selectors). Frame scopes are the paths of the frames, outermost first: a switch answers the
 * scopes sent with the new frame added, every page load (goto, navigate, a link, a form) answers
 * none. Clicking a link loads its href in the browser, clicking a submit button loads the form's
 * action with the form's fields as query, clicking a check box toggles it. The performance
 * properties are the times (epoch ms) at which the stand-in began loading the page, had its
 * document and was done. Scripts: "return arguments", "return arguments[N]", "return
 * document.title" and "return document.getElementById('ID')" are evaluated (elements resolved
 * against the document in scope); a script without return runs nothing; others fail. The
 * parameters of the last command of each name are kept in Device.state "browser sent" (command
 * name -> parameters, secured ones as "securedParam.NAME").
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import stubs.cloud.CloudStandIn.Command;
import stubs.cloud.CloudStandIn.CommandFailure;
import stubs.cloud.CloudStandIn.CommandHandler;

class DomCommands {

	/** The browser of one device. */
	static class Browser {
		boolean open;
		final List<String> history = new ArrayList<>();
		int current = -1;
		Document page;
		/** first_byte, dom_content_loaded, page_load of the page in front. */
		final Map<String, Long> timing = new LinkedHashMap<>();
	}

	private static final String PAGE = "<html><head><title>Page %1$s</title></head><body>"
			+ "<h1 id=\"heading\" class=\"title main\">%1$s</h1>"
			+ "<p id=\"note\" class=\"note\" style=\"display: none\">Hidden note</p>"
			+ "<a id=\"next\" href=\"next.html\">Next page</a><a id=\"home\" href=\"/\">Home page</a>"
			+ "<form id=\"login\" action=\"login\">"
			+ "<input id=\"user\" name=\"user\" type=\"text\" value=\"\"/>"
			+ "<input id=\"pass\" name=\"pass\" type=\"password\" value=\"\"/>"
			+ "<input id=\"remember\" name=\"remember\" type=\"checkbox\"/>"
			+ "<input id=\"code\" name=\"code\" type=\"text\" value=\"A1\" readonly=\"readonly\"/>"
			+ "<input id=\"go\" type=\"submit\" value=\"Sign in\"/>"
			+ "</form><iframe id=\"innerFrame\" name=\"inner\" src=\"inner/index.html\"></iframe></body></html>";

	private static final Pattern CSS = Pattern.compile("\\s*(>)\\s*|\\s+|([a-zA-Z][\\w-]*|\\*)|#([\\w-]+)|\\.([\\w-]+)"
			+ "|\\[([\\w-]+)(?:=['\"]?([^'\"\\]]*)['\"]?)?\\]|:nth-of-type\\((\\d+)\\)");

	static void register(CloudStandIn cloud) {
		put(cloud, "browser open", command -> {
			browser(cloud, command).open = true;
			return null;
		});
		put(cloud, "browser close", command -> {
			browser(cloud, command).open = false;
			command.reply.put("scopes", "0");
			return null;
		});
		put(cloud, "browser goto", command -> {
			Browser browser = browser(cloud, command);
			browser.open = true;
			visit(browser, command, command.required("url"));
			return null;
		});
		put(cloud, "browser navigate", command -> {
			Browser browser = browser(cloud, command);
			page(browser, command);
			String target = String.valueOf(command.param("target"));
			int to = browser.current + switch (target) {
			case "back" -> -1;
			case "forward" -> 1;
			case "refresh" -> 0;
			default -> throw new CommandFailure("Unknown navigate target " + target);
			};
			if (to < 0 || to >= browser.history.size()) {
				throw new CommandFailure("No page to go " + target + " to");
			}
			browser.current = to;
			load(browser, command);
			return null;
		});
		put(cloud, "browser clean", command -> {
			Browser browser = browser(cloud, command);
			if (browser.current >= 0) {
				String url = browser.history.get(browser.current);
				browser.history.clear();
				browser.history.add(url);
				browser.current = 0;
			}
			return null;
		});
		put(cloud, "browser sync", command -> {
			page(browser(cloud, command), command);
			return null;
		});
		put(cloud, "webpage info", command -> {
			Document document = scope(cloud, command);
			String property = command.required("property");
			switch (property) {
			case "docUrl":
				return document.getDocumentURI();
			case "docTitle":
				return title(document);
			case "innerHTML":
				return CloudStandIn.escape(CloudStandIn.source(document));
			case "userAgent":
				Map<String, String> device = cloud.device(command).properties;
				return "Mozilla/5.0 (" + device.get("os") + " " + device.get("osVersion") + "; " + device.get("model") + ") StandIn/1.0";
			case "performance":
				Long time = browser(cloud, command).timing.get(String.valueOf(command.param("performance")));
				if (time == null) {
					throw new CommandFailure("Unknown performance property " + command.param("performance"));
				}
				return time.toString();
			default:
				throw new CommandFailure("Unknown page property " + property);
			}
		});
		put(cloud, "webpage.element find", command -> {
			Node context = scope(cloud, command);
			if (command.param("root") != null) {
				context = first(context, command.param("root.by"), command.param("root"));
			}
			boolean css = "cssSelector".equals(command.param("by"));
			List<String> paths = new ArrayList<>();
			for (Element element : CloudStandIn.select(context, xpath(command.param("by"), command.required("value")))) {
				paths.add(path(element, css));
			}
			return paths.isEmpty() ? null : String.join(",", paths);
		});
		for (String object : new String[] {"webpage.element", "webpage.control"}) {
			put(cloud, object + " info", command -> property(element(cloud, command), command.required("property")));
			put(cloud, object + " set", command -> {
				Element field = element(cloud, command);
				if (!field.getTagName().equals("input") && !field.getTagName().equals("textarea")) {
					throw new CommandFailure("Element " + field.getTagName() + " takes no text");
				}
				String text = command.secured.containsKey("text") ? command.secured.get("text") : command.param("text");
				field.setAttribute("value", text == null ? "" : text);
				return null;
			});
			put(cloud, object + " click", command -> {
				click(browser(cloud, command), command, element(cloud, command));
				return null;
			});
		}
		put(cloud, "webpage.frame switchTo", command -> {
			Element frame = first(scope(cloud, command), command.param("by"), command.required("value"));
			if (!frame.getTagName().matches("i?frame")) {
				throw new CommandFailure("Element " + frame.getTagName() + " is not a frame");
			}
			List<String> scopes = new ArrayList<>();
			if (command.param("scope") != null) {
				scopes.addAll(List.of(command.param("scope").split(",")));
			}
			scopes.add(path(frame, false));
			command.reply.put("scopes", String.valueOf(scopes.size()));
			for (int i = 0; i < scopes.size(); i++) {
				command.reply.put("scope." + (i + 1), scopes.get(i));
			}
			return null;
		});
		put(cloud, "webpage execute", command -> execute(cloud, command));
	}

	/** Registers the handler so that it first keeps what the command sent. */
	@SuppressWarnings("unchecked")
	private static void put(CloudStandIn cloud, String name, CommandHandler handler) {
		cloud.commands.put(name, command -> {
			Map<String, String> sent = new LinkedHashMap<>(command.params);
			command.secured.forEach((key, value) -> sent.put("securedParam." + key, value));
			((Map<String, Object>) cloud.device(command).state.computeIfAbsent("browser sent", key -> new LinkedHashMap<>())).put(name, sent);
			return handler.run(command);
		});
	}

	private static Browser browser(CloudStandIn cloud, Command command) throws CommandFailure {
		return (Browser) cloud.device(command).state.computeIfAbsent("browser", key -> new Browser());
	}

	private static Document page(Browser browser, Command command) throws CommandFailure {
		if (!browser.open || browser.page == null) {
			throw new CommandFailure("No page is open in the browser of device " + command.param("handsetId"));
		}
		return browser.page;
	}

	/** Goes to the URL: forward history is dropped. */
	private static void visit(Browser browser, Command command, String url) throws CommandFailure {
		browser.history.subList(browser.current + 1, browser.history.size()).clear();
		browser.history.add(url);
		browser.current++;
		load(browser, command);
	}

	private static void load(Browser browser, Command command) throws CommandFailure {
		browser.timing.put("first_byte", System.currentTimeMillis());
		browser.page = parse(browser.history.get(browser.current));
		browser.timing.put("dom_content_loaded", System.currentTimeMillis());
		browser.timing.put("page_load", System.currentTimeMillis());
		command.reply.put("scopes", "0");
	}

	private static Document parse(String url) throws CommandFailure {
		try {
			String html = String.format(PAGE, CloudStandIn.escape(url));
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(html)));
			document.setDocumentURI(url);
			return document;
		} catch (Exception e) {
			throw new CommandFailure("Bad page: " + e);
		}
	}

	/** The document the scopes sent lead to: each scope is the path of a frame in the one before. */
	private static Document scope(CloudStandIn cloud, Command command) throws CommandFailure {
		Document document = page(browser(cloud, command), command);
		if (command.param("scope") != null) {
			for (String scope : command.param("scope").split(",")) {
				List<Element> frames = CloudStandIn.select(document, scope);
				if (frames.isEmpty() || !frames.get(0).getTagName().matches("i?frame")) {
					throw new CommandFailure("Scope " + scope + " is not a frame of " + document.getDocumentURI());
				}
				Element frame = frames.get(0);
				if (frame.getUserData("document") == null) {
					frame.setUserData("document", parse(resolve(frame, frame.getAttribute("src"))), null);
				}
				document = (Document) frame.getUserData("document");
			}
		}
		return document;
	}

	/** The element a control (by its id, an xpath) or element command names, in scope. */
	private static Element element(CloudStandIn cloud, Command command) throws CommandFailure {
		if (command.param("controlId") != null) {
			return first(scope(cloud, command), "xpath", command.param("controlId"));
		}
		return first(scope(cloud, command), command.param("by"), command.required("value"));
	}

	private static Element first(Node context, String by, String value) throws CommandFailure {
		List<Element> elements = CloudStandIn.select(context, xpath(by, value));
		if (elements.isEmpty()) {
			throw new CommandFailure("No element by " + by + " " + value);
		}
		return elements.get(0);
	}

	/** The locator as an XPath from the context node. */
	private static String xpath(String by, String value) throws CommandFailure {
		String literal = value.contains("'") ? "\"" + value + "\"" : "'" + value + "'";
		switch (by == null ? "" : by) {
		case "xpath":
			return value;
		case "id":
			return ".//*[@id=" + literal + "]";
		case "name":
			return ".//*[@name=" + literal + "]";
		case "className":
			return ".//*" + hasClass(literal);
		case "tagName":
			return ".//" + value.toLowerCase();
		case "linkText":
			return ".//a[normalize-space(.)=" + literal + "]";
		case "partialLinkText":
			return ".//a[contains(., " + literal + ")]";
		case "cssSelector":
			return css(value);
		default:
			throw new CommandFailure("Find by " + by + " is not supported for web pages");
		}
	}

	private static String hasClass(String literal) {
		return "[contains(concat(' ', normalize-space(@class), ' '), concat(' ', " + literal + ", ' '))]";
	}

	/** CSS selectors of tags, #id, .class, [attr], [attr=value] and :nth-of-type(n), joined by " " or ">". */
	private static String css(String selector) throws CommandFailure {
		String css = selector.trim();
		StringBuilder xpath = new StringBuilder(".");
		String axis = "//";
		Matcher token = CSS.matcher(css);
		for (int at = 0; at < css.length(); at = token.end()) {
			if (!token.find(at) || token.start() != at || token.group(2) != null && axis == null) {
				throw new CommandFailure("Css selector " + selector + " is not supported");
			}
			if (token.group(1) != null || token.group().isBlank()) {
				axis = token.group(1) != null ? "/" : "//";
				continue;
			}
			if (axis != null) {
				xpath.append(axis).append(token.group(2) != null ? token.group(2) : "*");
				axis = null;
			}
			if (token.group(3) != null) {
				xpath.append("[@id='").append(token.group(3)).append("']");
			} else if (token.group(4) != null) {
				xpath.append(hasClass("'" + token.group(4) + "'"));
			} else if (token.group(5) != null) {
				xpath.append("[@").append(token.group(5)).append(token.group(6) == null ? "" : "='" + token.group(6) + "'").append("]");
			} else if (token.group(7) != null) {
				xpath.append("[").append(token.group(7)).append("]");
			}
		}
		if (axis != null) {
			throw new CommandFailure("Css selector " + selector + " is not supported");
		}
		return xpath.toString();
	}


	/** The absolute path of the element in its document: /html[1]/body[1]/a[2], or html:nth-of-type(1) > ... */
	private static String path(Element element, boolean css) {
		Deque<String> steps = new ArrayDeque<>();
		for (Node node = element; node instanceof Element; node = node.getParentNode()) {
			int index = 1;
			for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
				index += sibling.getNodeName().equals(node.getNodeName()) ? 1 : 0;
			}
			steps.push(css ? node.getNodeName() + ":nth-of-type(" + index + ")" : node.getNodeName() + "[" + index + "]");
		}
		return css ? String.join(" > ", steps) : "/" + String.join("/", steps);
	}

	private static String property(Element element, String property) {
		switch (property) {
		case "htmlTag":
			return element.getTagName();
		case "text":
			return element.getTextContent().trim();
		case "displayed":
			return String.valueOf(!element.getAttribute("style").replace(" ", "").contains("display:none")
					&& !"hidden".equals(element.getAttribute("type")));
		case "selected":
			return String.valueOf(element.hasAttribute("checked") || element.hasAttribute("selected"));
		case "disabled":
		case "readonly":
			return String.valueOf(element.hasAttribute(property));
		default:
			return element.hasAttribute(property) ? element.getAttribute(property) : null;
		}
	}

	private static void click(Browser browser, Command command, Element element) throws CommandFailure {
		String type = element.getAttribute("type");
		if (element.getTagName().equals("a") && element.hasAttribute("href")) {
			visit(browser, command, resolve(element, element.getAttribute("href")));
		} else if (type.equals("checkbox") || type.equals("radio")) {
			if (element.hasAttribute("checked")) {
				element.removeAttribute("checked");
			} else {
				element.setAttribute("checked", "checked");
			}
		} else if (type.equals("submit")) {
			Node form = element;
			while (form instanceof Element && !((Element) form).getTagName().equals("form")) {
				form = form.getParentNode();
			}
			if (form instanceof Element) {
				StringBuilder query = new StringBuilder();
				for (Element field : CloudStandIn.select(form, ".//input[@name]")) {
					boolean box = field.getAttribute("type").matches("checkbox|radio");
					if (!box || field.hasAttribute("checked")) {
						String value = field.hasAttribute("value") ? field.getAttribute("value") : "on";
						query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(field.getAttribute("name"), StandardCharsets.UTF_8))
								.append("=").append(URLEncoder.encode(value, StandardCharsets.UTF_8));
					}
				}
				visit(browser, command, resolve(form, ((Element) form).getAttribute("action")) + query);
			}
		}
	}

	private static String resolve(Node node, String reference) throws CommandFailure {
		try {
			return URI.create(node.getOwnerDocument().getDocumentURI()).resolve(reference).toString();
		} catch (IllegalArgumentException e) {
			throw new CommandFailure("Bad address " + reference + ": " + e.getMessage());
		}
	}

	private static String title(Document document) throws CommandFailure {
		return CloudStandIn.select(document, "//title").get(0).getTextContent();
	}


	private static String execute(CloudStandIn cloud, Command command) throws CommandFailure {
		Document document = scope(cloud, command);
		String script = command.param("script");
		if (script == null) {
			byte[] content = cloud.repository.get("media/" + command.required("repositoryFile"));
			if (content == null) {
				throw new CommandFailure("No script " + command.param("repositoryFile"));
			}
			script = new String(content, StandardCharsets.UTF_8);
		}
		script = script.trim().replaceFirst(";$", "").trim();
		if (!script.startsWith("return ")) {
			return null;
		}
		String expression = script.substring("return ".length()).trim();
		JsonArray args = command.param("args") == null ? new JsonArray() : new JsonParser().parse(command.param("args")).getAsJsonArray();
		Matcher argument = Pattern.compile("arguments(?:\\[(\\d+)\\])?").matcher(expression);
		Matcher byId = Pattern.compile("document\\.getElementById\\((['\"])(.*)\\1\\)").matcher(expression);
		JsonElement result;
		if (argument.matches()) {
			if (argument.group(1) != null && Integer.parseInt(argument.group(1)) >= args.size()) {
				throw new CommandFailure("No argument " + argument.group(1));
			}
			result = resolve(document, argument.group(1) == null ? args : args.get(Integer.parseInt(argument.group(1))));
		} else if (byId.matches()) {
			List<Element> found = CloudStandIn.select(document, xpath("id", byId.group(2)));
			result = found.isEmpty() ? JsonNull.INSTANCE : reference(found.get(0));
		} else if (expression.equals("document.title")) {
			result = new JsonPrimitive(title(document));
		} else {
			throw new CommandFailure("The stand-in runs no script like " + script);
		}
		return result.toString();
	}

	/** The value with each element reference ({"ELEMENT": value, "by": type}) resolved in the document. */
	private static JsonElement resolve(Document document, JsonElement value) throws CommandFailure {
		if (value.isJsonArray()) {
			JsonArray resolved = new JsonArray();
			for (JsonElement item : value.getAsJsonArray()) {
				resolved.add(resolve(document, item));
			}
			return resolved;
		}
		if (value.isJsonObject()) {
			JsonObject object = value.getAsJsonObject();
			if (object.has("ELEMENT")) {
				String by = object.has("by") ? object.get("by").getAsString() : "xpath";
				return reference(first(document, by, object.get("ELEMENT").getAsString()));
			}
			JsonObject resolved = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
				resolved.add(entry.getKey(), resolve(document, entry.getValue()));
			}
			return resolved;
		}
		return value;
	}

	private static JsonObject reference(Element element) {
		JsonObject reference = new JsonObject();
		reference.addProperty("ELEMENT", path(element, false));
		return reference;
	}

}
