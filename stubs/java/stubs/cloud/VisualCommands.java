/*
 * STAND-IN, NOT THE REAL SERVICE: part of the cloud stand-in (see CloudStandIn).
 *
 * Text and image recognition on a device's screen, which is the front screen of NativeCommands:
 * its controls with a text are the texts on the screen, at the control's position. A text is
 * found where a control's text contains it; an image (which must be in the repository) where a
 * control's id is the image's file name without extension. A find with relation.direction (and
 * relation.inline) only looks on that side of (and in line with) the region found just before.
 * What a command located is answered as "analysis" (left, top, width, height). The edit field of
 * a label is the control itself when it is an edit field, else the next edit field after it.
 */
package stubs.cloud;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubs.cloud.CloudStandIn.Command;
import stubs.cloud.CloudStandIn.CommandFailure;

class VisualCommands {

	private static final String EDIT = "android.widget.EditText";

	static void register(CloudStandIn cloud) {
		for (String kind : new String[] {"text", "image"}) {
			cloud.commands.put(kind + " find", command -> String.valueOf(locate(cloud, command, kind, "content") != null));
			cloud.commands.put(kind + " select", command -> {
				NativeCommands.focus(found(cloud, command, kind, "content"));
				return null;
			});
			cloud.commands.put("edit-" + kind + " set", command -> {
				String text = command.secured.containsKey("text") ? command.secured.get("text") : command.param("text");
				edit(found(cloud, command, kind, "label")).setAttribute("text", text == null ? "" : text);
				return null;
			});
			cloud.commands.put("edit-" + kind + " get", command -> {
				String text = edit(found(cloud, command, kind, "label")).getAttribute("text");
				return text.isEmpty() ? null : text;
			});
		}
		cloud.commands.put("screen text", command -> {
			List<String> texts = new ArrayList<>();
			for (Element control : controls(cloud, command)) {
				if (!control.getAttribute("text").isEmpty()) {
					texts.add(control.getAttribute("text"));
				}
			}
			return String.join("\n", texts);
		});
	}

	private static List<Element> controls(CloudStandIn cloud, Command command) throws CommandFailure {
		Document screen = NativeCommands.frontScreen(cloud, command);
		return screen == null ? List.of() : CloudStandIn.select(screen, "//control");
	}

	/** The control the text or image names, or null; a match is kept and answered as "analysis". */
	private static Element locate(CloudStandIn cloud, Command command, String kind, String param) throws CommandFailure {
		String value = command.param(param);
		if (value == null) {
			throw new CommandFailure("Parameter " + param + " is required");
		}
		if ("image".equals(kind)) {
			if (!cloud.repository.containsKey("media/" + value)) {
				throw new CommandFailure("Image " + value + " is not in the repository");
			}
			String name = value.substring(value.lastIndexOf('/') + 1);
			value = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		}
		String direction = command.param("relation.direction");
		boolean inline = "yes".equals(command.param("relation.inline"));
		int[] reference = (int[]) cloud.device(command).state.get("visual.region");
		Element match = null;
		int best = Integer.MAX_VALUE;
		for (Element control : controls(cloud, command)) {
			int[] region = region(control);
			boolean named = "image".equals(kind) ? value.equals(control.getAttribute("id"))
					: !control.getAttribute("text").isEmpty() && control.getAttribute("text").contains(value);
			if (!named) {
				continue;
			}
			int distance = 0;
			if (direction != null) {
				if (reference == null) {
					throw new CommandFailure("No reference element for relation " + direction);
				}
				distance = distance(direction, inline, reference, region);
			}
			if (distance >= 0 && distance < best) {
				match = control;
				best = distance;
			}
		}
		if (match != null) {
			int[] region = region(match);
			cloud.device(command).state.put("visual.region", region);
			command.reply.put("analysis", "left=" + region[0] + ",top=" + region[1] + ",width=" + region[2] + ",height=" + region[3]);
		}
		return match;
	}

	private static Element found(CloudStandIn cloud, Command command, String kind, String param) throws CommandFailure {
		Element control = locate(cloud, command, kind, param);
		if (control == null) {
			throw new CommandFailure("No " + kind + " " + command.param(param) + " on the screen");
		}
		return control;
	}

	/** How far the region lies in that direction of the reference; -1 when it does not. */
	private static int distance(String direction, boolean inline, int[] reference, int[] region) throws CommandFailure {
		boolean vertical = "above".equals(direction) || "below".equals(direction);
		int axis = vertical ? 1 : 0;
		int gap;
		switch (direction) {
		case "below":
		case "right":
			gap = region[axis] - (reference[axis] + reference[axis + 2]);
			break;
		case "above":
		case "left":
			gap = reference[axis] - (region[axis] + region[axis + 2]);
			break;
		default:
			throw new CommandFailure("Unknown relation direction " + direction);
		}
		int across = 1 - axis;
		boolean inLine = region[across] < reference[across] + reference[across + 2] && reference[across] < region[across] + region[across + 2];
		return gap < 0 || (inline && !inLine) ? -1 : gap;
	}

	private static int[] region(Element control) {
		return new int[] {Integer.parseInt(control.getAttribute("x")), Integer.parseInt(control.getAttribute("y")),
				Integer.parseInt(control.getAttribute("width")), Integer.parseInt(control.getAttribute("height"))};
	}

	private static Element edit(Element control) throws CommandFailure {
		for (Node node = control; node != null; node = node.getNextSibling()) {
			if (node instanceof Element && EDIT.equals(((Element) node).getAttribute("class"))) {
				return (Element) node;
			}
		}
		throw new CommandFailure("No edit field at " + control.getAttribute("text"));
	}
}
