/*
 * A process-wide singleton that maps absolute database file paths to DbManager instances, created
 * on first request. Both methods are synchronized, so concurrent callers get the same manager for
 * one file.
 */
package ZallaTia.Data.SqlClient;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point to the application's databases: one DbManager per database file, the file being
 * Context.getDatabasePath(name).
 */
public class DataBaseManager
{
	private static DataBaseManager _instance = null;

	private Context _context;
	private final Map<String, DbManager> _managers = new HashMap<String, DbManager>();

	private DataBaseManager(Context context)
	{
		_context = context;
	}

	public static synchronized DataBaseManager getInstance(Context context)
	{
		if (_instance == null)
		{
			_instance = new DataBaseManager(context);
		}
		else
		{
			// A later call replaces the stored Context, so getDbManager resolves paths with the
			// Context passed most recently.
			_instance._context = context;
		}
		return _instance;
	}

	public synchronized DbManager getDbManager(String databaseName)
	{
		File file = _context.getDatabasePath(databaseName);
		// Keyed by the resolved absolute path, so two names that resolve to the same file share
		// one manager.
		DbManager manager = _managers.get(file.getAbsolutePath());
		if (manager == null)
		{
			manager = new DbManager(file);
			_managers.put(file.getAbsolutePath(), manager);
		}
		return manager;
	}
}
