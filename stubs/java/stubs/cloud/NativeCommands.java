/*
 * STAND-IN, NOT THE REAL SERVICE: part of the cloud stand-in (see CloudStandIn).
 *
 * Native applications of a device. Each application the client opens (by identifier or by
 * package and activity) gets a small screen of native controls, kept as XML per package: a title
 * that reads the opened activity (or the identifier), a "User" label with an edit field below it
 * and an "OK" button, placed on the device's resolution. Texts set into controls stay until the
 * application's data is cleared or it is uninstalled. The open activities form a stack; the
 * device BACK key leaves the top one (the key then goes on to InputCommands). Uninstall removes
 * the application from those DeviceCommands installed. Finds evaluate the locator as an XPath on
 * the front screen and answer each match by its path. VisualCommands reads the same front screen.
 */
package stubs.cloud;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import stubs.cloud.CloudStandIn.Command;
import stubs.cloud.CloudStandIn.CommandFailure;
import stubs.cloud.CloudStandIn.CommandHandler;
import stubs.cloud.CloudStandIn.Device;

class NativeCommands {

	/** The native side of one device. */
	static class Apps {
		/** Screen (with the data set into it) per package. */
		final Map<String, Document> screens = new LinkedHashMap<>();
		/** Open activities, front first; each holds "package" and optionally "activity" and the intent. */
		final Deque<Map<String, String>> open = new ArrayDeque<>();
	}

	private static final String[] INTENT = {"action", "category", "data", "flags", "arguments"};

	static void register(CloudStandIn cloud) {
		cloud.commands.put("application open", command -> {
			Map<String, String> entry = new LinkedHashMap<>();
			entry.put("package", command.required("name"));
			open(cloud, command, entry);
			return null;
		});
		cloud.commands.put("application close", command -> {
			String name = command.required("name");
			if (!apps(cloud, command).open.removeIf(entry -> name.equals(entry.get("package")))) {
				throw new CommandFailure("Application " + name + " is not open");
			}
			return null;
		});
		cloud.commands.put("application uninstall", command -> {
			String name = command.required("name");
			// The installed applications are those of DeviceCommands: name -> parameters with "identifier".
			Map<?, ?> installed = (Map<?, ?>) cloud.device(command).state.getOrDefault("applications", new LinkedHashMap<>());
			if (!installed.entrySet().removeIf(app -> app.getKey().equals(name)
					|| name.equals(((Map<?, ?>) app.getValue()).get("identifier")))) {
				throw new CommandFailure("Application " + name + " is not installed");
			}
			Apps apps = apps(cloud, command);
			apps.open.removeIf(entry -> name.equals(entry.get("package")));
			apps.screens.remove(name);
			return null;
		});
		cloud.commands.put("activity open", command -> {
			Map<String, String> entry = new LinkedHashMap<>();
			entry.put("package", command.required("package"));
			entry.put("activity", command.required("activity"));
			for (String key : INTENT) {
				if (command.param(key) != null) {
					entry.put(key, command.param(key));
				}
			}
			if ("true".equals(command.param("clearData"))) {
				apps(cloud, command).screens.remove(entry.get("package"));
			}
			open(cloud, command, entry);
			return null;
		});
		cloud.commands.put("activity sync", command -> {
			Map<String, String> front = apps(cloud, command).open.peekFirst();
			for (String key : new String[] {"package", "activity"}) {
				String wanted = command.param(key);
				if (wanted != null && (front == null || !wanted.equals(front.get(key)))) {
					throw new CommandFailure("Activity " + command.params + " is not in front");
				}
			}
			return null;
		});
		CommandHandler keys = cloud.commands.get("presskey");
		cloud.commands.put("presskey", command -> {
			Apps apps = (Apps) cloud.device(command).state.get("native");
			if (apps != null && "BACK".equals(command.param("keySequence"))) {
				apps.open.pollFirst();
			}
			return keys == null ? null : keys.run(command);
		});
		cloud.commands.put("application info", command -> {
			String property = command.required("property");
			Map<String, String> front = apps(cloud, command).open.peekFirst();
			if ("source".equals(property)) {
				return CloudStandIn.escape(CloudStandIn.source(screen(cloud, command)));
			}
			if (front == null || !front.containsKey(property)) {
				throw new CommandFailure("Unknown application property " + property);
			}
			return front.get(property);
		});
		cloud.commands.put("application.element find", command -> {
			Node context = screen(cloud, command);
			if (command.param("root") != null) {
				List<Element> roots = CloudStandIn.select(context, xpath(command.param("root.by"), command.param("root")));
				if (roots.isEmpty()) {
					throw new CommandFailure("No element " + command.param("root"));
				}
				context = roots.get(0);
			}
			List<String> paths = new ArrayList<>();
			for (Element element : CloudStandIn.select(context, xpath(command.param("by"), command.param("value")))) {
				paths.add(path(element));
			}
			return paths.isEmpty() ? null : String.join(",", paths);
		});
		for (String object : new String[] {"application.element", "application.control"}) {
			cloud.commands.put(object + " info", command -> {
				String value = element(cloud, command).getAttribute(command.required("property"));
				return value.isEmpty() ? null : value;
			});
			cloud.commands.put(object + " set", command -> {
				String text = command.secured.containsKey("text") ? command.secured.get("text") : command.param("text");
				element(cloud, command).setAttribute("text", text == null ? "" : text);
				return null;
			});
			cloud.commands.put(object + " click", command -> {
				focus(element(cloud, command));
				return null;
			});
		}
	}

