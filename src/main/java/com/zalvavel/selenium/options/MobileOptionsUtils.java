/*
 * Stateless static helpers that a command builder calls one after another on the same parameter
 * map. Each options object is unpacked through its getters into the plain add helpers, which do
 * the null check and the string conversion. Enum options are sent through their own name methods,
 * and secrets go to a separate secured map that the caller passes alongside. Map.put replaces, so
 * a later helper writing the same name, such as a second timeout, overwrites the earlier value,
 * and the call order decides which one is sent.
 */
package com.zalvavel.selenium.options;

import com.zalvavel.selenium.MobileConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes command parameters and options into a command's parameter map. A null value or null
 * options add nothing, so the cloud's default applies. Boolean options are sent as "true" or
 * "false".
 */
public class MobileOptionsUtils {

	/**
	 * These are the two values that every boolean option in this class sends, except the wait
	 * option.
	 */
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	/**
	 * False value of the open command's wait option; the true value is WAIT_PARAM_NAME itself, as
	 * used in addDeviceOpenOptions.
	 */
	private static final String NO_WAIT = "nowait";
	/**
	 * Joins list values in addListCommandParameter, e.g. cpu and memory become cpu,memory.
	 */
	private static final String LIST_SEP = ",";

	/**
	 * Parameter names used only by this class; names shared with other classes come from
	 * MobileConstants.
	 */
	private static final String FULLSCREEN_PARAM_NAME = "fullscreen";
	private static final String BROWSER_PARAM_NAME = "browser";
	private static final String HOME_PARAM_NAME = "home";
	private static final String OS_PARAM_NAME = "os";
	private static final String OS_VERSION_PARAM_NAME = "osVersion";
	private static final String MODEL_PARAM_NAME = "model";
	private static final String MANUFACTURER_PARAM_NAME = "manufacturer";
	private static final String LANGUAGE_PARAM_NAME = "language";
	private static final String LOCALE_PARAM_NAME = "locale";
	private static final String MODE_PARAM_NAME = "mode";
	private static final String LATENCY_PARAM_NAME = "latency";
	private static final String PACKET_LOSS_PARAM_NAME = "packetLoss";
	private static final String BANDWIDTH_PARAM_NAME = "bandwidth";
	private static final String UPDATE_MODE_PARAM_NAME = "updateMode";
	private static final String SCREENSHOT_PARAM_NAME = "screenshot";

	// Plain parameters

	public static void addStringCommandParameter(String name, String value, Map<String, String> params) {
		// Only null is skipped: an empty string is still put, and a non-null value replaces any
		// earlier one under the same name.
		if (value != null) {
			params.put(name, value);
		}
	}

	public static void addIntegerCommandParameter(String name, Integer value, Map<String, String> params) {
		if (value != null) {
			// Sent in decimal, e.g. a timeout of 30 becomes "30".
			params.put(name, value.toString());
		}
	}

	/**
	 * Sends trueValue or falseValue, e.g. "wait" or "nowait".
	 */
	public static void addBooleanCommandParameter(String name, Boolean value, String trueValue, String falseValue, Map<String, String> params) {
		if (value != null) {
			// The null check comes first because unboxing a null Boolean would throw; e.g. false
			// with "true" and "false" gives "false".
			params.put(name, value ? trueValue : falseValue);
		}
	}

	/**
	 * Sends the values joined by commas, in list order. An empty list sends nothing.
	 */
	public static void addListCommandParameter(String name, List<String> values, Map<String, String> params) {
		// A null or empty list adds nothing, so the cloud's default applies instead of an empty
		// value.
		if (values != null && !values.isEmpty()) {
			params.put(name, String.join(LIST_SEP, values));
		}
	}

	/**
	 * A secured text goes into securedParams only, so it never reaches the plain parameters that
	 * are logged.
	 */
	public static void addTextParameter(Map<String, String> params, Map<String, String> securedParams, boolean secured, String name, String text) {
		// The text goes to exactly one of the two maps, never to both.
		Map<String, String> target = secured ? securedParams : params;
		addStringCommandParameter(name, text, target);
	}

	/**
	 * The timeout is in seconds.
	 */
	public static void addTimeoutCommandParameter(Integer timeout, Map<String, String> params) {
		addIntegerCommandParameter(MobileConstants.TIMEOUT_PARAM_NAME, timeout, params);
	}

