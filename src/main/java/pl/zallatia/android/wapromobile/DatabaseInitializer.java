/*
 * Reads SQL scripts from the app's assets and runs them one statement at a time through the
 * connector for the configured database name. createDatabase wraps the schema and optional demo
 * scripts in one transaction, so a failure undoes all of them. updateSchema runs the schema
 * scripts without a transaction of its own. readStatements splits each script into statements for
 * both paths.
 */
package pl.zallatia.android.wapromobile;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates the local database: every .sql file of assets/schema, in name order, and for a demo the
 * files of assets/demo as well. Statements end with ';' at the end of a line; lines starting with
 * "--" are comments.
 */
public class DatabaseInitializer
{
	public static final String SchemaFolder = "schema";
	public static final String DemoFolder = "demo";

	private final Context _context;

	public DatabaseInitializer(Context context)
	{
		_context = context;
	}

	public boolean databaseExists()
	{
		// getDatabasePath only builds the path; exists checks the file on disk.
		return _context.getDatabasePath(Configuration.getDatabaseName()).exists();
	}

	/**
	 * Creates the tables that do not exist yet. A demo database also gets the demo data.
	 */
	public void createDatabase(boolean demo) throws Exception
	{
		File file = _context.getDatabasePath(Configuration.getDatabaseName());
		File folder = file.getParentFile();
		// Makes sure the parent folder of the database path exists before the connector is
		// obtained.
		if (folder != null && !folder.exists())
			folder.mkdirs();

		IDbConnector connector = DataBaseManager.getInstance(_context)
				.getDbManager(Configuration.getDatabaseName())
				.getDbConnector();

		connector.beginTransaction("DatabaseInitializer/createDatabase");
		try
		{
			runFolder(connector, SchemaFolder);
			if (demo)
				runFolder(connector, DemoFolder);
			connector.commitTransaction();
		}
		catch (Exception e)
		{
			// Rolls back every statement of both folders, then rethrows the original exception to
			// the caller.
			connector.rollbackTransaction();
			throw e;
		}
	}

	/**
	 * Runs the schema files again; their CREATE ... IF NOT EXISTS statements add only what is
	 * missing.
	 */
	public void updateSchema() throws Exception
	{
		IDbConnector connector = DataBaseManager.getInstance(_context)
				.getDbManager(Configuration.getDatabaseName())
				.getDbConnector();
		runFolder(connector, SchemaFolder);
	}

	private void runFolder(IDbConnector connector, String folder) throws Exception
	{
		AssetManager assets = _context.getAssets();
		// list returns bare file names; sorting runs them in name order, e.g. 01_tables.sql before
		// 02_indexes.sql.
		String[] names = assets.list(folder);
		if (names == null)
			return;
		Arrays.sort(names);
		for (String name : names)
		{
			// The case-insensitive check skips other files in the folder and accepts names like
			// A.SQL.
			if (!name.toLowerCase().endsWith(".sql"))
				continue;
			// The opened stream is closed by the try-with-resources in readStatements.
			for (String statement : readStatements(assets.open(folder + "/" + name)))
			{
				connector.executeNonQuery(statement);
			}
		}
	}

	static List<String> readStatements(InputStream stream) throws Exception
	{
		List<String> statements = new ArrayList<String>();
		StringBuilder statement = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String trimmed = line.trim();
				// Blank lines and whole-line comments are dropped, but a "--" after code on the
				// same line stays in the statement.
				if (trimmed.isEmpty() || trimmed.startsWith("--"))
					continue;
				// The untrimmed line is kept so indentation inside a statement survives; the
				// trimmed copy only decides where statements end.
				statement.append(line).append('\n');
				// Example: the lines "CREATE TABLE a (" and "id INTEGER);" become one statement; a
				// ';' in the middle of a line does not split.
				if (trimmed.endsWith(";"))
				{
					// trim drops the trailing newline added above before the statement is stored.
					statements.add(statement.toString().trim());
					statement.setLength(0);
				}
			}
		}
		// Text after the last ';' still becomes a final statement, so a script whose last
		// statement lacks a semicolon still runs it.
		if (statement.toString().trim().length() > 0)
			statements.add(statement.toString().trim());
		return statements;
	}
}
