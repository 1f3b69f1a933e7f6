/*
 * start guards against concurrent runs and records the final ReplicationState in a fresh
 * ReplicationInfo; run drives the socket exchange through send and receive, which also count the
 * bytes. collectChanges builds the upload from three groups of tables through addTable and records
 * in sent the rows whose marks must be cleared. writeTables then applies the download and clears
 * those marks in one transaction, between removeTriggers and restoreTriggers. Every failure
 * becomes a ReplicationState instead of an exception: connection and I/O errors by their type,
 * malformed server messages as BadResponseError, and database errors by the step that failed.
 */
package ZallaTia.Replication;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.customer.CustomerStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;

/**
 * Synchronises the application's database with the central server over a TCP socket.
 * <p>
 * Every message, both ways, is a 4-byte big-endian length followed by that many bytes of UTF-8
 * JSON with a "command" member. One run:
 * <ol>
 * <li>client: Login (the settings: application, versions, device, login, encoded password,
 * protocol versions); server: Login with "state", the value of a ReplicationState. Anything but
 * Ok ends the run with that state.</li>
 * <li>client: Upload, the rows the device created or changed; server: Download, "state" and the
 * server's tables. A table is {"name", "key", "columns": [...], "rows": [[...]], "deleted": [key
 * values]}; a value is a JSON number, string, null, or {"blob": base64}.</li>
 * <li>The client writes the tables into the database (insert or replace, then the deletions) in
 * one transaction, and ends with End carrying the state of the run.</li>
 * </ol>
 * Rows the device changed are marked by their status (new customers, new or changed documents and
 * cash documents, documents marked for deletion on the server, ordered reports); the rows it
 * created in the other tables have ids from the id block of the user (dbo_User.GlobalAutoincrement,
 * the block UserPoolRepository draws new ids from). Changes the app writes without a status are
 * marked by the replication's triggers: an accepted customer edited on the device gets SynchState
 * 1, and a row inserted or updated in the tracked tables is entered in ReplicationChange. The
 * triggers are removed while the server's tables are written, and after a successful exchange
 * the marks of what was sent are cleared, so it is not sent again.
 */
public class ReplicationClient
{
	//<editor-fold desc="Protocol">
	static final String CommandLogin = "Login";
	static final String CommandUpload = "Upload";
	static final String CommandDownload = "Download";
	static final String CommandEnd = "End";

	/**
	 * Width of a user's id block, as in UserPoolRepository.
	 */
	private static final int IdBlockSize = 1000000;

	/**
	 * Table and column names from the server must match this before they are put into SQL, because
	 * names cannot be bound as parameters.
	 */
	private static final Pattern IdentifierPattern = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	/**
	 * Checked before any table is used, so a database without the table skips it instead of
	 * failing.
	 */
	private static final String TableExistsQuery = "select count(1) from sqlite_master where type = 'table' and name = @Name";
	/**
	 * Gives the block number of the logging-in user; no row, or a value that is not a number,
	 * means no created rows are uploaded.
	 */
	private static final String UserBlockQuery = "select GlobalAutoincrement from dbo_User where Login = @Login";

	/**
	 * dbo_Customer.SynchState of an accepted customer changed on the device and not sent yet.
	 */
	private static final int SynchStateChanged = 1;

	/**
	 * The rows inserted or updated on the device in the tracked tables (TrackedTables), entered
	 * by the triggers and removed once sent (a table of the schema, 00_core.sql).
	 */
	private static final String ChangeTable = "ReplicationChange";
	private static final String LoggedCondition = " in ( select RowId from " + ChangeTable + " where TableName = @TableName )";
	private static final String ClearChangeQuery = "delete from " + ChangeTable + " where TableName = @TableName and RowId = @Key";
	/**
	 * Resets only customers still marked 1; a row with any other SynchState is left alone.
	 */
	private static final String ClearSynchStateQuery = "update dbo_Customer set SynchState = 0 where CustomerId = @Key and SynchState = @Changed";
	/**
	 * removeTriggers drops and restoreTriggers recreates the trigger by this name, so both must
	 * use the same one.
	 */
	private static final String CustomerTrigger = "Replication_dbo_Customer_Update";

