/*
 * STAND-IN, NOT THE REAL SERVICE: part of the cloud stand-in (see CloudStandIn).
 * Keyboard and touch commands: each device keeps, in state "input", what it received, one line
 * per command ("touch tap location=10,20 operation=single"). Secured parameters are listed under
 * their wire name "securedParam.NAME".
 */
package stubs.cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class InputCommands {

	static void register(CloudStandIn cloud) {
		for (String name : List.of("typetext", "presskey", "trackball roll", "keyboard display",
				"touch tap", "touch swipe", "touch gesture", "touch drag", "touch sequence")) {
			cloud.commands.put(name, command -> {
				StringBuilder line = new StringBuilder(name);
				for (Map.Entry<String, String> param : command.params.entrySet()) {
					if (!param.getKey().equals("handsetId")) {
						line.append(" ").append(param.getKey()).append("=").append(param.getValue());
					}
				}
				for (Map.Entry<String, String> param : command.secured.entrySet()) {
					line.append(" securedParam.").append(param.getKey()).append("=").append(param.getValue());
				}
				input(cloud.device(command)).add(line.toString());
				return null;
			});
		}
	}

	/** What the device received, in order. */
	@SuppressWarnings("unchecked")
	static List<String> input(CloudStandIn.Device device) {
		return (List<String>) device.state.computeIfAbsent("input", key -> new ArrayList<String>());
	}
}
