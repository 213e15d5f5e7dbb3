/*
 * STAND-IN, NOT THE REAL SERVICE: part of the cloud stand-in (see CloudStandIn). Device settings:
 * location, domains, network settings, virtual network, vitals, timezone, and the commands that
 * only act on the device (screen lock, notifications, application background, call, SMS, setup).
 * State kept per device (Device.state): "location" ("latitude,longitude"), "domains" (domain -> ip),
 * "network" (wifi/data/airplanemode -> "true"/"false", only those ever set), "vnetwork" (the
 * conditions of the running virtual network), "vitals" (monitor, or "all" when the start named none -> interval, or "" for none),
 * "timezone", and the parameters of each acting command under the command's name.
 * A device's own location and timezone are its "coordinates" and "timezone" properties; reset
 * returns to them. Stopping vitals adds a VITALS report attachment listing what was collected.
 */
package stubs.cloud;

import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.cloud.CloudStandIn.Command;
import stubs.cloud.CloudStandIn.CommandFailure;
import stubs.cloud.CloudStandIn.Device;

class DeviceSettingsCommands {

	static void register(CloudStandIn cloud) {
		cloud.commands.put("location set", command -> {
			String coordinates = String.valueOf(command.param("coordinates"));
			try {
				String[] values = coordinates.split(",", -1);
				if (values.length != 2 || Math.abs(Double.parseDouble(values[0])) > 90 || Math.abs(Double.parseDouble(values[1])) > 180) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				throw new CommandFailure("Bad coordinates " + coordinates);
			}
			cloud.device(command).state.put("location", coordinates);
			return null;
		});
		cloud.commands.put("location get", command -> {
			Device device = cloud.device(command);
			return (String) device.state.getOrDefault("location", device.properties.get("coordinates"));
		});
		cloud.commands.put("location reset", command -> {
			cloud.device(command).state.remove("location");
			return null;
		});
		cloud.commands.put("domain set", command -> {
			if (command.param("domain") == null || command.param("ip") == null) {
				throw new CommandFailure("Domain and ip are required");
			}
			map(cloud.device(command), "domains").put(command.param("domain"), command.param("ip"));
			return null;
		});
		cloud.commands.put("domain reset", command -> {
			map(cloud.device(command), "domains").clear();
			return null;
		});
		cloud.commands.put("network.settings set", command -> {
			Map<String, String> network = map(cloud.device(command), "network");
			for (String setting : List.of("wifi", "data", "airplanemode")) {
				String value = command.param(setting);
				if (value != null && !value.equals("enabled") && !value.equals("disabled")) {
					throw new CommandFailure("Bad " + setting + " value " + value);
				}
				if (value != null) {
					network.put(setting, String.valueOf(value.equals("enabled")));
				}
			}
			return null;
		});
		cloud.commands.put("network.settings get", command -> {
			StringBuilder settings = new StringBuilder();
			for (Map.Entry<String, String> setting : map(cloud.device(command), "network").entrySet()) {
				settings.append(settings.length() == 0 ? "" : ",").append(setting.getKey()).append("=").append(setting.getValue());
			}
			return settings.toString();
		});
		cloud.commands.put("vnetwork start", command -> {
			Device device = cloud.device(command);
			if (device.state.containsKey("vnetwork")) {
				throw new CommandFailure("A virtual network already runs on " + device.id);
			}
			map(device, "vnetwork").putAll(options(command));
			return null;
		});
		cloud.commands.put("vnetwork update", command -> {
			running(cloud.device(command), "vnetwork").putAll(options(command));
			return null;
		});
		cloud.commands.put("vnetwork stop", command -> {
			Device device = cloud.device(command);
			running(device, "vnetwork");
			device.state.remove("vnetwork");
			return null;
		});
		cloud.commands.put("monitor start", command -> {
			Map<String, String> vitals = map(cloud.device(command), "vitals");
			String interval = command.param("interval");
			for (String monitor : monitors(command, List.of("all"))) {
				vitals.put(monitor, interval == null ? "" : interval);
			}
			return null;
		});
		cloud.commands.put("monitor stop", command -> {
			Device device = cloud.device(command);
			Map<String, String> vitals = running(device, "vitals");
			StringBuilder collected = new StringBuilder("monitor,interval\n");
			for (String monitor : monitors(command, List.copyOf(vitals.keySet()))) {
				if (vitals.containsKey(monitor)) {
					collected.append(monitor).append(",").append(vitals.remove(monitor)).append("\n");
				}
			}
			if (vitals.isEmpty()) {
				device.state.remove("vitals");
			}
			String path = "vitals/" + device.id + "_" + (command.execution.attachments.size() + 1) + ".csv";
			command.execution.attachments.add(new String[] {device.id, "VITALS", path});
			command.execution.attachmentContent.put(path, collected.toString().getBytes(StandardCharsets.UTF_8));
			return null;
		});
		cloud.commands.put("timezone set", command -> {
			try {
				ZoneId.of(String.valueOf(command.param("timezone")));
			} catch (DateTimeException e) {
				throw new CommandFailure("Unknown timezone " + command.param("timezone"));
			}
			cloud.device(command).state.put("timezone", command.param("timezone"));
			return null;
		});
		cloud.commands.put("timezone get", command -> {
			Device device = cloud.device(command);
			return (String) device.state.getOrDefault("timezone", device.properties.get("timezone"));
		});
		cloud.commands.put("timezone reset", command -> {
			cloud.device(command).state.remove("timezone");
			return null;
		});
		for (String acting : List.of("screen lock", "notifications open", "application background", "gateway call", "gateway sms",
				"handset setup")) {
			cloud.commands.put(acting, command -> {
				cloud.device(command).state.put(acting, options(command));
				return null;
			});
		}
	}

	/** The command's parameters but the device. */
	private static Map<String, String> options(Command command) {
		Map<String, String> options = new LinkedHashMap<>(command.params);
		options.remove("handsetId");
		return options;
	}

	/** The monitors the command names, or those given when it names none. */
	private static List<String> monitors(Command command, List<String> none) {
		String monitors = command.param("monitors");
		return monitors == null ? none : List.of(monitors.split(","));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> map(Device device, String key) {
		return (Map<String, String>) device.state.computeIfAbsent(key, k -> new LinkedHashMap<String, String>());
	}

	private static Map<String, String> running(Device device, String key) throws CommandFailure {
		if (!device.state.containsKey(key)) {
			throw new CommandFailure("No " + key + " running on " + device.id);
		}
		return map(device, key);
	}
}