	static Apps apps(CloudStandIn cloud, Command command) throws CommandFailure {
		Device device = cloud.device(command);
		return (Apps) device.state.computeIfAbsent("native", key -> new Apps());
	}

	private static void open(CloudStandIn cloud, Command command, Map<String, String> entry) throws CommandFailure {
		Apps apps = apps(cloud, command);
		apps.open.addFirst(entry);
		if (!apps.screens.containsKey(entry.get("package"))) {
			apps.screens.put(entry.get("package"), newScreen(cloud.device(command)));
		}
	}

	private static Document newScreen(Device device) throws CommandFailure {
		int width = Integer.parseInt(device.properties.get("resolution_width"));
		int row = Integer.parseInt(device.properties.get("resolution_height")) / 10;
		String[][] controls = {{"title", "android.widget.TextView", ""}, {"userLabel", "android.widget.TextView", "User"},
				{"user", "android.widget.EditText", ""}, {"ok", "android.widget.Button", "OK"}};
		StringBuilder xml = new StringBuilder("<application>");
		for (int i = 0; i < controls.length; i++) {
			xml.append(String.format("<control id=\"%s\" class=\"%s\" text=\"%s\" x=\"0\" y=\"%d\" width=\"%d\" height=\"%d\" visibility=\"true\"/>",
					controls[i][0], controls[i][1], controls[i][2], i * row, width, row));
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml + "</application>")));
		} catch (Exception e) {
			throw new CommandFailure("Bad screen: " + e);
		}
	}

	/** The screen of the front activity, its root carrying what opened it; null when none is open. */
	static Document frontScreen(CloudStandIn cloud, Command command) throws CommandFailure {
		Apps apps = apps(cloud, command);
		Map<String, String> front = apps.open.peekFirst();
		if (front == null) {
			return null;
		}
		Document screen = apps.screens.get(front.get("package"));
		Element root = screen.getDocumentElement();
		while (root.getAttributes().getLength() > 0) {
			root.removeAttribute(root.getAttributes().item(0).getNodeName());
		}
		front.forEach(root::setAttribute);
		CloudStandIn.select(screen, "//control[@id='title']").get(0).setAttribute("text", front.getOrDefault("activity", front.get("package")));
		return screen;
	}

	private static Document screen(CloudStandIn cloud, Command command) throws CommandFailure {
		Document screen = frontScreen(cloud, command);
		if (screen == null) {
			throw new CommandFailure("No application is open on device " + command.param("handsetId"));
		}
		return screen;
	}

	/** The locator as an XPath on the screen; native locators of another kind are not supported. */
	private static String xpath(String by, String value) throws CommandFailure {
		String literal = "'" + value + "'";
		switch (by == null ? "" : by) {
		case "xpath":
			return value;
		case "id":
			return ".//*[@id=" + literal + "]";
		case "className":
			return ".//*[@class=" + literal + "]";
		case "name":
		case "linkText":
			return ".//*[@text=" + literal + "]";
		case "partialLinkText":
			return ".//*[contains(@text, " + literal + ")]";
		default:
			throw new CommandFailure("Find by " + by + " is not supported for native applications");
		}
	}


	/** The element a control or element command names: by and value, or the control id (an xpath). */
	private static Element element(CloudStandIn cloud, Command command) throws CommandFailure {
		String by = command.param("controlId") != null ? "xpath" : command.param("by");
		String value = command.param("controlId") != null ? command.param("controlId") : command.param("value");
		List<Element> elements = CloudStandIn.select(screen(cloud, command), xpath(by, value));
		if (elements.isEmpty()) {
			throw new CommandFailure("No element " + value);
		}
		return elements.get(0);
	}

	/** A click focuses the control. */
	static void focus(Element element) throws CommandFailure {
		for (Element control : CloudStandIn.select(element.getOwnerDocument(), "//control")) {
			control.removeAttribute("focused");
		}
		element.setAttribute("focused", "true");
	}

	/** An absolute path without commas, e.g. /application[1]/control[3]. */
	private static String path(Element element) {
		String path = "";
		for (Node node = element; node instanceof Element; node = node.getParentNode()) {
			int index = 1;
			for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
				index += sibling.getNodeName().equals(node.getNodeName()) ? 1 : 0;
			}
			path = "/" + node.getNodeName() + "[" + index + "]" + path;
		}
		return path;
	}


}