	/**
	 * The page timeout is in seconds.
	 */
	public static void addPageTimeoutCommandParameter(Integer timeout, Map<String, String> params) {
		addIntegerCommandParameter(MobileConstants.PAGE_TIMEOUT_PARAM_NAME, timeout, params);
	}

	// Enum values

	public static void addBrowserTypeParameter(MobileBrowserType type, Map<String, String> params) {
		if (type != null) {
			// The browser is sent by its type name, not its constant name, e.g. PERFECTO_MOBILE
			// gives browser=cloud.
			params.put(BROWSER_PARAM_NAME, type.getTypeName());
		}
	}

	public static void addMobileDeviceProperty(MobileDeviceProperty property, Map<String, String> params) {
		if (property != null) {
			// Sent under the shared property parameter name, e.g. OS gives the value os.
			params.put(MobileConstants.PROPERTY_PARAM_NAME, property.getPropertyName());
		}
	}

	public static void addMobileKeyboardDisplayMode(MobileKeyboardDisplayMode mode, Map<String, String> params) {
		if (mode != null) {
			// E.g. HIDE gives mode=hide.
			params.put(MODE_PARAM_NAME, mode.getModeName());
		}
	}

	/**
	 * Maps each vital to its name in list order, e.g. CPU and BATTERY give cpu and battery, ready
	 * for addListCommandParameter. The list must not be null, since its size is read first; an
	 * empty list gives an empty result.
	 */
	public static List<String> getVitalNames(List<MobileDeviceVital> vitals) {
		List<String> names = new ArrayList<String>(vitals.size());
		for (MobileDeviceVital vital : vitals) {
			names.add(vital.getVitalName());
		}
		return names;
	}

	// Device options

	public static void addDeviceSelectOptions(MobileDeviceFindOptions options, Map<String, String> params) {
		if (options != null) {
			// Each criterion is put only when set, so an unset one does not narrow the search.
			addStringCommandParameter(OS_PARAM_NAME, options.getOs(), params);
			addStringCommandParameter(OS_VERSION_PARAM_NAME, options.getOsVersion(), params);
			addStringCommandParameter(MODEL_PARAM_NAME, options.getModel(), params);
			addStringCommandParameter(MANUFACTURER_PARAM_NAME, options.getManufacturer(), params);
			addStringCommandParameter(MobileConstants.LOCATION_PARAM_NAME, options.getLocation(), params);
		}
	}

	/**
	 * Wait is sent as "wait" or "nowait".
	 */
	public static void addDeviceOpenOptions(MobileDeviceOpenOptions options, Map<String, String> params) {
		if (options != null) {
			// The parameter name doubles as the true value, so true sends the name as its own
			// value and false sends nowait.
			addBooleanCommandParameter(MobileConstants.WAIT_PARAM_NAME, options.getWait(), MobileConstants.WAIT_PARAM_NAME, NO_WAIT, params);
		}
	}

	public static void addDeviceCloseOptions(MobileDeviceCloseOptions options, Map<String, String> params) {
		if (options != null) {
			addBooleanCommandParameter(HOME_PARAM_NAME, options.getHome(), TRUE, FALSE, params);
		}
	}

	public static void addDeviceHomeOptions(MobileDeviceHomeOptions options, Map<String, String> params) {
		if (options != null) {
			// The home timeout reuses the general timeout parameter, in seconds, so it replaces
			// any timeout already in the map.
			addTimeoutCommandParameter(options.getTimeout(), params);
		}
	}

	public static void addDeviceSetupOptions(MobileDeviceSetupOptions options, Map<String, String> params) {
		if (options != null) {
			// Language and locale are independent; either can be set without the other.
			addStringCommandParameter(LANGUAGE_PARAM_NAME, options.getLanguage(), params);
			addStringCommandParameter(LOCALE_PARAM_NAME, options.getLocale(), params);
		}
	}

	/**
	 * The certificate password goes into securedParams; everything else into params.
	 */
	public static void addApplicationInstallOptions(MobileApplicationInstallOptions options, Map<String, String> params, Map<String, String> securedParams) {
		if (options != null) {
			// Everything but the password goes into params; the certificate entry carries whatever
			// the options hold at the moment of this call.
			addBooleanCommandParameter(MobileConstants.INSTRUMENT_PARAM_NAME, options.getInstrument(), TRUE, FALSE, params);
			addBooleanCommandParameter(FULLSCREEN_PARAM_NAME, options.getFullscreen(), TRUE, FALSE, params);
			addStringCommandParameter(MobileConstants.CERTIFICATE_FILE_PARAM_NAME, options.getCertificate(), params);
			addStringCommandParameter(MobileConstants.CERTIFICATE_USER_PARAM_NAME, options.getCertificateUser(), params);
			addStringCommandParameter(MobileConstants.CERTIFICATE_PARAMS_PARAM_NAME, options.getCertificateParams(), params);
			// Secured is fixed to true here, so the password reaches only securedParams.
			addTextParameter(params, securedParams, true, MobileConstants.CERTIFICATE_PASSWORD_PARAM_NAME, options.getCertificatePassword());
		}
	}

