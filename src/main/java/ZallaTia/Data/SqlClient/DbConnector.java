/*
 * Runs queries against one SQLite file through SQLiteDatabase, which getDatabase opens on first
 * use. Every execute method first rewrites the query through BoundQuery, which turns @Name
 * placeholders into ?N and binds the values in N order; readers bind through a cursor factory, and
 * statements through compileStatement. Transactions are counted per thread in TransactionState:
 * only the outermost begin opens an SQLite transaction, and only the outermost end marks it
 * successful, unless some level rolled back, and then ends it. The constructor registers the
 * connector with SQLite3, and close releases it.
 */
package ZallaTia.Data.SqlClient;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Data.CursorDataReader;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IDataReader;
import ZallaTia.SQLite3.SQLite3;

/**
 * IDbConnector over one SQLite database file, opened on first use. The @Name placeholders of a
 * query become numbered parameters, and each gets the value of the parameter of that name, bound
 * by its DbType (null when no parameter has the name).
 */
public class DbConnector implements IDbConnector
{
	//<editor-fold desc="Fields">
	private final File _file;
	/**
	 * Null until open; close resets it to null so that the next getDatabase reopens the file.
	 */
	private SQLiteDatabase _database = null;

	/**
	 * Transactions belong to the thread that opened them, as SQLiteDatabase's do.
	 */
	private final ThreadLocal<TransactionState> _transaction = new ThreadLocal<TransactionState>()
	{
		@Override
		protected TransactionState initialValue()
		{
			return new TransactionState();
		}
	};
	//</editor-fold>

	public DbConnector(File file)
	{
		_file = file;
		// Registers with the SQLite3 singleton as soon as the connector exists, before any open;
		// close undoes this.
		SQLite3.getInstance().setConnector(this);
	}

	//<editor-fold desc="Connection">
	@Override
	public synchronized void open()
	{
		// Also reopens a handle that was closed directly, for example through
		// getDatabase().close().
		if (_database == null || !_database.isOpen())
		{
			File directory = _file.getParentFile();
			if (directory != null)
			{
				// Creates missing parent directories, which openOrCreateDatabase needs to exist.
				directory.mkdirs();
			}
			_database = SQLiteDatabase.openOrCreateDatabase(_file, null);
		}
	}

	/**
	 * Closes the database for good; statement handles stop using it too.
	 */
	public synchronized void close()
	{
		SQLite3.getInstance().releaseConnector(this);
		if (_database != null)
		{
			_database.close();
			_database = null;
		}
	}

	public SQLiteDatabase getDatabase()
	{
		// Every execute path passes through here, so the database opens on first use; open is
		// synchronized, so two first calls on different threads open the file only once.
		open();
		return _database;
	}
	//</editor-fold>

	//<editor-fold desc="Execution">
	@Override
	public IDataReader executeReader(DbExecuteSingleQuery query)
	{
		// The returned reader wraps an open cursor, and the caller closes it, as executeScalar and
		// executeOneRow do in finally.
		return new CursorDataReader(openCursor(query));
	}

	@Override
	public void executeNonQuery(DbExecuteSingleQuery query)
	{
		BoundQuery bound = new BoundQuery(query);
		// The SQL is rewritten before compiling, so the statement sees ?1, ?2 and so on, and
		// bindTo fills them by number.
		SQLiteStatement statement = getDatabase().compileStatement(bound.sql);
		try
		{
			bound.bindTo(statement);
			statement.execute();
		}
		finally
		{
			// Closed even when binding or execution throws; the SQLException then passes to the
			// caller.
			statement.close();
		}
	}

	@Override
	public void executeNonQuery(String sql)
	{
		executeNonQuery(textQuery(sql));
	}

	@Override
	public Object executeScalar(DbExecuteSingleQuery query)
	{
		IDataReader reader = executeReader(query);
		try
		{
			// Reads only the first column of the first row; any further rows are left unread.
			return reader.nextResult() ? reader.getValue(0) : null;
		}
		finally
		{
			reader.close();
		}
	}

	@Override
	public Object executeScalar(String sql)
	{
		return executeScalar(textQuery(sql));
	}

