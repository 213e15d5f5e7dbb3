package com.zalvavel.selenium.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Link to the IDE that launched the script. It is a TCP connection to the IDE on this machine
 * (the loopback address); the port comes from the system property zalvavel.eclipse.port, or,
 * when that is not set, from the environment variable ZALVAVEL_ECLIPSE_PORT.
 * <p>
 * Protocol: UTF-8 text lines ending with '\n'; the connection stays open until close(), and each
 * request line gets exactly one answer line.
 * <pre>
 * GET host | GET user | GET password | GET executionId  ->  "OK &lt;value&gt;" or "NONE" (no value)
 * SET executionId &lt;play execution id&gt;                   ->  "OK"
 * </pre>
 * Any other answer (for example "ERROR &lt;message&gt;") is a failure.
 */
public class EclipseConnector
{
	public static final String PORT_PROPERTY = "zalvavel.eclipse.port";
	public static final String PORT_ENVIRONMENT_VARIABLE = "ZALVAVEL_ECLIPSE_PORT";

	private static final String OK = "OK";
	private static final String NONE = "NONE";

	private Socket _socket;
	private BufferedReader _reader;
	private Writer _writer;

	public EclipseConnector() throws IOException
	{
		int port = getPort();
		_socket = new Socket(InetAddress.getLoopbackAddress(), port);
		_reader = new BufferedReader(new InputStreamReader(_socket.getInputStream(), StandardCharsets.UTF_8));
		_writer = new OutputStreamWriter(_socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	public String getHost() throws IOException
	{
		return getValue("host");
	}

	public String getUser() throws IOException
	{
		return getValue("user");
	}

	public String getPassword() throws IOException
	{
		return getValue("password");
	}

	/**
	 * The id of the execution the IDE started; it stays the same after setExecutionId.
	 */
	public String getExecutionId() throws IOException
	{
		return getValue("executionId");
	}

	/**
	 * Hands the play's execution id back to the IDE. A failure is rethrown unchecked, since the
	 * driver calls this from a path that handles no IOException.
	 */
	public void setExecutionId(String executionId)
	{
		try
		{
			String answer = send("SET executionId " + executionId);
			if (!answer.equals(OK))
			{
				throw new IOException("IDE refused execution id " + executionId + ": " + answer);
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException("Failed to hand execution id " + executionId + " to the IDE", e);
		}
	}

	public void close() throws IOException
	{
		_socket.close();
	}

	private String getValue(String name) throws IOException
	{
		String answer = send("GET " + name);
		if (answer.equals(NONE))
		{
			return null;
		}
		if (answer.startsWith(OK + " "))
		{
			return answer.substring(OK.length() + 1);
		}
		throw new IOException("IDE failed to give " + name + ": " + answer);
	}

	private String send(String request) throws IOException
	{
		_writer.write(request + "\n");
		_writer.flush();
		String answer = _reader.readLine();
		if (answer == null)
		{
			throw new IOException("IDE closed the connection without answering '" + request + "'");
		}
		return answer;
	}

	private static int getPort() throws IOException
	{
		String port = System.getProperty(PORT_PROPERTY);
		if (port == null)
		{
			port = System.getenv(PORT_ENVIRONMENT_VARIABLE);
		}
		if (port == null)
		{
			throw new IOException("No IDE port: set system property " + PORT_PROPERTY + " or environment variable " + PORT_ENVIRONMENT_VARIABLE);
		}
		try
		{
			return Integer.parseInt(port);
		}
		catch (NumberFormatException e)
		{
			throw new IOException("Invalid IDE port '" + port + "'", e);
		}
	}
}
