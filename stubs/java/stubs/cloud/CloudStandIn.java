/*
 * STAND-IN, NOT THE REAL SERVICE. A plain stand-in for the mobile device cloud, which is a server
 * that commands devices and cannot be had on this machine. It answers the REST calls of
 * com.zalvavel.httpclient on localhost, in the XML shape the clients parse, and keeps real state in
 * memory: executions and the plays inside them, repository items, reservations and reports.
 * Device commands go to the handlers registered in COMMANDS; a command without a handler
 * succeeds with no return value.
 *
 * Run by hand: java stubs.cloud.CloudStandIn PORT (see README).
 */
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

public class CloudStandIn {

	/** A device command as the client sent it. */
	public static class Command {
		public Execution execution;
		public String name;
		public String subcommand;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, String> secured = new LinkedHashMap<>();
		/** Reply values a handler adds beside the return value, e.g. "analysis". */
		public final Map<String, String> reply = new LinkedHashMap<>();

		public String param(String key) {
			return params.get(key);
		}

		public String required(String key) throws CommandFailure {
			if (params.get(key) == null) {
				throw new CommandFailure("Parameter " + key + " is required");
			}
			return params.get(key);
		}
	}

	/** Thrown by a handler: the command's flow ends as failed with this description. */
	public static class CommandFailure extends Exception {
		public CommandFailure(String description) {
			super(description);
		}
	}

	public interface CommandHandler {
		/** @return the command's return value, or null for none. */
		String run(Command command) throws CommandFailure;
	}

	public static class Execution {
		public String id;
		public String reportKey;
		public String scriptName;
		public Execution parent;
		public boolean ended;
		public final List<String> comments = new ArrayList<>();
		/** Descriptions of the commands that failed. */
		public final List<String> failures = new ArrayList<>();
		public final List<String> commands = new ArrayList<>();
		/** Each: device, type, path. */
		public final List<String[]> attachments = new ArrayList<>();
		public final Map<String, byte[]> attachmentContent = new LinkedHashMap<>();
	}

	/** A device of the cloud: its properties and what the commands set on it and read back. */
	public static class Device {
		public final String id;
		public final Map<String, String> properties = new LinkedHashMap<>();
		public final Map<String, Object> state = new LinkedHashMap<>();

		Device(String id, String... properties) {
			this.id = id;
			this.properties.put("deviceId", id);
			for (int i = 0; i < properties.length; i += 2) {
				this.properties.put(properties[i], properties[i + 1]);
			}
		}
	}

	public static class Reservation {
		public String id, resourceId, reservedTo, description;
		public long startTime, endTime;
	}

	private static class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static {
		// Without it, each small reply waits about 40 ms for the client's delayed acknowledgement.
		System.setProperty("sun.net.httpserver.nodelay", "true");
	}

	private final HttpServer _server;
	private final AtomicInteger _ids = new AtomicInteger(1000);
	public final Map<String, Execution> executions = new LinkedHashMap<>();
	/** Repository items by their resource path, e.g. "media/PRIVATE:selenium/a.png". */
	public final Map<String, byte[]> repository = new TreeMap<>();
	public final Map<String, Reservation> reservations = new LinkedHashMap<>();
	public final Map<String, Device> devices = new LinkedHashMap<>();
	/** Device command handlers by "command subcommand" (or "command" alone). */
	public final Map<String, CommandHandler> commands = new LinkedHashMap<>();

