/*
 * STAND-IN, NOT THE REAL SERVICE: part of the cloud stand-in (see CloudStandIn). Device lifecycle,
 * rotation, screenshots, applications, the device log, debug logs, audio injection and files.
 * State kept per device (Device.state): "open" (Boolean), the parameters of the last "handset
 * open/close/ready/reboot/recover" under the command's name, "applications" (name -> install
 * parameters with "identifier"), "debugLogs" (Boolean), "audio" (the parameters of the last
 * injection) and "files" (device path -> content). Rotation changes the "position" property.
 */
package stubs.cloud;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubs.cloud.CloudStandIn.Command;
import stubs.cloud.CloudStandIn.CommandFailure;
import stubs.cloud.CloudStandIn.Device;

class DeviceCommands {

	static void register(CloudStandIn cloud) {
		for (String lifecycle : new String[] {"open", "close", "ready", "reboot", "recover"}) {
			cloud.commands.put("handset " + lifecycle, command -> {
				Device device = cloud.device(command);
				device.state.put("handset " + lifecycle, options(command));
				device.state.put("open", !"close".equals(lifecycle));
				return null;
			});
		}
		cloud.commands.put("handset rotate", command -> {
			String state = command.param("state");
			if (!"portrait".equals(state) && !"landscape".equals(state)) {
				throw new CommandFailure("Unknown rotate state " + state);
			}
			cloud.device(command).properties.put("position", state);
			return null;
		});
		cloud.commands.put("screen image", command -> screenImage(cloud, command));
		cloud.commands.put("application install", command -> {
			String file = command.param("file");
			item(cloud, file);
			if (command.param("certificate.file") != null) {
				item(cloud, command.param("certificate.file"));
			}
			String name = file.substring(file.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
			Map<String, String> application = options(command);
			application.put("identifier", "stand.in." + name.toLowerCase());
			for (Map.Entry<String, String> secured : command.secured.entrySet()) {
				application.put("secured:" + secured.getKey(), secured.getValue());
			}
			applications(cloud.device(command)).put(name, application);
			return null;
		});
		cloud.commands.put("application reset", command -> {
			applications(cloud.device(command)).clear();
			return null;
		});
		cloud.commands.put("application find", command -> {
			Map<String, Map<String, String>> applications = applications(cloud.device(command));
			String name = command.param("name");
			if (name != null) {
				for (Map.Entry<String, Map<String, String>> application : applications.entrySet()) {
					if (application.getKey().equals(name) || application.getValue().get("identifier").equals(name)) {
						return "true";
					}
				}
				return "false";
			}
			List<String> found = new ArrayList<>();
			for (Map.Entry<String, Map<String, String>> application : applications.entrySet()) {
				found.add("true".equals(command.param("identifier")) ? application.getValue().get("identifier") : application.getKey());
			}
			return String.join(",", found);
		});
		cloud.commands.put("handset log", command -> log(cloud, command));
		cloud.commands.put("debug start", command -> {
			cloud.device(command).state.put("debugLogs", true);
			return null;
		});
		cloud.commands.put("debug stop", command -> {
			if (cloud.device(command).state.put("debugLogs", false) != Boolean.TRUE) {
				throw new CommandFailure("Debug logs are not started on " + command.param("handsetId"));
			}
			return null;
		});
		cloud.commands.put("audio inject", command -> {
			item(cloud, command.param("key"));
			cloud.device(command).state.put("audio", options(command));
			return null;
		});
		cloud.commands.put("media put", command -> {
			files(cloud.device(command)).put(command.param("handsetFile"), item(cloud, command.param("repositoryFile")));
			return null;
		});
		cloud.commands.put("media get", command -> {
			cloud.repository.put("media/" + command.param("repositoryFile"), fileOrFolder(files(cloud.device(command)), command.param("handsetFile")));
			return null;
		});
		cloud.commands.put("media delete", command -> {
			if (files(cloud.device(command)).remove(command.param("handsetFile")) == null) {
				throw new CommandFailure("No file " + command.param("handsetFile"));
			}
			return null;
		});
	}

	/** The command's parameters without the device id. */
	private static Map<String, String> options(Command command) {
		Map<String, String> options = new LinkedHashMap<>(command.params);
		options.remove("handsetId");
		return options;
	}

	private static byte[] item(CloudStandIn cloud, String key) throws CommandFailure {
		byte[] content = key == null ? null : cloud.repository.get("media/" + key);
		if (content == null) {
			throw new CommandFailure("No repository item " + key);
		}
		return content;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> applications(Device device) {
		return (Map<String, Map<String, String>>) device.state.computeIfAbsent("applications", key -> new LinkedHashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, byte[]> files(Device device) {
		return (Map<String, byte[]>) device.state.computeIfAbsent("files", key -> new TreeMap<>());
	}

	/** A PNG of a tenth of the device's resolution, turned by its position; also an IMAGE report attachment. */
	private static String screenImage(CloudStandIn cloud, Command command) throws CommandFailure {
		Device device = cloud.device(command);
		String key = command.param("key");
		if (key == null || key.isEmpty()) {
			throw new CommandFailure("No key for the screen image");
		}
		int width = Integer.parseInt(device.properties.get("resolution_width")) / 10;
		int height = Integer.parseInt(device.properties.get("resolution_height")) / 10;
		boolean landscape = "landscape".equals(device.properties.get("position"));
		BufferedImage image = new BufferedImage(landscape ? height : width, landscape ? width : height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(device.id.hashCode()));
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new CommandFailure("Failed to make the screen image: " + e);
		}
		cloud.repository.put("media/" + key, png.toByteArray());
		String path = "images/" + device.id + "_" + (command.execution.attachments.size() + 1) + ".png";
		command.execution.attachments.add(new String[] {device.id, "IMAGE", path});
		command.execution.attachmentContent.put(path, png.toByteArray());
		return null;
	}

	/**
	 * The device log: a line per command run so far in the execution (the log command itself
	 * excluded), stamped now, in the form of the device's OS; "tail" keeps the last lines.
	 */
	private static String log(CloudStandIn cloud, Command command) throws CommandFailure {
		Device device = cloud.device(command);
		String os = device.properties.get("os");
		Date now = new Date();
		List<String> commands = command.execution.commands;
		List<String> lines = new ArrayList<>();
		// The lines are made up from the commands run so far in the execution, not read from the
		// device's own log.
		for (int i = 0; i < commands.size() - 1; i++) {
			String text = "Executed " + commands.get(i);
			if ("Android".equals(os)) {
				lines.add("[ " + new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(now) + " " + command.execution.id + ":" + (i + 1) + " I/CloudCommand ]");
				lines.add(text);
			} else if ("iOS".equals(os)) {
				lines.add(new SimpleDateFormat("MMM dd HH:mm:ss").format(now) + " " + device.properties.get("model") + " CloudCommand[" + command.execution.id + "] <Notice>: " + text);
			} else {
				lines.add("guid:0x" + Integer.toHexString(commands.get(i).hashCode()).toUpperCase() + " time: " + new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy").format(now)
						+ "  severity:5 type:2 app:CloudCommand data:" + text);
			}
		}
		if (command.param("tail") != null) {
			int tail = Integer.parseInt(command.param("tail"));
			lines = lines.subList(Math.max(0, lines.size() - tail), lines.size());
		}
		return String.join("\n", lines);
	}

	/** A device file's content, or a zip of the files under a device folder. */
	private static byte[] fileOrFolder(Map<String, byte[]> files, String path) throws CommandFailure {
		if (files.containsKey(path)) {
			return files.get(path);
		}
		String folder = path.endsWith("/") ? path : path + "/";
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		boolean found = false;
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				if (file.getKey().startsWith(folder)) {
					out.putNextEntry(new ZipEntry(file.getKey().substring(folder.length())));
					out.write(file.getValue());
					found = true;
				}
			}
		} catch (IOException e) {
			throw new CommandFailure("Failed to pack " + path + ": " + e);
		}
		if (!found) {
			throw new CommandFailure("No file or folder " + path);
		}
		return zip.toByteArray();
	}
}