	public static void addScreenshotOptions(MobileScreenshotOptions options, Map<String, String> params) {
		if (options != null) {
			// With no key set nothing is added.
			addStringCommandParameter(MobileConstants.KEY_PARAM_NAME, options.getRepositoryKey(), params);
		}
	}

	/**
	 * The key the screenshot is saved to and downloaded from, or null when the options give none.
	 */
	public static String getScreenshotRepositoryKey(MobileScreenshotOptions options) {
		// Gives the caller the key to download from without building a map; null options and an
		// unset key both give null.
		if (options != null) {
			return options.getRepositoryKey();
		}
		return null;
	}

	public static void addVitalOptions(MobileDeviceVitalOptions options, Map<String, String> params) {
		if (options != null) {
			// The interval is the time in seconds between two samples.
			addIntegerCommandParameter(MobileConstants.INTERVAL_PARAM_NAME, options.getInterval(), params);
		}
	}

	public static void addNetworkVirtualizationOptions(MobileVirtualNetworkOptions options, Map<String, String> params) {
		if (options != null) {
			// The three network values are put separately, so options can change one and leave the
			// others to the cloud; the update mode string is passed through unchanged.
			addIntegerCommandParameter(LATENCY_PARAM_NAME, options.getLatency(), params);
			addIntegerCommandParameter(PACKET_LOSS_PARAM_NAME, options.getPacketLoss(), params);
			addIntegerCommandParameter(BANDWIDTH_PARAM_NAME, options.getBandwidth(), params);
			addStringCommandParameter(UPDATE_MODE_PARAM_NAME, options.getUpdateMode(), params);
		}
	}

	// Driver options

	public static void addIntentOptions(MobileIntentOptions options, Map<String, String> params) {
		if (options != null) {
			// Each intent part is its own parameter, and unset parts are left out.
			addStringCommandParameter(MobileConstants.ACTION_PARAM_NAME, options.getAction(), params);
			addStringCommandParameter(MobileConstants.CATEGORY_PARAM_NAME, options.getCategory(), params);
			addStringCommandParameter(MobileConstants.DATA_PARAM_NAME, options.getData(), params);
			addStringCommandParameter(MobileConstants.FLAGS_PARAM_NAME, options.getFlags(), params);
			addStringCommandParameter(MobileConstants.ARGUMENTS_PARAM_NAME, options.getArguments(), params);
		}
	}

	public static void addReportOptions(MobileReportOptions options, Map<String, String> params) {
		if (options != null) {
			// Screenshot and video are set independently of each other.
			addBooleanCommandParameter(SCREENSHOT_PARAM_NAME, options.getScreenshot(), TRUE, FALSE, params);
			addBooleanCommandParameter(MobileConstants.VIDEO_PARAM_NAME, options.getVideo(), TRUE, FALSE, params);
		}
	}

	public static void addScrollingOptions(MobileScrollingOptions options, Map<String, String> params) {
		if (options != null) {
			// The scrolling flag, the scroll limit and the next gesture are each sent only when
			// set.
			addBooleanCommandParameter(MobileConstants.SCROLLING_PARAM_NAME, options.getScrolling(), TRUE, FALSE, params);
			addIntegerCommandParameter(MobileConstants.MAX_SCROLL_PARAM_NAME, options.getMaxScroll(), params);
			addStringCommandParameter(MobileConstants.NEXT_PARAM_NAME, options.getNext(), params);
		}
	}

	public static void addDOMOptions(MobileDOMOptions options, Map<String, String> params) {
		if (options != null) {
			addIntegerCommandParameter(MobileConstants.WEB_VIEW_PARAM_NAME, options.getWebViewIndex(), params);
		}
	}

	public static void addNativeOptions(MobileNativeOptions options, Map<String, String> params) {
		if (options != null) {
			// The index is passed as given; this class does not check its range.
			addIntegerCommandParameter(MobileConstants.INDEX_PARAM_NAME, options.getIndex(), params);
		}
	}
}
