package stubs.ide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IDE's side of the connection that com.zalvavel.selenium.util.EclipseConnector
 * opens (the real IDE is a host this machine lacks). It serves the given host, user, password and
 * execution id over the connector's line protocol on a loopback port, and records the execution
 * id the driver hands back:
 * <pre>
 * GET host | GET user | GET password | GET executionId  ->  "OK &lt;value&gt;" or "NONE"
 * SET executionId &lt;id&gt;                                ->  "OK"
 * anything else                                         ->  "ERROR &lt;message&gt;"
 * </pre>
 * In a test: new IdeStandIn(...), start() gives the port (set it as system property
 * zalvavel.eclipse.port), getReceivedExecutionId(), stop(). By hand:
 * java stubs.ide.IdeStandIn port host user password executionId (port 0 = any free port).
 */
public class IdeStandIn {

	private final String _host;
	private final String _user;
	private final String _password;
	private final String _executionId;
	private volatile String _receivedExecutionId;
	private ServerSocket _serverSocket;
	private final List<Socket> _connections = new ArrayList<Socket>();

	public IdeStandIn(String host, String user, String password, String executionId) {
		_host = host;
		_user = user;
		_password = password;
		_executionId = executionId;
	}

	/**
	 * Starts listening on the given loopback port (0 = any free port) and returns the port used.
	 */
	public int start(int port) throws IOException {
		_serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::acceptConnections, "ide-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
		return _serverSocket.getLocalPort();
	}

	/**
	 * Starts on any free port and returns it.
	 */
	public int start() throws IOException {
		return start(0);
	}

	/**
	 * The execution id last handed back with SET executionId, or null if none came yet.
	 */
	public String getReceivedExecutionId() {
		return _receivedExecutionId;
	}

	public void stop() throws IOException {
		_serverSocket.close();
		synchronized (_connections) {
			for (Socket connection : _connections) {
				connection.close();
			}
			_connections.clear();
		}
	}

	private void acceptConnections() {
		while (!_serverSocket.isClosed()) {
			try {
				Socket connection = _serverSocket.accept();
				synchronized (_connections) {
					_connections.add(connection);
				}
				Thread handler = new Thread(() -> serve(connection), "ide-stand-in-connection");
				handler.setDaemon(true);
				handler.start();
			} catch (IOException e) {
				// the server socket was closed by stop()
			}
		}
	}

	private void serve(Socket connection) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
			String request;
			while ((request = reader.readLine()) != null) {
				writer.write(answer(request) + "\n");
				writer.flush();
			}
		} catch (IOException e) {
			// the connection was closed by either side
		} finally {
			try {
				connection.close();
			} catch (IOException e) {
				// already closed
			}
			synchronized (_connections) {
				_connections.remove(connection);
			}
		}
	}

	String answer(String request) {
		if (request.startsWith("SET executionId ")) {
			_receivedExecutionId = request.substring("SET executionId ".length());
			System.out.println("IDE stand-in: received execution id " + _receivedExecutionId);
			return "OK";
		}
		String value;
		switch (request) {
			case "GET host":
				value = _host;
				break;
			case "GET user":
				value = _user;
				break;
			case "GET password":
				value = _password;
				break;
			case "GET executionId":
				value = _executionId;
				break;
			default:
				return "ERROR unknown request " + request;
		}
		return value == null ? "NONE" : "OK " + value;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length != 5) {
			System.err.println("usage: java stubs.ide.IdeStandIn port host user password executionId");
			System.exit(2);
		}
		IdeStandIn standIn = new IdeStandIn(args[1], args[2], args[3], args[4]);
		int port = standIn.start(Integer.parseInt(args[0]));
		System.out.println("IDE stand-in listening on port " + port + " (set -Dzalvavel.eclipse.port=" + port + ")");
		Thread.currentThread().join();
	}
}
