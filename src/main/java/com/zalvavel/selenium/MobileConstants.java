/*
 * String names used to build device commands: command object names, operation names, parameter
 * keys, a few plain values, and the separator for generic commands. The constants in this class
 * carry no logic of their own. Their meaning comes from where a caller places them: as the object,
 * the operation or a parameter key. Several constants in different groups have the same string, so
 * the group a constant belongs to, not its text, decides how it is used.
 */
package com.zalvavel.selenium;

/**
 * Used only for its static fields. MobileApplication reads the find operation and the by, value,
 * root and root.by keys from here.
 */
public class MobileConstants {
	/**
	 * Object names. These name the target of a command; MobileApplication's find sends its
	 * operation to the object returned by getElementObject().
	 */
	public static final String HANDSET_OBJECT = "handset";
	public static final String BUTTON_TEXT_OBJECT = "button-text";
	public static final String BUTTON_IMAGE_OBJECT = "button-image";
	public static final String EDIT_TEXT_OBJECT = "edit-text";
	public static final String EDIT_IMAGE_OBJECT = "edit-image";
	public static final String IMAGE_OBJECT = "image";
	public static final String SCREEN_OBJECT = "screen";
	public static final String APPLICATION_OBJECT = "application";
	public static final String MEDIA_OBJECT = "media";
	public static final String AUDIO_OBJECT = "audio";
	public static final String TEXT_OBJECT = "text";
	public static final String TRACKBALL_OBJECT = "trackball";
	public static final String KEYBOARD_OBJECT = "keyboard";
	/**
	 * Dotted object names add a qualifier to a base object name. For example, "application" plus
	 * "element" gives "application.element", and "webpage" plus "frame" gives "webpage.frame".
	 */
	public static final String APPLICATION_ELEMENT_OBJECT = "application.element";
	public static final String APPLICATION_CONTROL_OBJECT = "application.control";
	public static final String TOUCH_OBJECT = "touch";
	public static final String BROWSER_OBJECT = "browser";
	public static final String WEBPAGE_OBJECT = "webpage";	
	public static final String WEBPAGE_ELEMENT_OBJECT = "webpage.element";
	public static final String WEBPAGE_CONTROL_OBJECT = "webpage.control";	
	public static final String WEBPAGE_FRAME_OBJECT = "webpage.frame";
	public static final String VNETWORK_OBJECT = "vnetwork";
	public static final String MONITOR_OBJECT = "monitor";
	public static final String LOCATION_OBJECT = "location";	
	public static final String TIMER_OBJECT = "timer";
	public static final String REPORT_OBJECT = "report";
	public static final String DOMAIN_OBJECT = "domain";
	public static final String ACTIVITY_OBJECT = "activity";
	public static final String NETWORK_SETTINGS_OBJECT = "network.settings";
	
	/**
	 * Operation names, sent together with an object name. A lookup, for example, pairs
	 * FIND_OPERATION ("find") with the element object.
	 */
	public static final String RESET_OPERATION = "reset";
	public static final String INSTALL_OPERATION = "install";	
	public static final String LIST_OPERATION = "list";
	public static final String PUT_OPERATION = "put";
	public static final String DELETE_OPERATION = "delete";
	public static final String LOG_OPERATION = "log";	
	public static final String INFO_OPERATION = "info";
	public static final String INJECT_OPERATION = "inject";
	public static final String GET_OPERATION = "get";
	public static final String SET_OPERATION = "set";	
	public static final String CLICK_OPERATION = "click";
	public static final String SELECT_OPERATION = "select";
	public static final String FIND_OPERATION = "find";
	public static final String SWITCH_TO_OPERATION = "switchTo";	
	public static final String REBOOT_OPERATION = "reboot";
	public static final String RECOVER_OPERATION = "recover";
	public static final String ROTATE_OPERATION = "rotate";	
	public static final String READY_OPERATION = "ready";
	public static final String OPEN_OPERATION = "open";
	public static final String CLOSE_OPERATION = "close";
	public static final String PRESSKEY_OPERATION = "presskey";	
	public static final String DISPLAY_OPERATION = "display";
	public static final String ROLL_OPERATION = "roll";
	public static final String UNINSTALL_OPERATION = "uninstall";		 	
	public static final String REFRESH_OPERATION = "refresh";
	public static final String FORWARD_OPERATION = "forward";
	public static final String BACK_OPERATION = "back";
	public static final String TAP_OPERATION = "tap";
	public static final String GESTURE_OPERATION = "gesture";
	public static final String DRAG_OPERATION = "drag";
	public static final String SWIPE_OPERATION = "swipe";		
	public static final String GOTO_OPERATION = "goto";
	/**
	 * SYNC_OPERATION has the same text, "sync", as SYNC_PARAM_NAME below. Which one is meant
	 * depends on whether the string is used as the operation or as a parameter key.
	 */
	public static final String SYNC_OPERATION = "sync";
	public static final String CLEAN_OPERATION = "clean";
	public static final String START_OPERATION = "start";
	public static final String STOP_OPERATION = "stop";		
	public static final String UPDATE_OPERATION = "update";
	public static final String EXECUTE_OPERATION = "execute";
	public static final String NAVIGATE_OPERATION = "navigate";
	public static final String SEQUENCE_OPERATION = "sequence";
	public static final String DOWNLOAD_OPERATION = "download";
	public static final String ATTACHMENT_OPERATION = "attachment";
		