	public CloudStandIn(int port) throws IOException {
		_server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		_server.createContext("/", this::handle);
		addDevice(new Device("0A1B2C3D", "os", "Android", "osVersion", "4.4", "model", "Galaxy S5", "manufacturer", "Samsung",
				"location", "NA-US-BOS", "coordinates", "42.3601,-71.0589", "timezone", "America/New_York",
				"position", "portrait", "resolution_width", "1080", "resolution_height", "1920"));
		addDevice(new Device("9F8E7D6C", "os", "iOS", "osVersion", "8.1", "model", "iPhone-6", "manufacturer", "Apple",
				"location", "EU-UK-LON", "coordinates", "51.5074,-0.1278", "timezone", "Europe/London",
				"position", "portrait", "resolution_width", "750", "resolution_height", "1334"));
		addDevice(new Device("5B5B5B5B", "os", "BlackBerry", "osVersion", "10.2", "model", "Z10", "manufacturer", "BlackBerry",
				"location", "NA-CA-TOR", "coordinates", "43.6532,-79.3832", "timezone", "America/Toronto",
				"position", "portrait", "resolution_width", "768", "resolution_height", "1280"));
		commands.put("comment", command -> {
			command.execution.comments.add(command.param("text"));
			return null;
		});
		commands.put("handset select", this::select);
		DeviceCommands.register(this);
		DeviceSettingsCommands.register(this);
		InputCommands.register(this);
		DomCommands.register(this);
		NativeCommands.register(this);
		VisualCommands.register(this);
		commands.put("handset info", command -> {
			String value = device(command).properties.get(command.param("property"));
			if (value == null) {
				throw new CommandFailure("Unknown property " + command.param("property"));
			}
			return value;
		});
	}

	private void addDevice(Device device) {
		devices.put(device.id, device);
	}

	/** The device the command names by its handsetId. */
	public Device device(Command command) throws CommandFailure {
		Device device = devices.get(command.param("handsetId"));
		if (device == null) {
			throw new CommandFailure("No device " + command.param("handsetId"));
		}
		return device;
	}

	/** Devices whose properties match every find option sent; one or all of them. */
	private String select(Command command) throws CommandFailure {
		List<String> ids = new ArrayList<>();
		for (Device device : devices.values()) {
			boolean matches = true;
			for (String option : new String[] {"os", "osVersion", "model", "manufacturer", "location"}) {
				String wanted = command.param(option);
				matches &= wanted == null || wanted.equalsIgnoreCase(device.properties.get(option));
			}
			if (matches && (ids.isEmpty() || "all".equals(command.param("selection")))) {
				ids.add(device.id);
			}
		}
		if (ids.isEmpty()) {
			throw new CommandFailure("No device matches " + command.params);
		}
		return String.join(",", ids);
	}

	public int start() {
		_server.start();
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	public String getAddress() {
		return "http://localhost:" + _server.getAddress().getPort() + "/";
	}

	public String newId() {
		return String.valueOf(_ids.incrementAndGet());
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		CloudStandIn cloud = new CloudStandIn(port);
		cloud.start();
		System.out.println("Cloud stand-in listening on " + cloud.getAddress());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			// The services may stand under a prefix, such as the IDE's "/nexperience".
			String path = exchange.getRequestURI().getRawPath();
			int services = path.indexOf("/services/");
			if (services < 0) {
				throw new Failure(404, "No service at " + path);
			}
			String[] parts = path.substring(services + "/services/".length()).split("/", 2);
			String item = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : null;
			byte[] body = exchange.getRequestBody().readAllBytes();
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			if (!"repositories".equals(parts[0]) || !"upload".equals(params.get("operation"))) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			if (isEmpty(params.get("user")) || isEmpty(params.get("password"))) {
				throw new Failure(401, "User and password are required");
			}
			if (!"xml".equals(params.get("responseformat"))) {
				throw new Failure(400, "Response format xml is required");
			}
			String operation = params.get("operation");
			switch (parts[0]) {
			case "executions":
				reply(exchange, 200, executions(operation, item, params));
				break;
			case "repositories":
				repositories(exchange, operation, item, params, body);
				break;
			case "reservations":
				reply(exchange, 200, reservations(operation, item, params));
				break;
			case "reports":
				reports(exchange, operation, item, params);
				break;
			default:
				throw new Failure(404, "Unknown service " + parts[0]);
			}
		} catch (Failure e) {
			reply(exchange, e.code, "<response><errorMessage>" + escape(e.getMessage()) + "</errorMessage></response>");
		} catch (RuntimeException e) {
			reply(exchange, 500, "<response><errorMessage>" + escape(String.valueOf(e)) + "</errorMessage></response>");
		}
	}

