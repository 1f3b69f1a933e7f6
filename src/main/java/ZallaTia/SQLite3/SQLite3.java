/*
 * Process-wide singleton that lets callers run queries through numeric handles instead of cursor
 * objects. A connector registers itself with setConnector; prepareStatement then stores the SQL
 * with that connector's database under a new handle, executeStatement opens a cursor for it,
 * nextStep moves through the rows, the get methods read the current row by column index, and
 * closeStatement frees the cursor and the handle. The handle map and counter are thread-safe, so
 * handles can be made from several threads.
 */
package ZallaTia.SQLite3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ZallaTia.Data.SqlClient.DbConnector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Statement-handle access to the application's database (that of the connector made last): a
 * statement is prepared into a handle, executed, stepped row by row and read by column index.
 * Handles start at 1; values are put into the SQL by the caller.
 */
public class SQLite3
{
	private static final SQLite3 _instance = new SQLite3();

	private volatile DbConnector _connector = null;
	private final AtomicLong _lastHandle = new AtomicLong(0);
	private final Map<Long, Statement> _statements = new ConcurrentHashMap<Long, Statement>();

	private SQLite3()
	{
	}

	public static SQLite3 getInstance()
	{
		return _instance;
	}

	/**
	 * Called by a database connector when it is made.
	 */
	public void setConnector(DbConnector connector)
	{
		_connector = connector;
	}

	/**
	 * Called by a database connector when it is closed for good.
	 */
	public void releaseConnector(DbConnector connector)
	{
		// Compares by identity, so an older connector closing after a newer one was set does not
		// clear the newer one.
		if (_connector == connector)
		{
			_connector = null;
		}
	}

	public long prepareStatement(String sql)
	{
		// Reads the volatile field once, so the null check and the use below see the same
		// connector.
		DbConnector connector = _connector;
		if (connector == null)
		{
			throw new IllegalStateException("Brak połączenia z bazą danych");
		}
		// Handles count up from 1 and are never reused, even after closeStatement.
		long handle = _lastHandle.incrementAndGet();
		// The database is taken now, so the statement keeps using it even if another connector is
		// set later.
		_statements.put(handle, new Statement(connector.getDatabase(), sql));
		return handle;
	}

	/**
	 * Runs the statement; its rows are then read with nextStep.
	 */
	public void executeStatement(long handle)
	{
		Statement statement = get(handle);
		// Closing the earlier cursor lets a handle be executed again, restarting from the first
		// row.
		if (statement.cursor != null)
		{
			statement.cursor.close();
		}
		statement.cursor = statement.database.rawQuery(statement.sql, null);
		// getCount makes the cursor run the query at once, so SQL errors appear here rather than
		// at the first nextStep.
		statement.cursor.getCount();
	}

	public boolean nextStep(long handle)
	{
		// Valid only after executeStatement, since the cursor is made there; each get method reads
		// the row this last moved to, so it must have returned true.
		return get(handle).cursor.moveToNext();
	}

	public boolean isNull(long handle, int column)
	{
		return get(handle).cursor.isNull(column);
	}

	public int getIntValue(long handle, int column)
	{
		return get(handle).cursor.getInt(column);
	}

	public double getDoubleValue(long handle, int column)
	{
		return get(handle).cursor.getDouble(column);
	}

	public String getStringValue(long handle, int column)
	{
		return get(handle).cursor.getString(column);
	}

	public boolean getBooleanValue(long handle, int column)
	{
		// Any non-zero integer reads as true, e.g. 2 gives true and 0 gives false.
		return get(handle).cursor.getInt(column) != 0;
	}

	public void closeStatement(long handle)
	{
		// Unlike get, an unknown or already closed handle is ignored here.
		Statement statement = _statements.remove(handle);
		if (statement != null && statement.cursor != null)
		{
			statement.cursor.close();
		}
	}

	private Statement get(long handle)
	{
		Statement statement = _statements.get(handle);
		if (statement == null)
		{
			throw new IllegalArgumentException("Nieznany uchwyt polecenia: " + handle);
		}
		return statement;
	}

	private static final class Statement
	{
		final SQLiteDatabase database;
		final String sql;
		Cursor cursor = null;

		Statement(SQLiteDatabase database, String sql)
		{
			this.database = database;
			this.sql = sql;
		}
	}
}
