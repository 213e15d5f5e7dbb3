/*
 * STAND-IN, NOT THE REAL SERVICE: part of the cloud stand-in (see CloudStandIn).
 */
package stubs.cloud;

class DeviceSettingsCommands {

	static void register(CloudStandIn cloud) {
	}
}