	/**
	 * Parameter keys for the request map. Some have the same text as an object name (text,
	 * location, domain, activity) or as a plain value (disabled, data); they are told apart only
	 * by where they are placed in the request.
	 */
	public static final String DEVICE_ID_PARAM_NAME = "handsetId";
	public static final String KEY_PARAM_NAME = "key";
	public static final String HANDSET_FILE_PARAM_NAME = "handsetFile";
	public static final String REPOSITORY_FILE_PARAM_NAME = "repositoryFile";
	public static final String PROPERTY_PARAM_NAME = "property";
	public static final String WAIT_PARAM_NAME = "wait";
	public static final String INSTRUMENT_PARAM_NAME = "instrument";
	public static final String FILE_PARAM_NAME = "file";
	public static final String CONTENT_PARAM_NAME = "content";
	public static final String LABEL_PARAM_NAME = "label";
	public static final String TEXT_PARAM_NAME = "text";
	public static final String DISTANCE_PARAM_NAME = "distance";
	public static final String KEYPAD_PARAM_NAME = "keypad";
	public static final String KEY_SEQUENCE_PARAM_NAME = "keySequence";
	public static final String NAME_PARAM_NAME = "name";
	public static final String Y_PARAM_NAME = "y";
	public static final String X_PARAM_NAME = "x";
	public static final String VISIBILITY_PARAM_NAME = "visibility";
	public static final String CLASS_PARAM_NAME = "class";
	public static final String DISABLED_PARAM_NAME = "disabled";
	public static final String READONLY_PARAM_NAME = "readonly";
	public static final String HEIGHT_PARAM_NAME = "height";	
	public static final String WIDTH_PARAM_NAME = "width";
	public static final String TARGET_PARAM_NAME = "target";
	public static final String URL_PARAM_NAME = "url";
	public static final String END_PARAM_NAME = "end";
	public static final String START_PARAM_NAME = "start";	
	public static final String OPERATION_PARAM_NAME = "operation";
	public static final String LOCATION_PARAM_NAME = "location";
	public static final String UP_PARAM_NAME = "up";
	public static final String DURATION_PARAM_NAME = "duration";
	public static final String SINGLE_PARAM_NAME = "single";	
	public static final String DOWN_PARAM_NAME = "down";
	public static final String DOUBLE_PARAM_NAME = "double";
	public static final String SCRIPT_PARAM_NAME = "script";
	public static final String VALUE_PARAM_NAME = "value";
	/**
	 * findElementsImpl stores the locator type under this key and the locator text under
	 * VALUE_PARAM_NAME.
	 */
	public static final String BY_PARAM_NAME = "by";
	public static final String PERFORMANCE_PARAM_NAME = "performance";
	public static final String ALLOCATION_PARAM_NAME = "allocation";
	public static final String VIDEO_PARAM_NAME = "video";
	public static final String SCROLLING_PARAM_NAME = "scrolling";	
	public static final String MEASUREMENT_PARAM_NAME = "measurement";
	public static final String STATE_PARAM_NAME = "state";
	public static final String WEB_VIEW_PARAM_NAME = "webView";
	public static final String METHOD_PARAM_NAME = "method";
	public static final String MONITORS_PARAM_NAME = "monitors";	
	public static final String SOURCES_PARAM_NAME = "sources";
	public static final String INTERVAL_PARAM_NAME = "interval";
	public static final String SELECTION_PARAM_NAME = "selection";
	public static final String LONGITUDE_PARAM_NAME = "longitude";									
	public static final String LATITUDE_PARAM_NAME = "latitude";
	public static final String REPEAT_PARAM_NAME = "repeat";
	public static final String NEXT_PARAM_NAME = "next";
	/**
	 * Lower-case key, unlike the camel-case keys elsewhere, so it must be kept exactly as written
	 * when the request is built.
	 */
	public static final String MAX_SCROLL_PARAM_NAME = "maxscroll";
	public static final String DISPLAYED_PARAM_NAME = "displayed";	
	public static final String SELECTED_PARAM_NAME = "selected";
	/**
	 * TIMEOUT_PARAM_NAME and PAGE_TIMEOUT_PARAM_NAME are separate keys. The names pair them with
	 * the implicit-wait and page-load settings that MobileApplication reads from its options.
	 */
	public static final String TIMEOUT_PARAM_NAME = "timeout";
	public static final String PAGE_TIMEOUT_PARAM_NAME = "pageTimeout";
	public static final String TYPE_PARAM_NAME = "type";
	public static final String ADDRESS_PARAM_NAME = "address";
	public static final String COORDINATES_PARAM_NAME = "coordinates";
	public static final String INDEX_PARAM_NAME = "index";	
	/**
	 * The certificate keys share a "certificate." prefix. They are still four independent flat
	 * keys, not a nested structure.
	 */
	public static final String CERTIFICATE_FILE_PARAM_NAME = "certificate.file";
	public static final String CERTIFICATE_USER_PARAM_NAME = "certificate.user";
	public static final String CERTIFICATE_PASSWORD_PARAM_NAME = "certificate.password";
	public static final String CERTIFICATE_PARAMS_PARAM_NAME = "certificate.params";
	/**
	 * A scoped find sends the root locator's value under "root" and its type under "root.by", in
	 * the same value and type split that "value" and "by" use for the searched locator.
	 */
	public static final String ROOT_PARAM_NAME = "root";
	public static final String ROOT_BY_PARAM_NAME = "root.by";
	public static final String OPERABILITY_SCORE_PARAM_NAME = "operability.score";
	public static final String DOMAIN_PARAM_NAME = "domain";
	public static final String IP_PARAM_NAME = "ip";		
	public static final String PACKAGE_PARAM_NAME = "package";
	public static final String ACTIVITY_PARAM_NAME = "activity";
	public static final String ACTION_PARAM_NAME = "action";
	public static final String CATEGORY_PARAM_NAME = "category";
	public static final String FLAGS_PARAM_NAME = "flags";
	public static final String ARGUMENTS_PARAM_NAME = "arguments";
	public static final String WIFI_PARAM_NAME = "wifi";
	public static final String DATA_PARAM_NAME = "data";
	public static final String AIRPLANE_MODE_PARAM_NAME = "airplanemode";

	/**
	 * These strings are not suffixed _PARAM_NAME. DATA has the same text as DATA_PARAM_NAME, so
	 * they are interchangeable as text.
	 */
	public static final String SECONDS = "seconds";	
	public static final String PATH = "path";
	public static final String DATA = "data";

	/**
	 * State values. DISABLED has the same text as DISABLED_PARAM_NAME above and differs only in
	 * whether it is used as a value or as a key.
	 */
	public static final String ENABLED = "enabled";
	public static final String DISABLED = "disabled";
	
	public static final String SYNC_PARAM_NAME = "sync";
	public static final String CHECKPOINT = "checkpoint";
		
	/**
	 * Separator between a prefix and a generic command name.
	 */
	public static final String GENERIC_COMMAND_SEP = ":";
	/**
	 * Built from the separator, so it evaluates to "mobile:". Changing GENERIC_COMMAND_SEP to "."
	 * would make it "mobile." as well.
	 */
	public static final String MOBILE_PREFIX = "mobile" + GENERIC_COMMAND_SEP;
}