	/**
	 * Tables whose changed rows carry a status: table, key column, condition. New customers and
	 * accepted ones edited on the device, new documents, documents verified on the device
	 * (MobileStorekeeper), server documents the user asked to delete, and ordered reports.
	 */
	private static final String[][] ChangedTables = {
			{ "dbo_Customer", "CustomerId", "CustomerStatus = @New or SynchState = @Changed" },
			{ "dbo_Document", "DocumentId", "Status in ( @New, @Verified ) or RemoteDelFlag = 1" },
			{ "dbo_FinancialDocument", "FinDocId", "Status = @New or RemoteDelFlag = 1" },
			{ "dbo_ReportRequest", "UserId+ReportId", "Status = @Requested" } };

	/**
	 * Tables whose rows created on the device have ids from the user's block: table, key column.
	 */
	private static final String[][] CreatedTables = {
			{ "dbo_CustomerContact", "ContactId" },
			{ "dbo_CustomerBankAccount", "AccountId" },
			{ "dbo_DocumentDetail", "DocumentDetailId" },
			{ "dbo_FinancialDocDetail", "FinDocDetailId" },
			{ "dbo_Bill", "BillId" },
			{ "dbo_AttributeValueBinary", "AttributeValueBinaryId" },
			{ "dbo_AttributeValueBinarySignature", "AttributeValueBinarySignatureId" },
			{ "dbo_SignatureAssignment", "SignatureAssignmentId" },
			{ "dbo_Route", "RouteId" },
			{ "dbo_DayReport", "DayReportId" },
			{ "dbo_GeolocationLog", "GeolocationLogId" },
			{ "dbo_SurveyResult", "SurveyResultId" },
			{ "dbo_Company", "CompanyId" },
			{ "dbo_Product", "ProductId" },
			{ "dbo_ProductCategory", "CategoryId" },
			{ "dbo_Unit", "UnitId" },
			{ "dbo_ProductWarehouse", "ProductUniqueId" },
			{ "dbo_Price", "PriceId" },
			{ "dbo_PriceHistory", "PriceHistoryId" } };

	/**
	 * Tables whose rows the device inserts or updates without a status or an id of the user's
	 * block: table, key column.
	 */
	private static final String[][] ChangeLoggedTables = {
			{ "dbo_DeliveryAddress", "DeliveryAddressId" } };
	//</editor-fold>

	private static final String TAG = "ReplicationClient";

	private final Context _context;
	/**
	 * Replaced at each start, so a reference taken from getInfo before a run keeps the previous
	 * run's figures.
	 */
	private ReplicationInfo _info = new ReplicationInfo();
	/**
	 * Guarded by this object's monitor and set for the whole of a run, so a second start on the
	 * same client fails.
	 */
	private boolean _running = false;

	public ReplicationClient(Context context)
	{
		_context = context;
	}

	public ReplicationInfo getInfo()
	{
		return _info;
	}

	/**
	 * Runs one replication and returns when it has ended; getInfo() then tells how.
	 *
	 * @param logId id of the session, sent to the server for its log
	 * @throws LibraryException when this client is already running
	 */
	public void start(ReplicationSettings settings, UUID logId) throws LibraryException
	{
		// The check and the set happen under one lock, so two threads calling start together
		// cannot both run.
		synchronized (this)
		{
			if (_running)
			{
				throw new LibraryException("Replikacja jest już w toku.");
			}
			_running = true;
			_info = new ReplicationInfo();
		}

		try
		{
			// run returns a state for every failure it handles; only an exception it does not
			// catch skips setState, and even then _running is reset.
			ReplicationState state = run(settings, logId);
			Log.i(TAG, "start: " + state + ", sent " + _info.getBytesSent() + ", received " + _info.getBytesReceived());
			_info.setState(state);
		}
		finally
		{
			synchronized (this)
			{
				_running = false;
			}
		}
	}