	// ---- executions

	private String executions(String operation, String item, Map<String, String> params) throws Failure {
		Map<String, String> values = new LinkedHashMap<>();
		switch (operation) {
		case "start":
			values = started(newExecution(params.get("scriptName"), null));
			break;
		case "startPlay":
			values = started(newExecution(params.get("scriptName"), running(item)));
			break;
		case "end":
		case "stopPlay":
			Execution execution = running(item);
			if ("stopPlay".equals(operation) == (execution.parent == null)) {
				throw new Failure(400, "Execution " + item + " is " + (execution.parent == null ? "not a play" : "a play"));
			}
			execution.ended = true;
			values.put("status", "Success");
			break;
		case "status":
			values = status(execution(item));
			break;
		case "command":
			values = command(running(item), params);
			break;
		default:
			throw new Failure(400, "Unknown operation " + operation);
		}
		return "<response><execution>" + fields(values) + "</execution></response>";
	}

	private Execution newExecution(String scriptName, Execution parent) {
		Execution execution = new Execution();
		execution.id = newId();
		execution.scriptName = scriptName == null ? "script" : scriptName;
		execution.parent = parent;
		execution.reportKey = "PRIVATE:reports/" + execution.scriptName + "_" + execution.id + ".xml";
		executions.put(execution.id, execution);
		return execution;
	}

	private Map<String, String> started(Execution execution) {
		Map<String, String> values = new LinkedHashMap<>();
		values.put("executionId", execution.id);
		values.put("reportKey", execution.reportKey);
		return values;
	}

	public Execution execution(String id) throws Failure {
		Execution execution = executions.get(id);
		if (execution == null) {
			throw new Failure(404, "No execution " + id);
		}
		return execution;
	}

	private Execution running(String id) throws Failure {
		Execution execution = execution(id);
		if (execution.ended) {
			throw new Failure(400, "Execution " + id + " has ended");
		}
		return execution;
	}

	private Map<String, String> status(Execution execution) {
		Map<String, String> values = started(execution);
		values.put("state", execution.ended ? "ended" : "running");
		values.put("reportStatus", execution.failures.isEmpty() ? "Passed" : "Failed");
		if (!execution.failures.isEmpty()) {
			values.put("failureReason", execution.failures.get(0));
		}
		for (String kind : new String[] {"singleTest", "windTunnel", "testGrid"}) {
			values.put(kind + "ReportUrl", getAddress() + "reports/" + kind + "/" + execution.reportKey);
		}
		return values;
	}