	@Override
	public DataRow executeOneRow(DbExecuteSingleQuery query)
	{
		IDataReader reader = executeReader(query);
		try
		{
			// The check comes first, so the columns are read only when a row exists.
			if (!reader.nextResult())
			{
				return null;
			}
			// A throwaway table gives the row a column collection, so its values can be read by
			// name.
			DataTable table = new DataTable();
			table.loadColumns(DataTable.readColumns(reader));
			return table.loadDataRow(DataTable.readRow(reader));
		}
		finally
		{
			reader.close();
		}
	}

	private Cursor openCursor(DbExecuteSingleQuery query)
	{
		final BoundQuery bound = new BoundQuery(query);
		// rawQueryWithFactory is used because rawQuery binds only String arguments; the factory
		// binds each value with its own type before the cursor is built.
		return getDatabase().rawQueryWithFactory(
				(database, driver, editTable, sqliteQuery) ->
				{
					// Runs on the compiled query before the cursor is created, so every ?N has a
					// value by the time rows are read.
					bound.bindTo(sqliteQuery);
					return new SQLiteCursor(driver, editTable, sqliteQuery);
				},
				bound.sql, null, null);
	}

	private static DbExecuteSingleQuery textQuery(String sql)
	{
		// A query with no parameters: any @Name in sql finds no parameter and is bound as NULL.
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(sql);
		return query;
	}

	//</editor-fold>

	//<editor-fold desc="Transactions">
	@Override
	public void beginTransaction(String name)
	{
		TransactionState state = _transaction.get();
		// Only the outermost begin opens an SQLite transaction and clears failed; inner begins
		// just count.
		if (state.depth == 0)
		{
			// If this throws, depth stays 0, so nothing is counted for a transaction that never
			// opened.
			getDatabase().beginTransaction();
			state.failed = false;
		}
		state.depth++;
	}

	@Override
	public void commitTransaction()
	{
		TransactionState state = _transaction.get();
		if (state.depth == 0)
		{
			throw new IllegalStateException("Brak otwartej transakcji");
		}
		state.depth--;
		if (state.depth == 0)
		{
			try
			{
				// A rollback at an inner level set failed, so the outermost commit ends without
				// marking success and SQLite rolls back. Example: begin, begin, rollback, commit
				// takes depth to 1, 2, 1 and then 0, and the whole transaction is rolled back.
				if (!state.failed)
				{
					_database.setTransactionSuccessful();
				}
			}
			finally
			{
				// endTransaction runs even when setTransactionSuccessful throws, so the outermost
				// commit still ends the SQLite transaction it began.
				_database.endTransaction();
			}
		}
	}

	/**
	 * Marks the whole transaction for rollback; it is rolled back when its outermost level ends.
	 * Without an open transaction (after a failed begin or commit) nothing happens.
	 */
	@Override
	public void rollbackTransaction()
	{
		TransactionState state = _transaction.get();
		if (state.depth == 0)
		{
			return;
		}
		state.failed = true;
		state.depth--;
		if (state.depth == 0)
		{
			// No setTransactionSuccessful was called, so ending the outermost level here makes
			// SQLite roll back.
			_database.endTransaction();
		}
	}

	/**
	 * The per-thread nesting count and whether any level rolled back; depth 0 means no transaction
	 * is open on the thread.
	 */
	private static final class TransactionState
	{
		int depth = 0;
		boolean failed = false;
	}
	//</editor-fold>

	//<editor-fold desc="Parameters">
	/**
	 * The query's SQL with each @Name replaced by ?N (the same N for every use of a name, names
	 * matched without regard to case), and the parameter for each N. Quoted text and comments are
	 * left as they are.
	 */
	private static final class BoundQuery
	{
		final String sql;
		final List<DbParameter> parameters = new ArrayList<DbParameter>();