	//<editor-fold desc="Run">
	private ReplicationState run(ReplicationSettings settings, UUID logId)
	{
		// Created unconnected so that a connect timeout can be passed; the outer finally closes it
		// on every path, early returns included.
		Socket socket = new Socket();
		try
		{
			try
			{
				// The send timeout bounds the connect. An out-of-range port makes the
				// InetSocketAddress constructor throw IllegalArgumentException, which is caught
				// below as ConnectionError too.
				socket.connect(new InetSocketAddress(settings.getAddress(), settings.getPort()), settings.getSendTimeout());
			}
			catch (SocketTimeoutException exception)
			{
				return ReplicationState.TimeOutError;
			}
			catch (IOException | IllegalArgumentException exception)
			{
				Log.w(TAG, "connect: " + exception);
				return ReplicationState.ConnectionError;
			}

			// From here on, every blocking read waits at most the receive timeout; running out
			// raises SocketTimeoutException, which is caught below as TimeOutError.
			socket.setSoTimeout(settings.getReceiveTimeout());
			DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// The connector is the one DbManager shares with the rest of the app, including any
			// transaction already open on this thread.
			IDbConnector connector = DataBaseManager.getInstance(_context).getDbManager(Configuration.getDatabaseName()).getDbConnector();

			send(output, createLoginMessage(settings, logId));
			// receive rejects a reply whose command is not Login; a state other than Ok ends the
			// run without an End message.
			ReplicationState state = readState(receive(input, CommandLogin));
			if (state != ReplicationState.Ok)
			{
				return state;
			}

			JsonObject upload = new JsonObject();
			upload.addProperty("command", CommandUpload);
			// collectChanges fills this and writeTables reads it, so marks are cleared only for
			// rows that were actually uploaded.
			List<Object[]> sent = new ArrayList<Object[]>();
			try
			{
				upload.add("tables", collectChanges(connector, settings.getLogin(), sent));
			}
			catch (SQLException exception)
			{
				Log.e(TAG, "collectChanges", exception);
				// A database error while collecting ends the run before anything is uploaded, and
				// the socket is closed without an Upload being sent.
				return ReplicationState.DatabaseError;
			}
			send(output, upload);

			JsonObject download = receive(input, CommandDownload);
			// Tables are written only when the server reports Ok; otherwise the server's state is
			// passed back unchanged in End.
			state = readState(download);
			if (state == ReplicationState.Ok)
			{
				// A missing tables member gives null, and iterating it in writeTables throws
				// NullPointerException, which rolls back and becomes BadResponseError.
				state = writeTables(connector, download.getAsJsonArray("tables"), sent);
			}

			JsonObject end = new JsonObject();
			end.addProperty("command", CommandEnd);
			end.addProperty("state", state.getValue());
			// End carries the client's outcome, which can differ from the server's Ok when writing
			// failed.
			send(output, end);
			return state;
		}
		catch (SocketTimeoutException exception)
		{
			// Caught before IOException, its superclass, so a read that outlasts the receive
			// timeout is not reported as CommunicationError.
			return ReplicationState.TimeOutError;
		}
		catch (IOException exception)
		{
			Log.w(TAG, "run: " + exception);
			return ReplicationState.CommunicationError;
		}
		catch (BadResponseException | JsonParseException | IllegalStateException | UnsupportedOperationException | ClassCastException
				| NullPointerException | NumberFormatException exception)
		{
			// Malformed replies show up as these unchecked exceptions from Gson lookups and casts:
			// missing members give NullPointerException, and elements of the wrong kind give
			// IllegalStateException, UnsupportedOperationException or ClassCastException.
			Log.w(TAG, "run: " + exception);
			return ReplicationState.BadResponseError;
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException exception)
			{
				Log.w(TAG, "close: " + exception);
			}
		}
	}

	private static JsonObject createLoginMessage(ReplicationSettings settings, UUID logId)
	{
		JsonObject message = new JsonObject();
		message.addProperty("command", CommandLogin);
		// A null logId is sent as JSON null, because addProperty keeps the member with a null
		// value.
		message.addProperty("logId", logId == null ? null : logId.toString());
		message.addProperty("appId", settings.getAppId());
		message.addProperty("appName", settings.getAppName());
		message.addProperty("appVersionId", settings.getAppVersionId());
		message.addProperty("appVersionName", settings.getAppVersionName());
		message.addProperty("codeVersionName", settings.getCodeVersionName());
		message.addProperty("scriptVersionName", settings.getScriptVersionName());
		message.addProperty("deviceNumber", settings.getDeviceNumber());
		message.addProperty("osNumber", settings.getOsNumber());
		message.addProperty("replicationType", settings.getReplicationType());
		message.addProperty("connectionQuality", settings.getConnectionQuality());
		message.addProperty("isUserContextChanged", settings.getIsUserContextChanged());
		message.addProperty("communicationType", settings.getType() == null ? null : settings.getType().name());
		message.addProperty("dataTransferProtocolVersion", settings.getDataTransferProtocolVersion());
		message.addProperty("communicationProtocolVersion", settings.getCommunicationProtocolVersion());
		message.addProperty("login", settings.getLogin());
		message.addProperty("password", settings.getPassword());
		message.addProperty("serviceLogin", settings.getServiceLogin());
		return message;
	}

	private static ReplicationState readState(JsonObject message) throws BadResponseException
	{
		// A missing state gives NullPointerException and a non-numeric one NumberFormatException,
		// both reported by run as BadResponseError; a number that getType does not map (null)
		// throws BadResponseException.
		ReplicationState state = ReplicationState.getType(message.get("state").getAsInt());
		if (state == null)
		{
			throw new BadResponseException("state " + message.get("state"));
		}
		return state;
	}
	//</editor-fold>

	//<editor-fold desc="Messages">
	private void send(DataOutputStream output, JsonObject message) throws IOException
	{
		// Example: a 50-byte JSON body goes out as the int 50 in four big-endian bytes, then the
		// body, and 54 bytes are counted as sent.
		byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
		output.writeInt(bytes.length);
		output.write(bytes);
		// Without the flush, the frame could sit in the buffer while receive waits for the reply.
		output.flush();
		_info.addBytesSent(4 + bytes.length);
	}

	private JsonObject receive(DataInputStream input, String command) throws IOException, BadResponseException
	{
		// readInt waits for four bytes; an early end of stream throws EOFException, an
		// IOException, so the run ends with CommunicationError.
		int length = input.readInt();
		if (length < 0)
		{
			// A negative length would fail the array allocation, so it is reported as a bad
			// response instead.
			throw new BadResponseException("length " + length);
		}
		byte[] bytes = new byte[length];
		// readFully waits for the whole body, however many reads that takes.
		input.readFully(bytes);
		_info.addBytesReceived(4 + length);

		// A body that is not a JSON object makes getAsJsonObject throw IllegalStateException, and
		// invalid JSON throws JsonSyntaxException, a JsonParseException.
		JsonObject message = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
		// A missing command member throws NullPointerException here.
		if (!command.equals(message.get("command").getAsString()))
		{
			throw new BadResponseException("command " + message.get("command"));
		}
		return message;
	}
	//</editor-fold>

	//<editor-fold desc="Upload">
	/**
	 * The rows to upload. Each sent row whose mark is cleared after a successful exchange is added
	 * to sent as { table, key value }.
	 */
	private static JsonArray collectChanges(IDbConnector connector, String login, List<Object[]> sent)
	{
		JsonArray tables = new JsonArray();

		// All four tables get the same four parameters; each condition uses only those it names,
		// and BoundQuery ignores the rest.
		for (String[] table : ChangedTables)
		{
			List<DbParameter> parameters = new ArrayList<DbParameter>();
			// @New stands for CustomerNew in dbo_Customer and for KNew in every other table,
			// including dbo_ReportRequest, whose condition does not use it.
			int newStatus = table[0].equals("dbo_Customer") ? CustomerStatus.CustomerNew.getValue() : DocumentStatus.KNew.getValue();
			parameters.add(new DbParameterSingleValue("@New", DbType.Integer, newStatus));
			parameters.add(new DbParameterSingleValue("@Verified", DbType.Integer, DocumentStatus.KRVerified.getValue()));
			parameters.add(new DbParameterSingleValue("@Changed", DbType.Integer, SynchStateChanged));
			parameters.add(new DbParameterSingleValue("@Requested", DbType.Integer, RepRequestStatus.KRequested.getValue()));
			// Of these four tables only customers go into sent, because their SynchState mark is
			// cleared after the exchange; clearMarks does not touch the status-marked rows of the
			// other tables.
			addTable(tables, connector, table[0], table[1], table[2], parameters, table[0].equals("dbo_Customer") ? sent : null);
		}

		// Without a dbo_User table, or without a row for the login, no created rows are uploaded.
		Integer block = tableExists(connector, "dbo_User") ? getUserBlock(connector, login) : null;
		if (block != null)
		{
			for (String[] table : CreatedTables)
			{
				List<DbParameter> parameters = new ArrayList<DbParameter>();
				// Example: block 2 gives @MinId 2000001 and @MaxId 3000000, so the condition takes
				// the ids 2000001 to 2999999 that also appear in ReplicationChange.
				parameters.add(new DbParameterSingleValue("@MinId", DbType.Integer, block * IdBlockSize + 1));
				parameters.add(new DbParameterSingleValue("@MaxId", DbType.Integer, (block + 1) * IdBlockSize));
				parameters.add(new DbParameterSingleValue("@TableName", DbType.Text, table[0]));
				// Created rows are recorded in sent, so their ReplicationChange entries are
				// removed after the exchange.
				addTable(tables, connector, table[0], table[1],
						table[1] + " >= @MinId and " + table[1] + " < @MaxId and " + table[1] + LoggedCondition, parameters, sent);
			}
		}

		for (String[] table : ChangeLoggedTables)
		{
			List<DbParameter> parameters = new ArrayList<DbParameter>();
			parameters.add(new DbParameterSingleValue("@TableName", DbType.Text, table[0]));
			addTable(tables, connector, table[0], table[1], table[1] + LoggedCondition, parameters, sent);
		}
		return tables;
	}

	private static Integer getUserBlock(IDbConnector connector, String login)
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(new DbParameterSingleValue("@Login", DbType.Text, login));
		Object block = connector.executeScalar(createQuery(UserBlockQuery, parameters));
		// executeScalar gives an Integer or a Long for an INTEGER value; anything else, including
		// no row, means no block.
		return block instanceof Number ? ((Number) block).intValue() : null;
	}

	private static boolean tableExists(IDbConnector connector, String table)
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(new DbParameterSingleValue("@Name", DbType.Text, table));
		Object count = connector.executeScalar(createQuery(TableExistsQuery, parameters));
		return count instanceof Number && ((Number) count).intValue() > 0;
	}

	/**
	 * Adds the rows of the table that meet the condition; a table with no such rows, or missing
	 * from the database, is left out. With sent given, { table, key value } of each row is added
	 * to it.
	 */
	private static void addTable(JsonArray tables, IDbConnector connector, String table, String key, String condition, List<DbParameter> parameters,
			List<Object[]> sent)
	{
		if (!tableExists(connector, table))
		{
			return;
		}

		JsonArray columns = new JsonArray();
		JsonArray rows = new JsonArray();
		// The table and the condition come from this class's constant arrays; only the values in
		// parameters are bound.
		IDataReader reader = connector.executeReader(createQuery("select * from " + table + " where " + condition, parameters));
		try
		{
			int count = reader.getFieldCount();
			for (int i = 0; i < count; i++)
			{
				columns.add(reader.getName(i));
			}
			// getOrdinal is needed only when rows are recorded, and the key column must then be in
			// the result.
			int keyIndex = sent == null ? -1 : reader.getOrdinal(key);
			while (reader.nextResult())
			{
				JsonArray row = new JsonArray();
				for (int i = 0; i < count; i++)
				{
					// Each row is an array in column order, so the server pairs the values with
					// the names through columns.
					row.add(toJson(reader.getValue(i)));
				}
				rows.add(row);
				if (sent != null)
				{
					// The key is kept as it was stored (Integer or Long) and is later bound as
					// @Key in clearMarks.
					sent.add(new Object[] { table, reader.getValue(keyIndex) });
				}
			}
		}
		finally
		{
			reader.close();
		}

		if (rows.size() > 0)
		{
			JsonObject result = new JsonObject();
			result.addProperty("name", table);
			result.addProperty("key", key);
			result.add("columns", columns);
			result.add("rows", rows);
			tables.add(result);
		}
	}

	private static JsonElement toJson(Object value)
	{
		if (value == null)
		{
			return JsonNull.INSTANCE;
		}
		if (value instanceof byte[])
		{
			JsonObject blob = new JsonObject();
			// A blob cannot be a JSON primitive, so it becomes {"blob": base64}, the form that
			// toParameter decodes.
			blob.addProperty("blob", Base64.getEncoder().encodeToString((byte[]) value));
			return blob;
		}
		if (value instanceof Number)
		{
			return new JsonPrimitive((Number) value);
		}
		return new JsonPrimitive(value.toString());
	}
	//</editor-fold>

	//<editor-fold desc="Download">
	/**
	 * In one transaction: removes the triggers, writes the server's tables, clears the marks of
	 * the rows sent, and restores the triggers. A failing step rolls all back and gives its state.
	 */
	private static ReplicationState writeTables(IDbConnector connector, JsonArray tables, List<Object[]> sent) throws BadResponseException
	{
		// step holds the state to report if the current step fails and moves on after each step
		// succeeds. Example: if a row insert throws, step is SqlError.
		ReplicationState step = ReplicationState.RemoveTriggersError;
		// Nests inside any transaction the app already holds on this thread; only that outer
		// commit then writes.
		connector.beginTransaction("ReplicationClient/writeTables");
		try
		{
			removeTriggers(connector);
			step = ReplicationState.SqlError;
			for (JsonElement element : tables)
			{
				writeTable(connector, element.getAsJsonObject());
			}
			step = ReplicationState.AfterUploadError;
			clearMarks(connector, sent);
			step = ReplicationState.RestoreTriggersError;
			restoreTriggers(connector);
			// The commit comes after the triggers are back, so a failure in any step leaves both
			// the old triggers and the old data.
			connector.commitTransaction();
			return ReplicationState.Ok;
		}
		catch (SQLException exception)
		{
			Log.e(TAG, "writeTables: " + step, exception);
			// The rollback also undoes the dropped triggers, since schema changes in SQLite are
			// part of the transaction.
			connector.rollbackTransaction();
			return step;
		}
		catch (BadResponseException | RuntimeException exception)
		{
			connector.rollbackTransaction();
			// Malformed data also rolls everything back, then propagates so that run can report
			// BadResponseError.
			throw exception;
		}
	}

	private static void writeTable(IDbConnector connector, JsonObject table) throws BadResponseException
	{
		// A missing name gives NullPointerException, and a name outside IdentifierPattern throws
		// BadResponseException before any SQL is built.
		String name = identifier(table.get("name").getAsString());
		// Missing columns or rows count as empty, so a table may carry only deletions.
		JsonArray columns = table.has("columns") ? table.getAsJsonArray("columns") : new JsonArray();
		JsonArray rows = table.has("rows") ? table.getAsJsonArray("rows") : new JsonArray();

		if (rows.size() > 0)
		{
			StringBuilder columnList = new StringBuilder();
			StringBuilder valueList = new StringBuilder();
			for (int i = 0; i < columns.size(); i++)
			{
				columnList.append(i > 0 ? ", " : "").append(identifier(columns.get(i).getAsString()));
				// The values get positional names @P0, @P1 and so on, which BoundQuery numbers ?1,
				// ?2 and so on in the same order.
				valueList.append(i > 0 ? ", " : "").append("@P").append(i);
			}
			// insert or replace overwrites a row with the same primary or unique key, so the
			// server's version wins over the device's.
			String insert = "insert or replace into " + name + "( " + columnList + " ) values( " + valueList + " )";

			for (JsonElement rowElement : rows)
			{
				JsonArray row = rowElement.getAsJsonArray();
				// Every row must have one value per column; a mismatch aborts the whole write.
				if (row.size() != columns.size())
				{
					throw new BadResponseException(name + ": " + row.size() + " values for " + columns.size() + " columns");
				}
				List<DbParameter> parameters = new ArrayList<DbParameter>();
				for (int i = 0; i < row.size(); i++)
				{
					parameters.add(toParameter("@P" + i, row.get(i)));
				}
				// The insert text is the same for every row, and each execution compiles it again
				// with that row's values.
				connector.executeNonQuery(createQuery(insert, parameters));
			}
		}

		// Deletions run after the inserts, so a key that is in both rows and deleted of one table
		// ends up deleted.
		if (table.has("deleted") && table.getAsJsonArray("deleted").size() > 0)
		{
			String delete = "delete from " + name + " where " + identifier(table.get("key").getAsString()) + " = @Key";
			for (JsonElement key : table.getAsJsonArray("deleted"))
			{
				List<DbParameter> parameters = new ArrayList<DbParameter>();
				// Key values go through toParameter like row values, so numeric keys bind as
				// integers.
				parameters.add(toParameter("@Key", key));
				connector.executeNonQuery(createQuery(delete, parameters));
			}
		}
	}

	private static void clearMarks(IDbConnector connector, List<Object[]> sent)
	{
		// Runs inside the writeTables transaction, so marks are cleared only if the downloaded
		// tables were written.
		for (Object[] row : sent)
		{
			List<DbParameter> parameters = new ArrayList<DbParameter>();
			parameters.add(new DbParameterSingleValue("@TableName", DbType.Text, row[0]));
			// Bound as Integer: a Number key goes in as a long, a null key as NULL, and anything
			// else as text.
			parameters.add(new DbParameterSingleValue("@Key", DbType.Integer, row[1]));
			parameters.add(new DbParameterSingleValue("@Changed", DbType.Integer, SynchStateChanged));
			// Customers get SynchState reset; every other recorded table has its ReplicationChange
			// entry removed.
			connector.executeNonQuery(createQuery(row[0].equals("dbo_Customer") ? ClearSynchStateQuery : ClearChangeQuery, parameters));
		}
	}
	//</editor-fold>

	//<editor-fold desc="Triggers">
	private static List<String[]> trackedTables()
	{
		// CreatedTables and then ChangeLoggedTables, the tables that get per-row insert and update
		// triggers.
		List<String[]> tables = new ArrayList<String[]>();
		for (String[] table : CreatedTables)
		{
			tables.add(table);
		}
		for (String[] table : ChangeLoggedTables)
		{
			tables.add(table);
		}
		return tables;
	}

	private static void removeTriggers(IDbConnector connector)
	{
		// Dropped before writing, so the server's inserts and updates do not mark its own rows as
		// device changes; 'if exists' lets this run on a database where some triggers were never
		// created.
		connector.executeNonQuery("drop trigger if exists " + CustomerTrigger);
		for (String[] table : trackedTables())
		{
			connector.executeNonQuery("drop trigger if exists Replication_" + table[0] + "_Insert");
			connector.executeNonQuery("drop trigger if exists Replication_" + table[0] + "_Update");
		}
	}

	/**
	 * An accepted customer updated on the device gets SynchState 1; a row inserted or updated in
	 * a tracked table is entered in the change table.
	 */
	private static void restoreTriggers(IDbConnector connector)
	{
		if (tableExists(connector, "dbo_Customer"))
		{
			// The when clause skips customers already marked, so the trigger's own update, which
			// sets SynchState to 1, no longer meets its condition; coalesce treats a null
			// SynchState as 0.
			connector.executeNonQuery("create trigger " + CustomerTrigger + " after update on dbo_Customer"
					+ " when new.CustomerStatus = " + CustomerStatus.CustomerAccepted.getValue() + " and coalesce( new.SynchState, 0 ) <> " + SynchStateChanged
					+ " begin update dbo_Customer set SynchState = " + SynchStateChanged + " where CustomerId = new.CustomerId; end");
		}
		for (String[] table : trackedTables())
		{
			if (!tableExists(connector, table[0]))
			{
				continue;
			}
			// Table and key names come from the constant arrays, so they are written into the
			// trigger text; insert or ignore lets a constraint of the change table skip the entry
			// instead of failing the app's write.
			String entry = " begin insert or ignore into " + ChangeTable + "( TableName, RowId ) values( '" + table[0] + "', new." + table[1] + " ); end";
			connector.executeNonQuery("create trigger Replication_" + table[0] + "_Insert after insert on " + table[0] + entry);
			connector.executeNonQuery("create trigger Replication_" + table[0] + "_Update after update on " + table[0] + entry);
		}
	}
	//</editor-fold>

	//<editor-fold desc="Values">
	private static DbParameter toParameter(String name, JsonElement value)
	{
		if (value == null || value.isJsonNull())
		{
			// JSON null binds as NULL; the Text type makes no difference for a null value.
			return new DbParameterSingleValue(name, DbType.Text, null);
		}
		if (value.isJsonObject())
		{
			// Any JSON object is taken as a blob; one without a blob member gives
			// NullPointerException, which is reported as BadResponseError.
			return new DbParameterSingleValue(name, DbType.Blob, Base64.getDecoder().decode(value.getAsJsonObject().get("blob").getAsString()));
		}
		JsonPrimitive primitive = value.getAsJsonPrimitive();
		if (primitive.isNumber())
		{
			String text = primitive.getAsString();
			// Example: 42 and -7 are integral and bind as longs, while 4.5 and 1e3 are not and go
			// in as their text; a whole number beyond the long range throws NumberFormatException.
			boolean integral = text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0;
			// A real number goes in as its text; the column's numeric affinity stores it as REAL.
			return integral ? new DbParameterSingleValue(name, DbType.Integer, primitive.getAsLong())
					: new DbParameterSingleValue(name, DbType.Text, text);
		}
		if (primitive.isBoolean())
		{
			// A JSON boolean binds as 1 or 0 through the Boolean type.
			return new DbParameterSingleValue(name, DbType.Boolean, primitive.getAsBoolean());
		}
		// Strings, dates included, bind as text exactly as received.
		return new DbParameterSingleValue(name, DbType.Text, primitive.getAsString());
	}

	private static String identifier(String name) throws BadResponseException
	{
		// Example: dbo_Customer passes, while 'dbo.Customer' or a name containing a space fails
		// the pattern.
		if (name == null || !IdentifierPattern.matcher(name).matches())
		{
			throw new BadResponseException("name " + name);
		}
		return name;
	}
	//</editor-fold>

	private static DbExecuteSingleQuery createQuery(String sql, List<DbParameter> parameters)
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(sql);
		// setParameterList copies the entries into the query's own list, so later changes to
		// parameters do not reach the query.
		query.setParameterList(parameters);
		return query;
	}

	/**
	 * The server's message does not have the expected form.
	 */
	private static class BadResponseException extends Exception
	{
		BadResponseException(String message)
		{
			super(message);
		}
	}
}