	private Map<String, String> command(Execution execution, Map<String, String> params) {
		Command command = new Command();
		command.execution = execution;
		command.name = params.get("command");
		command.subcommand = params.get("subcommand");
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getKey().startsWith("param.")) {
				command.params.put(param.getKey().substring("param.".length()), param.getValue());
			} else if (param.getKey().startsWith("securedParam.")) {
				command.secured.put(param.getKey().substring("securedParam.".length()), param.getValue());
			}
		}
		String fullName = command.subcommand == null ? command.name : command.name + " " + command.subcommand;
		execution.commands.add(fullName);
		CommandHandler handler = commands.get(fullName);
		Map<String, String> values = new LinkedHashMap<>();
		long start = System.nanoTime();
		try {
			String returnValue = handler == null ? null : handler.run(command);
			values.put("flowEndCode", "SUCCEEDED");
			if (returnValue != null) {
				values.put("returnValue", returnValue);
			}
			values.putAll(command.reply);
			long elapsed = (System.nanoTime() - start) / 1000000;
			values.put("timers", "elapsed=" + elapsed + ",device=" + elapsed);
		} catch (CommandFailure e) {
			values.put("flowEndCode", "FAILED");
			values.put("description", e.getMessage());
			execution.failures.add(e.getMessage());
		}
		return values;
	}

	// ---- repositories

	private void repositories(HttpExchange exchange, String operation, String item, Map<String, String> params, byte[] body) throws IOException, Failure {
		if (item == null) {
			throw new Failure(400, "No repository item");
		}
		switch (operation) {
		case "upload":
			if (repository.containsKey(item) && !"true".equals(params.get("overwrite"))) {
				throw new Failure(400, "Item " + item + " already exists");
			}
			repository.put(item, body);
			reply(exchange, 200, "<response><status>success</status></response>");
			break;
		case "download":
			byte[] content = repository.get(item);
			if (content == null) {
				throw new Failure(404, "Item " + item + " not found");
			}
			reply(exchange, 200, "application/octet-stream", content);
			break;
		case "delete":
			if (repository.remove(item) == null) {
				throw new Failure(404, "Item " + item + " not found");
			}
			reply(exchange, 200, "<response><status>success</status></response>");
			break;
		case "list":
			StringBuilder items = new StringBuilder();
			for (String key : repository.keySet()) {
				if (key.startsWith(item)) {
					items.append("<item>").append(escape(key)).append("</item>");
				}
			}
			reply(exchange, 200, "<response><items>" + items + "</items></response>");
			break;
		default:
			throw new Failure(400, "Unknown operation " + operation);
		}
	}

	// ---- reservations

	private String reservations(String operation, String item, Map<String, String> params) throws Failure {
		switch (operation) {
		case "create":
			StringBuilder ids = new StringBuilder();
			for (String resourceId : params.get("resourceIds").split(",")) {
				Reservation reservation = new Reservation();
				reservation.id = newId();
				reservation.resourceId = resourceId;
				reservation.reservedTo = params.get("user");
				reservation.description = params.get("description");
				reservation.startTime = Long.parseLong(params.get("startTime"));
				reservation.endTime = Long.parseLong(params.get("endTime"));
				reservations.put(reservation.id, reservation);
				ids.append("<reservationId>").append(reservation.id).append("</reservationId>");
			}
			return "<response><reservationIds>" + ids + "</reservationIds></response>";
		case "update":
			Reservation reservation = reservation(item);
			if (params.containsKey("startTime")) {
				reservation.startTime = Long.parseLong(params.get("startTime"));
			}
			if (params.containsKey("endTime")) {
				reservation.endTime = Long.parseLong(params.get("endTime"));
			}
			if (params.containsKey("description")) {
				reservation.description = params.get("description");
			}
			return "<response><status>success</status></response>";
		case "delete":
			reservations.remove(reservation(item).id);
			return "<response><status>success</status></response>";
		case "info":
			return "<response><reservation>" + fields(values(reservation(item))) + "</reservation></response>";
		case "list":
			StringBuilder list = new StringBuilder();
			String resourceIds = params.get("resourceIds");
			for (Reservation each : reservations.values()) {
				boolean matches = (resourceIds == null || List.of(resourceIds.split(",")).contains(each.resourceId))
						&& (!params.containsKey("reservedTo") || params.get("reservedTo").equals(each.reservedTo))
						&& (!params.containsKey("startTime") || each.endTime >= Long.parseLong(params.get("startTime")))
						&& (!params.containsKey("endTime") || each.startTime <= Long.parseLong(params.get("endTime")));
				if (matches) {
					list.append("<reservation>").append(fields(values(each))).append("</reservation>");
				}
			}
			return "<response><reservations>" + list + "</reservations></response>";
		default:
			throw new Failure(400, "Unknown operation " + operation);
		}
	}

	private Reservation reservation(String id) throws Failure {
		Reservation reservation = reservations.get(id);
		if (reservation == null) {
			throw new Failure(404, "No reservation " + id);
		}
		return reservation;
	}

	private Map<String, String> values(Reservation reservation) {
		Map<String, String> values = new LinkedHashMap<>();
		values.put("id", reservation.id);
		values.put("resourceId", reservation.resourceId);
		values.put("startTime", Long.toString(reservation.startTime));
		values.put("endTime", Long.toString(reservation.endTime));
		values.put("reservedTo", reservation.reservedTo);
		if (reservation.description != null) {
			values.put("description", reservation.description);
		}
		return values;
	}

	// ---- reports

	private void reports(HttpExchange exchange, String operation, String reportKey, Map<String, String> params) throws IOException, Failure {
		Execution execution = null;
		for (Execution each : executions.values()) {
			if (each.reportKey.equals(reportKey)) {
				execution = each;
			}
		}
		if (execution == null) {
			throw new Failure(404, "No report " + reportKey);
		}
		if ("attachment".equals(operation)) {
			byte[] content = null;
			for (String[] attachment : execution.attachments) {
				if (attachment[2].equals(params.get("attachment")) && attachment[1].equals(params.get("type"))) {
					content = execution.attachmentContent.get(attachment[2]);
				}
			}
			if (content == null) {
				throw new Failure(404, "No attachment " + params.get("attachment"));
			}
			reply(exchange, 200, "application/octet-stream", content);
			return;
		}
		String format = params.get("format");
		if ("xml".equals(format)) {
			StringBuilder xml = new StringBuilder("<report key=\"" + escape(reportKey) + "\" name=\"" + escape(execution.scriptName) + "\">");
			for (String comment : execution.comments) {
				xml.append("<comment>").append(escape(comment)).append("</comment>");
			}
			for (String command : execution.commands) {
				xml.append("<command name=\"").append(escape(command)).append("\"/>");
			}
			for (String[] attachment : execution.attachments) {
				xml.append("<attachment device=\"").append(escape(attachment[0])).append("\" type=\"").append(escape(attachment[1]))
						.append("\" path=\"").append(escape(attachment[2])).append("\"/>");
			}
			reply(exchange, 200, "application/xml", (xml + "</report>").getBytes(StandardCharsets.UTF_8));
		} else if ("html".equals(format) || "csv".equals(format)) {
			StringBuilder text = new StringBuilder("html".equals(format) ? "<html><body><h1>" + escape(execution.scriptName) + "</h1><ul>" : "command\n");
			for (String command : execution.commands) {
				text.append("html".equals(format) ? "<li>" + escape(command) + "</li>" : command + "\n");
			}
			reply(exchange, 200, "html".equals(format) ? "text/html" : "text/csv",
					(text + ("html".equals(format) ? "</ul></body></html>" : "")).getBytes(StandardCharsets.UTF_8));
		} else {
			throw new Failure(400, "Report format " + format + " is not supported");
		}
	}

	// ---- XML helpers for the page and screen stand-ins

	public static List<org.w3c.dom.Element> select(org.w3c.dom.Node context, String xpath) throws CommandFailure {
		try {
			org.w3c.dom.NodeList nodes = (org.w3c.dom.NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, context, XPathConstants.NODESET);
			List<org.w3c.dom.Element> elements = new ArrayList<>();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof org.w3c.dom.Element) {
					elements.add((org.w3c.dom.Element) nodes.item(i));
				}
			}
			return elements;
		} catch (XPathExpressionException e) {
			throw new CommandFailure("Bad xpath " + xpath);
		}
	}

	public static String source(org.w3c.dom.Document document) throws CommandFailure {
		try {
			StringWriter out = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return out.toString();
		} catch (TransformerException e) {
			throw new CommandFailure("Bad document: " + e);
		}
	}

	// ---- HTTP helpers

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int index = pair.indexOf('=');
			String name = URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), StandardCharsets.UTF_8);
			params.put(name, index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
		}
	}

	private static String fields(Map<String, String> values) {
		StringBuilder xml = new StringBuilder();
		for (Map.Entry<String, String> value : values.entrySet()) {
			xml.append("<").append(value.getKey()).append(">").append(escape(value.getValue())).append("</").append(value.getKey()).append(">");
		}
		return xml.toString();
	}

	public static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static void reply(HttpExchange exchange, int code, String xml) throws IOException {
		reply(exchange, code, "application/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int code, String contentType, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}
}
