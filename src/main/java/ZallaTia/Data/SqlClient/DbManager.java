/*
 * Creates one DbConnector for its file on first request and hands out that same instance until
 * destroyDbConnector closes and drops it; both methods synchronize on the manager.
 */
package ZallaTia.Data.SqlClient;

import java.io.File;

/**
 * Holds the one connector of a database file; every caller of getDbConnector shares it, and with
 * it the open transaction.
 */
public class DbManager
{
	private final File _file;
	private DbConnector _connector = null;

	public DbManager(File file)
	{
		_file = file;
	}

	public File getFile()
	{
		return _file;
	}

	public synchronized IDbConnector getDbConnector()
	{
		if (_connector == null)
		{
			// Creating the connector registers it with SQLite3 but does not open the file; that
			// happens on its first query.
			_connector = new DbConnector(_file);
		}
		return _connector;
	}

	/**
	 * The same shared connector; the name is the database's, which this manager already holds.
	 */
	public IDbConnector getDbConnector(String databaseName)
	{
		return getDbConnector();
	}

	/**
	 * Closes the database; the next getDbConnector opens it again (e.g. after the file was
	 * replaced).
	 */
	public synchronized void destroyDbConnector()
	{
		if (_connector != null)
		{
			_connector.close();
			_connector = null;
		}
	}
}