		BoundQuery(DbExecuteSingleQuery query)
		{
			// Keys are lower-cased with the '@' kept, the same form in which placeholders are
			// looked up; of two parameters with one name, the later one wins.
			Map<String, DbParameter> byName = new HashMap<String, DbParameter>();
			for (DbParameter parameter : query.getParameterList())
			{
				byName.put(parameter.getName().toLowerCase(Locale.ROOT), parameter);
			}

			String template = query.getQueryTemplate();
			// Numbers are given in the order in which names first appear in the SQL, not in the
			// order of the parameter list.
			Map<String, Integer> indexes = new HashMap<String, Integer>();
			StringBuilder result = new StringBuilder(template.length());
			int i = 0;
			int length = template.length();
			while (i < length)
			{
				char c = template.charAt(i);
				int end = i + 1;
				// A quoted string or bracketed identifier is copied whole up to its closing
				// character, so an '@' inside it stays text; an unclosed quote runs to the end.
				if (c == '\'' || c == '"' || c == '`' || c == '[')
				{
					char close = c == '[' ? ']' : c;
					end = template.indexOf(close, i + 1);
					end = end < 0 ? length : end + 1;
				}
				else if (c == '-' && template.startsWith("--", i))
				{
					// A line comment is copied through its newline, and the newline is copied too.
					end = template.indexOf('\n', i);
					end = end < 0 ? length : end + 1;
				}
				else if (c == '/' && template.startsWith("/*", i))
				{
					end = template.indexOf("*/", i + 2);
					end = end < 0 ? length : end + 2;
				}
				else if (c == '@' && end < length && isNameStart(template.charAt(end)))
				{
					// The name stops at the first character that is not a letter, digit or
					// underscore. Example: 'where Id = @Id and X = @Id2' gives '@id' and then
					// '@id2'.
					while (end < length && isNamePart(template.charAt(end)))
					{
						end++;
					}
					String name = template.substring(i, end).toLowerCase(Locale.ROOT);
					Integer index = indexes.get(name);
					if (index == null)
					{
						// A name with no matching parameter adds null, which bindTo binds as NULL;
						// the list size after adding becomes the ?N number.
						parameters.add(byName.get(name));
						index = parameters.size();
						indexes.put(name, index);
					}
					// Example: 'a = @X or b = @x' becomes 'a = ?1 or b = ?1', with one parameter
					// bound.
					result.append('?').append(index);
					i = end;
					continue;
				}
				// Copies the single character, or the whole quoted or comment span, unchanged.
				result.append(template, i, end);
				i = end;
			}
			sql = result.toString();
		}

		void bindTo(SQLiteProgram program)
		{
			// SQLite parameter numbers start at 1, so the parameter for ?N sits at list index N -
			// 1.
			for (int index = 1; index <= parameters.size(); index++)
			{
				DbParameter parameter = parameters.get(index - 1);
				Object value = parameter != null ? parameter.getValue() : null;
				if (value == null)
				{
					program.bindNull(index);
					continue;
				}
				// parameter is not null here, because a null parameter gives a null value, which
				// the check above already bound.
				switch (parameter.getType())
				{
					case Integer:
					case Boolean:
						// Integer and Boolean parameters take a Boolean as 1 or 0, or any Number
						// as a long (so 4.7 becomes 4); anything else is bound as text.
						if (value instanceof Boolean)
						{
							program.bindLong(index, (Boolean) value ? 1 : 0);
						}
						else if (value instanceof Number)
						{
							program.bindLong(index, ((Number) value).longValue());
						}
						else
						{
							program.bindString(index, toText(value));
						}
						break;
					case Blob:
						if (value instanceof byte[])
						{
							program.bindBlob(index, (byte[]) value);
						}
						else
						{
							// A Blob parameter whose value is not a byte array goes in as text.
							program.bindString(index, toText(value));
						}
						break;
					default:
						// Text, DateTime and any other type bind as text through toText.
						program.bindString(index, toText(value));
						break;
				}
			}
		}

		private static String toText(Object value)
		{
			if (value instanceof Date)
			{
				return SqlDateFormatter.format((Date) value);
			}
			if (value instanceof BigDecimal)
			{
				// toPlainString avoids exponent notation, so a BigDecimal of 1E+3 is bound as
				// '1000'.
				return ((BigDecimal) value).toPlainString();
			}
			return value.toString();
		}

		private static boolean isNameStart(char c)
		{
			// A name must start with a letter or underscore, so '@1' is left in the SQL as it is.
			return Character.isLetter(c) || c == '_';
		}

		private static boolean isNamePart(char c)
		{
			return Character.isLetterOrDigit(c) || c == '_';
		}
	}
	//</editor-fold>
}
