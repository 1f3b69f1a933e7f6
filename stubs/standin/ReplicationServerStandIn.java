/*
 * Stand-in for the central replication server. It listens on loopback and speaks what the app's
 * ZallaTia.Replication.ReplicationClient speaks: messages of a 4-byte big-endian length and UTF-8
 * JSON; Login (the client's settings) -> Login with a state; Upload (the device's rows) -> Download
 * with the tables; End (the client's final state). It knows users (login and encoded password)
 * and the tables it serves from replication-server.txt, answers an unknown user or a wrong
 * password with the matching state, and keeps every row it receives: the rows stay inspectable
 * (getReceived) and are served back to their user, with the accept/delete rules of the data file
 * applied. It makes no licence decisions.
 * Start: java standin.ReplicationServerStandIn [port]  ->  127.0.0.1:port
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplicationServerStandIn
{
	// Values of ZallaTia.Replication.ReplicationState the server answers with.
	static final int StateOk = 0;
	static final int StateAuthenticationError = 3;
	static final int StateDataTransferProtocolVersionError = 25;
	static final int StateCommunicationProtocolVersionError = 26;
	static final int StateUserNotRegistered = 33;

	static final String DataTransferProtocolVersion = "01";
	static final String CommunicationProtocolVersion = "05";

	/** A table the server holds: its key column and its rows by key value. */
	private static final class Table
	{
		final String name;
		final String key;
		final Map<String, Row> rows = new LinkedHashMap<>();

		Table(String name, String key)
		{
			this.name = name;
			this.key = key;
		}
	}

	/** A row and the user it belongs to ("*": every user). */
	private static final class Row
	{
		final String owner;
		final List<String> columns;
		final List<JsonElement> values;

		Row(String owner, List<String> columns, List<JsonElement> values)
		{
			this.owner = owner;
			this.columns = columns;
			this.values = values;
		}

		JsonElement get(String column)
		{
			int index = columns.indexOf(column);
			return index < 0 ? null : values.get(index);
		}

		/** The value of the key; a key of several columns is written "A+B". */
		String keyValue(String key)
		{
			StringBuilder value = new StringBuilder();
			for (String column : key.split("\\+"))
				value.append(value.length() > 0 ? "+" : "").append(get(column));
			return value.toString();
		}
	}

	private final Map<String, String> _users = new HashMap<>();
	private final Map<String, Table> _tables = new LinkedHashMap<>();
	private final List<String[]> _acceptRules = new ArrayList<>();
	private final List<String[]> _deleteRules = new ArrayList<>();
	private final Map<String, List<Map<String, Object>>> _received = new HashMap<>();
	private final List<Integer> _endStates = new ArrayList<>();
	private int _openSessions = 0;
	private ServerSocket _server;

	public ReplicationServerStandIn() throws IOException
	{
		Map<String, String[]> columnDefinitions = new HashMap<>();
		try (InputStream in = ReplicationServerStandIn.class.getResourceAsStream("replication-server.txt");
			 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] fields = line.split("\\|", -1);
				switch (fields[0])
				{
					case "user":
						_users.put(fields[1], fields[2]);
						break;
					case "table":
						_tables.put(fields[1], new Table(fields[1], fields[2]));
						columnDefinitions.put(fields[1], fields[3].split(","));
						break;
					case "row":
						addFileRow(fields, columnDefinitions.get(fields[2]));
						break;
					case "accept":
						_acceptRules.add(fields);
						break;
					case "delete":
						_deleteRules.add(fields);
						break;
					default:
						throw new IOException("replication-server.txt: " + line);
				}
			}
		}
	}

	private void addFileRow(String[] fields, String[] definitions)
	{
		List<String> columns = new ArrayList<>();
		List<JsonElement> values = new ArrayList<>();
		for (int i = 0; i < definitions.length; i++)
		{
			String[] definition = definitions[i].split(":");
			String text = fields[3 + i];
			columns.add(definition[0]);
			if (text.isEmpty())
				values.add(JsonNull.INSTANCE);
			else if (definition.length > 1 && definition[1].equals("i"))
				values.add(new JsonPrimitive(Long.parseLong(text)));
			else if (definition.length > 1 && definition[1].equals("r"))
				values.add(new JsonPrimitive(Double.parseDouble(text)));
			else
				values.add(new JsonPrimitive(text));
		}
		Table table = _tables.get(fields[2]);
		Row row = new Row(fields[1], columns, values);
		table.rows.put(row.keyValue(table.key), row);
	}

	public int start(int port) throws IOException
	{
		_server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!_server.isClosed())
			{
				try
				{
					Socket socket = _server.accept();
					synchronized (this)
					{
						_openSessions++;
					}
					new Thread(() -> serve(socket)).start();
				}
				catch (IOException e)
				{
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return _server.getLocalPort();
	}

	public void stop() throws IOException
	{
		_server.close();
	}

	/**
	 * Every row received in the table so far, as sent (column name to value: Long, Double, String,
	 * byte[] as base64 text, or null).
	 */
	public synchronized List<Map<String, Object>> getReceived(String table)
	{
		return new ArrayList<>(_received.getOrDefault(table, new ArrayList<>()));
	}

	/**
	 * The final states the clients reported, in order, once the sessions under way have ended
	 * (the client reports its state last and does not wait for the server to read it).
	 */
	public synchronized List<Integer> getEndStates() throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 5000;
		while (_openSessions > 0 && System.currentTimeMillis() < deadline)
			wait(100);
		return new ArrayList<>(_endStates);
	}

	//<editor-fold desc="Exchange">
	private void serve(Socket socket)
	{
		try (Socket s = socket;
			 DataInputStream in = new DataInputStream(s.getInputStream());
			 DataOutputStream out = new DataOutputStream(s.getOutputStream()))
		{
			JsonObject login = receive(in);
			if (!"Login".equals(login.get("command").getAsString()))
				return;
			String user = string(login, "login");
			int state = checkLogin(login);
			send(out, message("Login", state));
			if (state != StateOk)
				return;

			JsonObject upload = receive(in);
			if (!"Upload".equals(upload.get("command").getAsString()))
				return;
			JsonObject download = message("Download", StateOk);
			synchronized (this)
			{
				Map<String, List<String>> deleted = keep(user, upload.getAsJsonArray("tables"));
				download.add("tables", tablesFor(user, deleted));
			}
			send(out, download);

			JsonObject end = receive(in);
			synchronized (this)
			{
				_endStates.add(end.get("state").getAsInt());
			}
		}
		catch (IOException | RuntimeException ignored)
		{
		}
		finally
		{
			synchronized (this)
			{
				_openSessions--;
				notifyAll();
			}
		}
	}

	private int checkLogin(JsonObject login)
	{
		if (!DataTransferProtocolVersion.equals(string(login, "dataTransferProtocolVersion")))
			return StateDataTransferProtocolVersionError;
		if (!CommunicationProtocolVersion.equals(string(login, "communicationProtocolVersion")))
			return StateCommunicationProtocolVersionError;
		String password = _users.get(string(login, "login"));
		if (password == null)
			return StateUserNotRegistered;
		if (!password.equals(string(login, "password")))
			return StateAuthenticationError;
		return StateOk;
	}

	/**
	 * Keeps the received rows for the user, applying the rules: a row matching a delete rule is
	 * removed (its key is returned by table), a row of a table with an accept rule is kept with the
	 * rule's value.
	 */
	private Map<String, List<String>> keep(String user, JsonArray tables)
	{
		Map<String, List<String>> deleted = new HashMap<>();
		for (JsonElement element : tables)
		{
			JsonObject received = element.getAsJsonObject();
			String name = received.get("name").getAsString();
			String key = received.get("key").getAsString();
			Table table = _tables.computeIfAbsent(name, n -> new Table(n, key));
			List<String> columns = new ArrayList<>();
			for (JsonElement column : received.getAsJsonArray("columns"))
				columns.add(column.getAsString());

			for (JsonElement rowElement : received.getAsJsonArray("rows"))
			{
				List<JsonElement> values = new ArrayList<>();
				Map<String, Object> inspected = new LinkedHashMap<>();
				JsonArray array = rowElement.getAsJsonArray();
				for (int i = 0; i < columns.size(); i++)
				{
					values.add(array.get(i));
					inspected.put(columns.get(i), plain(array.get(i)));
				}
				_received.computeIfAbsent(name, n -> new ArrayList<>()).add(inspected);

				Row row = new Row(user, columns, values);
				String keyValue = row.keyValue(table.key);
				if (matches(_deleteRules, name, row))
				{
					table.rows.remove(keyValue);
					deleted.computeIfAbsent(name, n -> new ArrayList<>()).add(row.get(key).getAsString());
					continue;
				}
				for (String[] rule : _acceptRules)
				{
					int index = columns.indexOf(rule[2]);
					if (rule[1].equals(name) && index >= 0)
						values.set(index, new JsonPrimitive(Long.parseLong(rule[3])));
				}
				table.rows.put(keyValue, row);
			}
		}
		return deleted;
	}

	private static boolean matches(List<String[]> rules, String table, Row row)
	{
		for (String[] rule : rules)
		{
			JsonElement value = row.get(rule[2]);
			if (rule[1].equals(table) && value != null && !value.isJsonNull() && value.getAsString().equals(rule[3]))
				return true;
		}
		return false;
	}

	/**
	 * The user's rows of every table, one table entry per column list, with the keys deleted.
	 */
	private JsonArray tablesFor(String user, Map<String, List<String>> deleted)
	{
		JsonArray result = new JsonArray();
		for (Table table : _tables.values())
		{
			Map<List<String>, JsonObject> byColumns = new LinkedHashMap<>();
			for (Row row : table.rows.values())
			{
				if (!row.owner.equals("*") && !row.owner.equals(user))
					continue;
				JsonObject entry = byColumns.computeIfAbsent(row.columns, columns -> newTable(table, columns));
				JsonArray values = new JsonArray();
				row.values.forEach(values::add);
				entry.getAsJsonArray("rows").add(values);
			}
			List<String> keys = deleted.get(table.name);
			if (keys != null)
			{
				if (byColumns.isEmpty())
					byColumns.put(new ArrayList<>(), newTable(table, new ArrayList<>()));
				JsonArray array = new JsonArray();
				keys.forEach(k -> array.add(Long.parseLong(k)));
				byColumns.values().iterator().next().add("deleted", array);
			}
			byColumns.values().forEach(result::add);
		}
		return result;
	}

	private static JsonObject newTable(Table table, List<String> columns)
	{
		JsonObject entry = new JsonObject();
		entry.addProperty("name", table.name);
		entry.addProperty("key", table.key);
		JsonArray array = new JsonArray();
		columns.forEach(array::add);
		entry.add("columns", array);
		entry.add("rows", new JsonArray());
		return entry;
	}
	//</editor-fold>

	//<editor-fold desc="Messages">
	private static JsonObject message(String command, int state)
	{
		JsonObject message = new JsonObject();
		message.addProperty("command", command);
		message.addProperty("state", state);
		return message;
	}

	private static JsonObject receive(DataInputStream in) throws IOException
	{
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static void send(DataOutputStream out, JsonObject message) throws IOException
	{
		byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}

	private static String string(JsonObject message, String member)
	{
		JsonElement value = message.get(member);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static Object plain(JsonElement value)
	{
		if (value == null || value.isJsonNull())
			return null;
		if (value.isJsonObject())
			return value.getAsJsonObject().get("blob").getAsString();
		JsonPrimitive primitive = value.getAsJsonPrimitive();
		if (primitive.isNumber())
		{
			String text = primitive.getAsString();
			return text.contains(".") || text.contains("e") || text.contains("E") ? (Object) primitive.getAsDouble() : (Object) primitive.getAsLong();
		}
		return primitive.getAsString();
	}
	//</editor-fold>

	public static void main(String[] args) throws IOException
	{
		int port = new ReplicationServerStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Replication server stand-in on 127.0.0.1:" + port);
		// The acceptor is a daemon thread: serve until the process is stopped.
		try
		{
			Thread.currentThread().join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
